package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching;

/**
 * One phone number of a phone-book contact.
 */
public class ContactPhone {

    public String number;

    public ContactPhone(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
