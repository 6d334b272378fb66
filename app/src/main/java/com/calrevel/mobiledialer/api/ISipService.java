/*
 * Binder interface with the two calls a client makes on the SIP service. Stub is the service-side
 * base; it attaches itself under DESCRIPTOR, so asInterface returns that same object to a client
 * in the same process.
 */
package com.calrevel.mobiledialer.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a bound client may ask of the SIP service, which runs in the app's own process.
 */
public interface ISipService extends IInterface {

    void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

    void ignoreNextOutgoingCallFor(String number) throws RemoteException;

    abstract class Stub extends Binder implements ISipService {

        private static final String DESCRIPTOR = "com.calrevel.mobiledialer.api.ISipService";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISipService asInterface(IBinder binder) {
            // Null for a null binder. queryLocalInterface only finds an object attached in this
            // process, so a binder from another process also yields null.
            return binder == null ? null : (ISipService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
