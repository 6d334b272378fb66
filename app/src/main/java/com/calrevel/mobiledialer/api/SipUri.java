package com.calrevel.mobiledialer.api;

import android.net.Uri;

/**
 * Helpers for the user part and the address of SIP URIs.
 */
public final class SipUri {

    private SipUri() {
    }

    /**
     * Escapes what may not stand in the user part of a SIP URI.
     */
    public static String encodeUser(String user) {
        return Uri.encode(user, "&=+$,;?/-_.!~*'()");
    }

    /**
     * The bare address of a contact such as "Name" <sip:user@host>.
     */
    public static String parseSipContact(String contact) {
        int start = contact.indexOf('<');
        int end = contact.indexOf('>', start + 1);
        return start >= 0 && end > start ? contact.substring(start + 1, end) : contact.trim();
    }
}
