/*
 * Immutable parcelable snapshot of one call: a local id, an InvState value and the remote contact.
 * A state change is made by building a new instance with the same id and contact.
 */
package com.calrevel.mobiledialer.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of one call, as the SIP service broadcasts it with each change.
 */
public class SipCallSession implements Parcelable {

    /**
     * Integer call states; callState holds one of these values.
     */
    public static final class InvState {
        public static final int NULL = 0;
        public static final int CALLING = 1;
        public static final int INCOMING = 2;
        public static final int EARLY = 3;
        public static final int CONNECTING = 4;
        public static final int CONFIRMED = 5;
        public static final int DISCONNECTED = 6;
    }

    private final int callId;
    private final int callState;
    private final String remoteContact;

    public SipCallSession(int callId, int callState, String remoteContact) {
        this.callId = callId;
        this.callState = callState;
        this.remoteContact = remoteContact;
    }

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, state, contact) must match the read order in createFromParcel, or
        // the fields arrive swapped.
        dest.writeInt(callId);
        dest.writeInt(callState);
        dest.writeString(remoteContact);
    }

    public static final Creator<SipCallSession> CREATOR = new Creator<SipCallSession>() {
        @Override
        public SipCallSession createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt gives callId and the
            // second gives callState, matching writeToParcel.
            return new SipCallSession(in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };
}
