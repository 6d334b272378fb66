// Part of the stand-in for the app's backend (stubs/server): a call record, priced from the rate table.
package com.calrevel.mobiledialer.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** debit is in the account's currency. */
public record Cdr(int id, int accountId, String callStart, String calledNum, String callerId, int billSeconds,
                  double debit, String disposition, String callType, String notes) {

    /** The row the generic "object" reader serves. */
    public Map<String, String> row() {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(id));
        r.put("callstart", callStart);
        r.put("callednum", calledNum);
        r.put("callerid", callerId);
        r.put("billseconds", String.valueOf(billSeconds));
        r.put("debit", Store.rate4(debit));
        r.put("disposition", disposition);
        r.put("calltype", callType);
        r.put("notes", notes);
        r.put("accountid", String.valueOf(accountId));
        return r;
    }
}
