/*
 * Immutable record of one phone id with its old and new number, built by UpdatedRecord when the
 * same id carries a different number in the two snapshots.
 */
package com.calrevel.mobiledialer.contactsync.pojo;

/**
 * A phone row whose number changed between two snapshots.
 */
public class UpdatedPhone {

    private final long phoneId;
    private final String oldPhone;
    private final String newPhone;

    public UpdatedPhone(long phoneId, String oldPhone, String newPhone) {
        this.phoneId = phoneId;
        this.oldPhone = oldPhone;
        this.newPhone = newPhone;
    }

    public long getPhoneId() {
        return phoneId;
    }

    public String getOldPhone() {
        return oldPhone;
    }

    public String getNewPhone() {
        return newPhone;
    }
}
