/*
 * Permission name constants; CONFIGURE_SIP and USE_SIP are statically imported by the main
 * activity for its runtime permission checks and requests.
 */
package com.calrevel.mobiledialer;

public final class Manifest {
    public static final class permission {
        
        public static final String C2D_MESSAGE="com.calrevel.mobiledialer.permission.C2D_MESSAGE";
        public static final String CONFIGURE_SIP = "com.calrevel.mobiledialer.android.permission.CONFIGURE_SIP";
        public static final String USE_SIP = "android.permission.USE_SIP";


    }
}
