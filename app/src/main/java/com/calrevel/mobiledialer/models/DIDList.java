/*
 * Carries one number entry's fields as strings, with costs kept unparsed, so their format is
 * whatever the caller supplied. Callers either fill eight fields at once through the long
 * constructor or start empty and use the setters. They read everything back through the getters or
 * the public fields.
 */
package com.calrevel.mobiledialer.models;

public class DIDList {
    public String country_id;
    public String number;
    public String connectcost;
    public String monthlycost;
    public String cost;
    public String setup;
    /**
     * CountryId is distinct from country_id and has no accessor; getCountry_id and setCountry_id
     * touch only country_id.
     */
    public String CountryId;
    public String didid;
    public String extensions;
    public String returnNumber;
    public String call_type;

    /**
     * Sets eight fields in parameter order; CountryId, returnNumber and call_type stay null until
     * set separately.
     */
    public DIDList(String country_id, String number, String connectcost, String monthlycost, String cost, String setup, String didid, String extensions) {
        this.country_id = country_id;
        this.number = number;
        this.connectcost = connectcost;
        this.monthlycost = monthlycost;
        this.cost = cost;
        this.setup = setup;
        this.didid = didid;
        this.extensions = extensions;
    }

    /**
     * Leaves every field null, for callers that populate the object through setters.
     */
    public DIDList(){

    }

    public String getCall_type() {
        return call_type;
    }

    public String getConnectcost() {
        return connectcost;
    }

    public String getCost() {
        return cost;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getDidid() {
        return didid;
    }

    public String getExtensions() {
        return extensions;
    }

    public String getMonthlycost() {
        return monthlycost;
    }

    public String getNumber() {
        return number;
    }

    /**
     * returnNumber is set by no constructor, so this returns null unless setReturnNumber or a
     * direct write ran first.
     */
    public String getReturnNumber() {
        return returnNumber;
    }

    public String getSetup() {
        return setup;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public void setConnectcost(String connectcost) {
        this.connectcost = connectcost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setDidid(String didid) {
        this.didid = didid;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public void setMonthlycost(String monthlycost) {
        this.monthlycost = monthlycost;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setReturnNumber(String returnNumber) {
        this.returnNumber = returnNumber;
    }

    public void setSetup(String setup) {
        this.setup = setup;
    }

}
