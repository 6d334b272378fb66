package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching;

import android.content.Context;

import java.util.ArrayList;

/**
 * Reads contacts from the phone book and deletes them from it.
 */
public class ContactFetcher {

    private final Context context;

    public ContactFetcher(Context context) {
        this.context = context;
    }

    public ArrayList<Contact> fetchAll() {
        return new ArrayList<>();
    }

    public boolean deleteContact(Context ctx, String number, String name) {
        return false;
    }
}
