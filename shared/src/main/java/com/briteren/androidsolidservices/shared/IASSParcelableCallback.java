/*
 * Defines a Binder interface through which one process hands another the outcome of a call: either
 * a Parcelable result or an error string. Stub is the receiving side. It checks the interface
 * token, turns each transaction code into onSuccess or onError, and writes a reply that holds no
 * exception. Proxy is the sending side. It writes the token and the argument into pooled Parcels,
 * transacts and waits for the reply, rethrows any exception carried in that reply, then recycles
 * both parcels. asInterface chooses between the two and returns the local object when the binder
 * lives in the same process.
 */
package com.briteren.androidsolidservices.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder callback through which a service answers one call: the result as a Parcelable, or an
 * error message.
 */
public interface IASSParcelableCallback extends IInterface {
    String DESCRIPTOR = "com.briteren.androidsolidservices.shared.IASSParcelableCallback";

    void onSuccess(Parcelable result) throws RemoteException;
    void onError(String message) throws RemoteException;

    /** Client-side base class: decodes the service's transactions into the two methods. */
    abstract class Stub extends Binder implements IASSParcelableCallback {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Sender and receiver must use the same
         * numbering, so reordering these breaks any peer that numbers them differently.
         */
        static final int TRANSACTION_onSuccess = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onError = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, and callers in the same process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IASSParcelableCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IASSParcelableCallback) {
                return (IASSParcelableCallback) iin;
            }
            // A binder from another process has no local interface, so its calls go through a
            // Proxy that marshals them.
            return new IASSParcelableCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only app-defined codes carry the token written by writeInterfaceToken.
            // enforceInterface throws when that token differs from DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers a peer asking which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_onSuccess: {
                    // The result's class is named in the parcel and loaded with this library's loader.
                    Parcelable result = data.readParcelable(IASSParcelableCallback.class.getClassLoader());
                    this.onSuccess(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    String message = data.readString();
                    this.onError(message);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes fall through to Binder, which handles the system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IASSParcelableCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(Parcelable result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeParcelable records the class name ahead of the fields, which the
                    // receiver needs in order to find the CREATOR.
                    _data.writeParcelable(result, 0);
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows any exception the receiver wrote into the reply.
                    _reply.readException();
                } finally {
                    // The pooled parcels are returned even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** No-op implementation. */
    public static class Default implements IASSParcelableCallback {
        @Override
        public void onSuccess(Parcelable result) throws RemoteException { }

        @Override
        public void onError(String message) throws RemoteException { }

        @Override
        public IBinder asBinder() {
            // There is no binder behind this implementation, so it cannot be passed to another
            // process.
            return null;
        }
    }
}
