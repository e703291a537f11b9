/*
 * Client side of the binder call. invoke packs the interface token, a presence flag and the
 * optional bundle into a parcel. It sends them as the first transaction code and rethrows any
 * exception the remote side wrote into the reply.
 */
package com.dratefen.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a McsSdkService in another process, writing what McsServiceStub.onTransact reads.
 */
public class McsSdkServiceProxy implements McsSdkService {
    private final IBinder remote;

    public McsSdkServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void invoke(Bundle data) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            in.writeInterfaceToken("com.dratefen.aidl.IMcsSdkService");
            // The 1 or 0 flag tells the reader whether a bundle follows, so null data travels as a
            // lone 0.
            if (data != null) {
                in.writeInt(1);
                data.writeToParcel(in, 0);
            } else {
                in.writeInt(0);
            }
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, in, reply, 0);
            // Both parcels are recycled in finally, even when transact or readException throws.
            reply.readException();
        } finally {
            reply.recycle();
            in.recycle();
        }
    }
}
