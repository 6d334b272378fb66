package com.calrevel.mobiledialer.models;

/**
 * One currency of the sign-up currency list, stored as JSON by GlobalClass.setCurrencyList.
 */
public class CurrencyList {

    private String id;
    private String currencyName;

    public CurrencyList(String id, String currencyName) {
        this.id = id;
        this.currencyName = currencyName;
    }

    public String getId() {
        return id;
    }

    public String getCurrencyName() {
        return currencyName;
    }
}
