/*
 * Holds one add-on record as nine String fields, each with a plain getter and setter that does no
 * parsing, validation or conversion. A record is filled either all at once by the nine-argument
 * constructor, or by setters after the empty constructor; any field never set reads back as null.
 * Quantities, unit price and the unlimited marker stay text, so whoever reads them must parse them
 * and handle null or malformed strings.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public class AddOnListModel {

    private String id,addon_name,addon_display_name,description,creation_date,allow_quantity,max_quantity,unit_price,is_unlimited;

    public AddOnListModel() {
    }

    /**
     * Arguments are positional and all of type String, so swapping two still compiles and silently
     * stores them in the wrong fields; keep the order id, name, display name, description,
     * creation date, allow quantity, max quantity, unit price, unlimited marker.
     */
    public AddOnListModel(String id, String addon_name, String addon_display_name, String description, String creation_date, String allow_quantity, String max_quantity, String unit_price, String is_unlimited) {
        this.id = id;
        this.addon_name = addon_name;
        this.addon_display_name = addon_display_name;
        this.description = description;
        this.creation_date = creation_date;
        this.allow_quantity = allow_quantity;
        this.max_quantity = max_quantity;
        this.unit_price = unit_price;
        this.is_unlimited = is_unlimited;
    }

    public String getAddon_display_name() {
        return addon_display_name;
    }

    public String getAddon_name() {
        return addon_name;
    }

    public String getAllow_quantity() {
        return allow_quantity;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getIs_unlimited() {
        return is_unlimited;
    }

    public String getMax_quantity() {
        return max_quantity;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setAddon_display_name(String addon_display_name) {
        this.addon_display_name = addon_display_name;
    }

    public void setAddon_name(String addon_name) {
        this.addon_name = addon_name;
    }

    public void setAllow_quantity(String allow_quantity) {
        this.allow_quantity = allow_quantity;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_unlimited(String is_unlimited) {
        this.is_unlimited = is_unlimited;
    }

    public void setMax_quantity(String max_quantity) {
        this.max_quantity = max_quantity;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }
}
