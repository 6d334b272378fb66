/*
 * Immutable holder for one call-history record. The constructor takes eight values in the order
 * callstart, callednum, callerid, calltype, billseconds, notes, disposition, debit, and each
 * getter returns one of them unchanged. Every value stays a string, so any parsing of numbers or
 * times is left to the code that reads them.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

/**
 * One call record of the call history, as the backend keeps it.
 */
public class Historymodel {

    private final String callstart;
    private final String callednum;
    private final String callerid;
    private final String calltype;
    private final String billseconds;
    private final String notes;
    private final String disposition;
    private final String debit;

    /**
     * All eight parameters are Strings, so arguments passed in the wrong order still compile and
     * land in the wrong fields.
     */
    public Historymodel(String callstart, String callednum, String callerid, String calltype,
                        String billseconds, String notes, String disposition, String debit) {
        this.callstart = callstart;
        this.callednum = callednum;
        this.callerid = callerid;
        this.calltype = calltype;
        this.billseconds = billseconds;
        this.notes = notes;
        this.disposition = disposition;
        this.debit = debit;
    }

    public String getCallstart() {
        return callstart;
    }

    public String getCallednum() {
        return callednum;
    }

    public String getCallerid() {
        return callerid;
    }

    public String getCalltype() {
        return calltype;
    }

    public String getBillseconds() {
        return billseconds;
    }

    public String getNotes() {
        return notes;
    }

    public String getDisposition() {
        return disposition;
    }

    public String getDebit() {
        return debit;
    }
}
