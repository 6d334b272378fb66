// Part of the stand-in for the app's backend (stubs/server): a DID (a phone number for sale); accountId 0 = available.
package com.calrevel.mobiledialer.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Prices are in the base currency. */
public class Did {
    public final int id;
    public final String number;
    public final int countryId;
    public final double connectCost, monthlyCost, cost, setup;
    public final String callType;
    public String extensions;
    public int accountId;

    public Did(int id, String number, int countryId, double connectCost, double monthlyCost, double cost, double setup,
               String callType, String extensions, int accountId) {
        this.id = id;
        this.number = number;
        this.countryId = countryId;
        this.connectCost = connectCost;
        this.monthlyCost = monthlyCost;
        this.cost = cost;
        this.setup = setup;
        this.callType = callType;
        this.extensions = extensions;
        this.accountId = accountId;
    }

    /** The row the generic "object" reader serves. */
    public Map<String, String> row() {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(id));
        r.put("number", number);
        r.put("country_id", String.valueOf(countryId));
        r.put("connectcost", Store.money(connectCost));
        r.put("monthlycost", Store.money(monthlyCost));
        r.put("cost", Store.money(cost));
        r.put("setup", Store.money(setup));
        r.put("call_type", callType);
        r.put("extensions", extensions);
        r.put("accountid", String.valueOf(accountId));
        return r;
    }
}
