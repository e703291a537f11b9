/*
 * Binder interface with one call that passes a Bundle across processes; McsSdkServiceProxy
 * implements the calling side.
 */
package com.dratefen.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The push service's interface ("com.dratefen.aidl.IMcsSdkService"): one call that hands over a
 * bundle of data.
 */
public interface McsSdkService extends IInterface {
    void invoke(Bundle data) throws RemoteException;
}
