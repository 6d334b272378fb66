/*
 * Works out the phone-level changes between two versions of one contact, once, in the constructor.
 * Phones are matched by id, not by number. The lists are filled only there and exposed live
 * through the getters; isChangedName compares the names on demand.
 */
package com.calrevel.mobiledialer.contactsync.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact found in both snapshots with a change; phones are matched by their phone id.
 */
public class UpdatedRecord {

    private final PhoneBookRecord oldRecord;
    private final PhoneBookRecord newRecord;
    private final List<PhonePojo> removedPhones = new ArrayList<>();
    private final List<PhonePojo> addedPhones = new ArrayList<>();
    private final List<UpdatedPhone> updatedPhones = new ArrayList<>();

    public UpdatedRecord(PhoneBookRecord oldRecord, PhoneBookRecord newRecord) {
        this.oldRecord = oldRecord;
        this.newRecord = newRecord;
        // First pass: an old phone whose id is absent from the new record is removed; one present
        // with a different number is updated. Example: old {1:"111", 2:"222"} and new {2:"223",
        // 3:"333"} give removed 1 and updated 2 ("222" to "223"); the second pass adds 3.
        for (PhonePojo oldPhone : oldRecord.getPhones()) {
            PhonePojo newPhone = find(newRecord.getPhones(), oldPhone.getId());
            if (newPhone == null) {
                removedPhones.add(oldPhone);
            } else if (!newPhone.getNumber().equals(oldPhone.getNumber())) {
                updatedPhones.add(new UpdatedPhone(oldPhone.getId(), oldPhone.getNumber(), newPhone.getNumber()));
            }
        }
        // Second pass: ids found only in the new record are added phones. Each lookup is a linear
        // scan, so cost grows with old times new phone counts.
        for (PhonePojo newPhone : newRecord.getPhones()) {
            if (find(oldRecord.getPhones(), newPhone.getId()) == null) {
                addedPhones.add(newPhone);
            }
        }
    }

    /**
     * Returns the first phone with that id, so with duplicate ids only the first one is ever
     * matched.
     */
    private static PhonePojo find(List<PhonePojo> phones, long id) {
        for (PhonePojo phone : phones) {
            if (phone.getId() == id) {
                return phone;
            }
        }
        return null;
    }

    public PhoneBookRecord getOldRecord() {
        return oldRecord;
    }

    public PhoneBookRecord getNewRecord() {
        return newRecord;
    }

    /**
     * Calls equals on the old names, so they must be non-null; a null new name counts as a change.
     */
    public boolean isChangedName() {
        return !oldRecord.getFirstName().equals(newRecord.getFirstName())
                || !oldRecord.getLastName().equals(newRecord.getLastName());
    }

    public List<PhonePojo> getRemovedPhones() {
        return removedPhones;
    }

    public List<PhonePojo> getAddedPhones() {
        return addedPhones;
    }

    public List<UpdatedPhone> getUpdatedPhones() {
        return updatedPhones;
    }
}
