/*
 * Hand-written Binder interface with one call, onFailed(String), that can be made across
 * processes. Stub is the receiving side: it unpacks transactions in onTransact and calls the
 * subclass's onFailed. asInterface returns the Stub itself when the binder lives in this process,
 * and otherwise a Proxy that packs the string into a Parcel and transacts. Both sides must write
 * and read the descriptor token and then the string in the same order.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICsccCallback extends IInterface {
    void onFailed(String params) throws RemoteException;

    abstract class Stub extends Binder implements ICsccCallback {
        private static final String DESCRIPTOR = "com.zaltatro.apmlib.statistics.cscc.entity.ICsccCallback";

        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION; the framework reserves codes outside the user
         * range.
         */
        static final int TRANSACTION_onFailed = 1;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object, so callers
            // in the same process skip the Parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICsccCallback asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface iInterface = b.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICsccCallback) {
                return (ICsccCallback) iInterface;
            } else {
                return new ICsccCallback.Stub.Proxy(b);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFailed: {
                    // Throws SecurityException unless the caller wrote this descriptor as its
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    String params = data.readString();
                    this.onFailed(params);
                    // Pairs with reply.readException in Proxy, which rethrows any exception
                    // reported this way.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICsccCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onFailed(String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(params);
                    // Flag 0 makes the call synchronous: the thread blocks until the receiver's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
