/*
 * Holds the three result lists of a phone-book comparison. Callers fill the live lists the getters
 * return. isEmpty is true only when all three lists are empty.
 */
package com.calrevel.mobiledialer.contactsync.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts added, removed and changed between two phone-book snapshots.
 */
public class PhoneBookDiff {

    private final List<PhoneBookRecord> addedContacts = new ArrayList<>();
    private final List<PhoneBookRecord> removedContacts = new ArrayList<>();
    private final List<UpdatedRecord> updatedContacts = new ArrayList<>();

    public List<PhoneBookRecord> getAddedContacts() {
        // Returns the list itself, not a copy, so additions through it land in this diff.
        return addedContacts;
    }

    public List<PhoneBookRecord> getRemovedContacts() {
        return removedContacts;
    }

    public List<UpdatedRecord> getUpdatedContacts() {
        return updatedContacts;
    }

    public boolean isEmpty() {
        return addedContacts.isEmpty() && removedContacts.isEmpty() && updatedContacts.isEmpty();
    }
}
