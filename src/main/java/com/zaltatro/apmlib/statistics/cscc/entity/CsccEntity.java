/*
 * Parcelable carrier of one report between its caller and the cscc service. The constructor
 * replaces null params with an empty map, so encode and writeToParcel never see null params.
 * writeToParcel and CREATOR must keep the same field order: category, callback binder, serialized
 * params, secure flag, mode.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One report for the cscc service: its cfg id (CsccConfigId), the params, and a callback told
 * when the report could not be sent.
 */
public class CsccEntity implements Parcelable {

    private int category;
    private ICsccCallback callback;
    private HashMap<String, Object> params;
    private boolean secure;
    private int mode;

    public CsccEntity(int category, ICsccCallback callback, HashMap<String, Object> params, boolean secure, int mode) {
        this.category = category;
        this.callback = callback;
        this.params = params != null ? params : new HashMap<String, Object>();
        this.secure = secure;
        this.mode = mode;
    }

    public int getCategory() {
        return category;
    }

    public ICsccCallback getCallback() {
        return callback;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public boolean isSecure() {
        return secure;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The params as a JSON object in UTF-8; null values are left out.
     */
    public byte[] encode() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Entries with a null key or value are skipped, so {"a":1,"b":null} encodes as
            // {"a":1}. A value JSONObject rejects, such as a NaN double, is printed and dropped,
            // so the body can hold fewer keys than params.
            if (entry.getKey() != null && entry.getValue() != null) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        // A null callback travels as a null binder.
        dest.writeStrongBinder(callback != null ? callback.asBinder() : null);
        // Params travel by Java serialization, so every value must be Serializable or the write
        // fails.
        dest.writeSerializable(params);
        dest.writeInt(secure ? 1 : 0);
        dest.writeInt(mode);
    }

    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        @Override
        @SuppressWarnings("unchecked")
        public CsccEntity createFromParcel(Parcel in) {
            int category = in.readInt();
            ICsccCallback callback = ICsccCallback.Stub.asInterface(in.readStrongBinder());
            // Unchecked cast; a parcel that held a null map yields null here, which the
            // constructor turns into an empty map.
            HashMap<String, Object> params = (HashMap<String, Object>) in.readSerializable();
            boolean secure = in.readInt() == 1;
            // mode is read last, matching the order it was written.
            return new CsccEntity(category, callback, params, secure, in.readInt());
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };
}
