package com.calrevel.mobiledialer.models;

/**
 * One recharge amount, stored as JSON by GlobalClass.setTopupList.
 */
public class TopupModel {

    private String amount;

    public void set_amount(String amount) {
        this.amount = amount;
    }
}
