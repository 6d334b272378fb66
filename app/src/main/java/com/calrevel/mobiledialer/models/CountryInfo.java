/*
 * Holds country fields as plain strings with no validation or parsing; every field starts null and
 * changes only through its setter or, for the two public fields, by direct assignment.
 */
package com.calrevel.mobiledialer.models;

public class CountryInfo {

    private String country;
    private String countrycode;
    private String id;
    /**
     * countryId and countryName are public, so a caller may write them without the setters.
     */
    public String countryId;
    public String countryName;

    public String getCountry() {
        return country;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getId() {
        return id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public void setId(String id) {
        this.id = id;
    }

}
