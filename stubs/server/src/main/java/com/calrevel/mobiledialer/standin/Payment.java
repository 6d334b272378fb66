// Part of the stand-in for the app's backend (stubs/server): one line of an account's payment history.
package com.calrevel.mobiledialer.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** credit is in the account's currency; negative for money that left the account (transfer out, DID purchase). */
public record Payment(int id, int accountId, String type, String reference, String paymentDate, String notes,
                      String paymentBy, double credit) {

    /** The row the generic "object" reader serves. */
    public Map<String, String> row() {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(id));
        r.put("type", type);
        r.put("reference", reference);
        r.put("payment_date", paymentDate);
        r.put("notes", notes);
        r.put("payment_by", paymentBy);
        r.put("credit", Store.money(credit));
        r.put("accountid", String.valueOf(accountId));
        return r;
    }
}
