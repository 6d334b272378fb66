/*
 * Stores a contact's name, number and country as plain Strings, filled by the constructor or by
 * setters; any unset field stays null.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public class ConferenceContactPojo {

    /**
     * These fields have no access modifier, so other classes in this package can read or write
     * them directly without going through the setters.
     */
    String  name,number,country;

    public ConferenceContactPojo() {
    }

    public ConferenceContactPojo(String name, String number, String country) {
        this.name = name;
        this.number = number;
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
