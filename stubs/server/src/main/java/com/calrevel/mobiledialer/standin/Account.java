// Part of the stand-in for the app's backend (stubs/server): one customer account, held in memory by Store.
package com.calrevel.mobiledialer.standin;

import java.util.HashSet;
import java.util.Set;

/** A customer account. Its number is both the login name and the SIP user; its password is also the SIP password. */
public class Account {
    public final int id;
    public String number;
    public String password;
    public String firstName;
    public String lastName;
    public String companyName = "";
    public String email;
    public String postalCode = "";
    public String city = "";
    public int countryId;
    public int currencyId;
    /** In the account's own currency, rounded to 4 decimals. */
    public double balance;
    public boolean active = true;

    /** True from sign-up until the number is verified with an OTP. */
    public boolean otpPending;
    public String otp;
    public long otpExpiresAt;

    /** Per-user tokens handed out at log-in (one per device session); log-out removes one. */
    public final Set<String> tokens = new HashSet<>();
    public String deviceId = "";
    public String mobileType = "";

    public Account(int id) {
        this.id = id;
    }
}
