// Part of the stand-in for the app's backend (stubs/server): a prepaid voucher, good for one recharge.
package com.calrevel.mobiledialer.standin;

public class Voucher {
    public final String number;
    public final double amount;
    public final String currency;
    public boolean used;

    public Voucher(String number, double amount, String currency, boolean used) {
        this.number = number;
        this.amount = amount;
        this.currency = currency;
        this.used = used;
    }
}
