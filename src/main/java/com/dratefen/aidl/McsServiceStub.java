package com.dratefen.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class McsServiceStub extends Binder implements McsSdkService {
  /**
   * Returns the local object directly when the binder lives in this process; otherwise wraps it in
   * a proxy for cross-process calls.
   */
  public static McsSdkService asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }

    // This descriptor must match the one written for INTERFACE_TRANSACTION and enforced in
    // onTransact.
    IInterface iin = obj.queryLocalInterface("com.dratefen.aidl.IMcsSdkService");
    if (iin != null && ((iin instanceof McsSdkService))) {
      return (McsSdkService) iin;
    }
    McsSdkServiceProxy proxy = new McsSdkServiceProxy(obj);
    return proxy;
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION: {
        reply.writeString("com.dratefen.aidl.IMcsSdkService");
        return true;
      }
      case FIRST_CALL_TRANSACTION: {
        data.enforceInterface("com.dratefen.aidl.IMcsSdkService");
        Bundle _arg0;
        // A leading int of 0 marks a null Bundle; the proxy must write the same flag before the
        // Bundle.
        if ((0 != data.readInt())) {
          _arg0 = Bundle.CREATOR.createFromParcel(data);
        } else {
          _arg0 = null;
        }
        this.invoke(_arg0);
        // Lets the caller's readException see a successful call.
        reply.writeNoException();
        return true;
      }
      default: {
        return super.onTransact(code, data, reply, flags);
      }
    }
  }
}
