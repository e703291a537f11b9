/*
 * Defines the Binder contract for the statistics service and its receiving half. Stub handles
 * transaction codes 1 to 22. For each code it checks the interface token, reads the arguments in a
 * fixed order, calls the matching abstract method on the concrete implementation and writes a
 * reply. Each Parcelable argument is preceded by an int null marker. Methods that return something
 * write the result after the no-exception header, and the rest reply with the header alone. A
 * sender must write exactly the layout that each case reads.
 */
package com.zaltatro.apmlib.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.DataCollectApmEntity;
import com.zaltatro.apmlib.apm.NetQualityEntity;

import java.util.Map;

/**
 * 信息统计服务接口定义
 */
public interface IApmStatisticsManager extends IInterface {

    /**
     * Subclasses supply the service methods, and Stub contributes only the transaction decoding.
     */
    public abstract class Stub extends Binder implements IApmStatisticsManager {

        public Stub() {
            // attachInterface records this object under the descriptor, so queryLocalInterface
            // with the same string in the same process returns it directly instead of going
            // through transactions. This descriptor, the INTERFACE_TRANSACTION reply and every
            // enforceInterface call must use an identical string.
            this.attachInterface(this, "com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query without checking a token, because the
                    // caller uses this reply to learn which interface the Binder speaks.
                    reply.writeString("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    return true;
                }
                case 1: {
                    // enforceInterface reads the token header written by the sender and throws
                    // SecurityException if it names another descriptor. A mismatched sender
                    // therefore fails before any argument is read.
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    // A nonzero int means an ApmDataEnum follows and is rebuilt through its
                    // CREATOR. A 0 means the method receives null and nothing more is read for the
                    // type.
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // Codes 1 to 7 share one layout: null marker, optional ApmDataEnum, then a
                    // long. The reply carries only the status header.
                    long value = data.readLong();
                    onStart(type, value);
                    // writeNoException writes the status header that the client reads first. Any
                    // result value must come after it.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    long value = data.readLong();
                    onEnd(type, value);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    long value = data.readLong();
                    onStartRequest(type, value);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    long value = data.readLong();
                    onEndRequest(type, value);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    long value = data.readLong();
                    onStartLoadViews(type, value);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    long value = data.readLong();
                    // Code 6 maps to onEndLoadViewsFromStart, not to onEndLoadViewsFromLoad. onEndLoadViewsFromLoad is code 7.
                    onEndLoadViewsFromStart(type, value);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    long value = data.readLong();
                    onEndLoadViewsFromLoad(type, value);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // Codes 8 and 9 take only the type and return a boolean, encoded as int 1 or 0
                    // after the header.
                    boolean result = isTracked(type);
                    reply.writeNoException();
                    reply.writeInt(((result) ? 1 : 0));
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    boolean result = isRequested(type);
                    reply.writeNoException();
                    reply.writeInt(((result) ? 1 : 0));
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // Key and value are read as two strings after the type, in that order. Either
                    // can be null, because readString returns null for a string that was written
                    // as null.
                    String key = data.readString();
                    String value = data.readString();
                    recordPair(type, key, value);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // Codes 11, 12 and 19 carry only the type and return nothing.
                    flush(type);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    discard(type);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    Bundle bundle;
                    // The Bundle has its own null marker, so the type and the bundle can each be
                    // absent independently.
                    if ((0 != data.readInt())) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    recordBundle(type, bundle);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // The flag travels as an int, and any nonzero value is read as true.
                    recordFlag(type, (0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // The long result follows the header in the reply.
                    long result = getStartTime(type);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 16: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    Map result = getExternalParams(type);
                    reply.writeNoException();
                    // writeMap writes the map's entries with their runtime types, so every key and
                    // value must be a type Parcel can write, or marshalling fails here on the
                    // service side.
                    reply.writeMap(result);
                    return true;
                }
                case 17: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    String key;
                    // Code 17 has no type argument, only two strings: key, then value.
                    key = data.readString();
                    String value;
                    value = data.readString();
                    recordString(key, value);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    // Code 18 reads an int id and then a boolean sent as an int, with no type
                    // argument.
                    int flagId = data.readInt();
                    sendPerformance(flagId, (0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    clearRequiresRequest(type);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    NetQualityEntity entity;
                    if ((0 != data.readInt())) {
                        // Codes 20 and 21 use the same null-marker scheme, but for
                        // NetQualityEntity and DataCollectApmEntity instead of ApmDataEnum.
                        entity = NetQualityEntity.CREATOR.createFromParcel(data);
                    } else {
                        entity = null;
                    }
                    recordNetQuality(entity);
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    DataCollectApmEntity entity;
                    if ((0 != data.readInt())) {
                        entity = DataCollectApmEntity.CREATOR.createFromParcel(data);
                    } else {
                        entity = null;
                    }
                    recordCollectEntity(entity);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.apm.IApmStatisticsManagerService");
                    ApmDataEnum type;
                    if ((0 != data.readInt())) {
                        type = ApmDataEnum.CREATOR.createFromParcel(data);
                    } else {
                        type = null;
                    }
                    // Any nonzero int enables the setting.
                    boolean enabled = 0 != data.readInt();
                    setZeroTiming(type, enabled);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed above go to Binder's own handling, which serves the
                    // framework's system codes and reports any other code as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }

    /**
     * Served for transaction code 1. The declaration order here differs from the code numbering,
     * so match methods to codes by the switch in Stub, not by their position.
     */
    void onStart(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 13; either argument can arrive as null.
     */
    void recordBundle(ApmDataEnum type, Bundle bundle) throws RemoteException;

    /**
     * Served for code 10.
     */
    void recordPair(ApmDataEnum type, String key, String value) throws RemoteException;

    /**
     * Served for code 14.
     */
    void recordFlag(ApmDataEnum type, boolean value) throws RemoteException;

    /**
     * Served for code 21; the entity can arrive as null.
     */
    void recordCollectEntity(DataCollectApmEntity entity) throws RemoteException;

    /**
     * Served for code 20; the entity can arrive as null.
     */
    void recordNetQuality(NetQualityEntity entity) throws RemoteException;

    /**
     * Served for code 17, which is one of only two codes without a type argument.
     */
    void recordString(String key, String value) throws RemoteException;

    /**
     * Served for code 2.
     */
    void onEnd(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 22.
     */
    void setZeroTiming(ApmDataEnum type, boolean enabled) throws RemoteException;

    /**
     * Served for code 3.
     */
    void onStartRequest(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 8; the result travels as int 1 or 0.
     */
    boolean isTracked(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 4.
     */
    void onEndRequest(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 9; the result travels as int 1 or 0.
     */
    boolean isRequested(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 19.
     */
    void clearRequiresRequest(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 5.
     */
    void onStartLoadViews(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 15; the value is written after the reply header.
     */
    long getStartTime(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 6.
     */
    void onEndLoadViewsFromStart(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 16; the returned map is sent with writeMap.
     */
    Map getExternalParams(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 7.
     */
    void onEndLoadViewsFromLoad(ApmDataEnum type, long value) throws RemoteException;

    /**
     * Served for code 11.
     */
    void flush(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 12.
     */
    void discard(ApmDataEnum type) throws RemoteException;

    /**
     * Served for code 18, which takes an int id instead of a type.
     */
    void sendPerformance(int flagId, boolean value) throws RemoteException;

}
