/*
 * Holds five Strings, success, symbol and three currency-named values, behind plain accessors that
 * do no parsing; any field left unset is null.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public class CurrencySymbol {

    private String success,symbol,EUR,USD,ILS;

    public CurrencySymbol() {
    }

    /**
     * Parameters fill EUR, USD, ILS, success and symbol in that order, which differs from the
     * field declaration order, so match arguments to parameter names rather than to the field
     * list.
     */
    public CurrencySymbol(String EUR, String USD, String ILS, String success, String symbol, String ILS1) {
        this.EUR = EUR;
        this.USD = USD;
        this.ILS = ILS;
        this.success = success;
        this.symbol = symbol;
    }

    public String getEUR() {
        return EUR;
    }

    public String getILS() {
        return ILS;
    }

    public String getSuccess() {
        return success;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getUSD() {
        return USD;
    }

    public void setEUR(String EUR) {
        this.EUR = EUR;
    }

    public void setILS(String ILS) {
        this.ILS = ILS;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setUSD(String USD) {
        this.USD = USD;
    }
}
