package com.calrevel.mobiledialer.contactsync.pojo;

/**
 * One phone row of a phone-book contact: its number and the id of the phone row.
 */
public class PhonePojo {

    private final String number;
    private final long id;

    public PhonePojo(String number, long id) {
        this.number = number;
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public long getId() {
        return id;
    }
}
