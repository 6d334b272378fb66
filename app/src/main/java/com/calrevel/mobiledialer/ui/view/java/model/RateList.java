/*
 * Holds one rate row as seven Strings: country name, connect cost, cost, two currency values,
 * image path and success. Its getters and setters do no parsing, so costs remain text and the
 * caller must parse them before any arithmetic or formatting.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public class RateList {

    private String countryname,connect_cost,currency_1,cost,currency_2,Image_path,success;

    public RateList() {
    }

    /**
     * Sets six of the seven fields; success is not a parameter and stays null unless setSuccess is
     * called afterwards.
     */
    public RateList(String countryname, String connect_cost, String currency_1, String cost, String currency_2, String image_path) {
        this.countryname = countryname;
        this.connect_cost = connect_cost;
        this.currency_1 = currency_1;
        this.cost = cost;
        this.currency_2 = currency_2;
        // The field Image_path differs in case from the parameter image_path, so no this.
        // qualifier is needed here; the same holds in setImage_path.
        Image_path = image_path;
    }

    public String getConnect_cost() {
        return connect_cost;
    }

    public String getCost() {
        return cost;
    }

    public String getCountryname() {
        return countryname;
    }

    public String getCurrency_1() {
        return currency_1;
    }

    public String getCurrency_2() {
        return currency_2;
    }

    public String getImage_path() {
        return Image_path;
    }

    public String getSuccess() {
        return success;
    }

    public void setConnect_cost(String connect_cost) {
        this.connect_cost = connect_cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public void setCurrency_1(String currency_1) {
        this.currency_1 = currency_1;
    }

    public void setCurrency_2(String currency_2) {
        this.currency_2 = currency_2;
    }

    public void setImage_path(String image_path) {
        Image_path = image_path;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
