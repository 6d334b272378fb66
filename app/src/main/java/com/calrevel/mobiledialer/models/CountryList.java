package com.calrevel.mobiledialer.models;

/**
 * One country of the sign-up country list, stored as JSON by GlobalClass.setCountryList.
 */
public class CountryList {

    private String id;
    private String value;
    private String countrycode;

    public CountryList(String id, String value, String countrycode) {
        this.id = id;
        this.value = value;
        this.countrycode = countrycode;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getCountrycode() {
        return countrycode;
    }
}
