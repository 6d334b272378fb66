/*
 * A mutable contact. The id and names are set through setters; phones are added to the live list
 * from getPhones. UpdatedRecord compares two of these by phone id.
 */
package com.calrevel.mobiledialer.contactsync.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone-book contact with its phones.
 */
public class PhoneBookRecord {

    private long contactId;
    private String firstName;
    private String lastName;
    /**
     * Final and never null; it is filled by getPhones().add, since there is no setter.
     */
    private final List<PhonePojo> phones = new ArrayList<>();

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<PhonePojo> getPhones() {
        return phones;
    }
}
