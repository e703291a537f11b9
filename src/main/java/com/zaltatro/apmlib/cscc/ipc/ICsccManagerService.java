/*
 * Defines the Binder interface through which CsccEntity records are reported, one at a time or as
 * a list. Stub is the receiving side: it registers the descriptor string and unpacks incoming
 * transactions by code. It then calls the implementation's report or reportBatch and writes a
 * no-exception marker followed by the boolean result as an int.
 */
package com.zaltatro.apmlib.cscc.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.List;

public interface ICsccManagerService extends IInterface {

    boolean report(CsccEntity csccEntity, boolean normal) throws RemoteException;

    boolean reportBatch(List<CsccEntity> csccEntityList) throws RemoteException;

    public static abstract class Stub extends Binder implements ICsccManagerService {
        public Stub() {
            // The descriptor must match exactly on both ends, since enforceInterface checks it on
            // each call.
            this.attachInterface(this, "com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    boolean _arg0_result;
                    CsccEntity _arg0_in = null;
                    // The code 1 layout is an int flag, then the entity only if the flag is
                    // non-zero, then an int for the normal flag. A zero flag passes a null entity.
                    if (0 != data.readInt()) {
                        _arg0_in = CsccEntity.CREATOR.createFromParcel(data);
                    }

                    _arg0_result = (0 != data.readInt());
                    boolean _result = this.report(_arg0_in, _arg0_result);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    // Code 2 reads a typed list written with the same CsccEntity CREATOR.
                    List<CsccEntity> _arg0_in = data.createTypedArrayList(CsccEntity.CREATOR);
                    boolean _result = this.reportBatch(_arg0_in);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Answers this code by writing the descriptor string.
                case 1598968902: {
                    reply.writeString("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    return true;
                }
            }
            // Unrecognized codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
