/*
 * Holds one statistics record and produces its wire encoding. The public constructor records the
 * time, a remapped network type and the logged-in user id, and sets format 3, so encode() writes a
 * JSON object of params after a tab-separated header line. Format 4 instead joins header text,
 * body text and optional raw payload with tabs. Both encodings start with a header line whose
 * first field is the message length in bytes. writeToParcel and CREATOR must keep the same field
 * order. The listener is not parcelled, so report() does nothing on a copy read back from a
 * Parcel.
 */
package com.zaltatro.fanxing.core.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.cscc.CryptMgr;
import com.zaltatro.fanxing.core.statistics.cscc.StringConsumer;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccEntity implements Parcelable {

    /**
     * Format 4 applies only until something overwrites it: the public constructor sets 3, and
     * CREATOR reads the value from the parcel.
     */
    protected int format = 4;
    private int category;
    private long timestamp;
    private int networkType;
    private long sessionId;

    /**
     * In buildHeader, mode 0 selects the long header with two extra zero fields; any other value
     * selects the short form.
     */
    private int mode = 1;
    private boolean secure;
    private boolean fresh;//是否新的
    private String header;//头部
    private String body;//消息
    private Map<String, Object> params;
    private byte[] payload;
    private StringConsumer listener;

    /**
     * Used only by CREATOR, which fills every parcelled field itself.
     */
    private CsccEntity(){

    }
    private CsccEntity(StringConsumer listener){
        this.listener = listener;
        fresh = true;
        timestamp = System.currentTimeMillis();
        // Maps the NetworkUtils codes to the values written in the header: 0 to 1, 1 to 2, 2 to 3,
        // 3 to 4, and anything else to 0.
        int type = NetworkUtils.getNetworkType(AppManager.getApplication());
        if(type == 0) {
            networkType = 1;
        } else if(type == 3) {
            networkType = 4;
        } else if (type == 2) {
            networkType = 3;
        } else if (type == 1) {
            networkType = 2;
        } else {
            networkType = 0;
        }
        sessionId = LoginSession.getUserId();
    }
    /**
     * T must be both a Map and Serializable so that writeToParcel can put params into a Bundle.
     */
    public <T extends Map<String, Object> & Serializable> CsccEntity(int category, StringConsumer listener, T params, boolean secure, int mode) {
        this(listener);
        format = 3;
        this.category = category;
        this.params = params;
        this.secure = secure;
        this.mode = mode;
    }
    public int getCategory() {
        return category;
    }

    /**
     * Hands the given device id to the listener; this is a no-op when there is no listener, which
     * is always the case for copies read from a Parcel.
     */
    public void report(String deviceId) {
        if(listener != null) {
            listener.accept(deviceId);
        }
    }

    /**
     * Any format other than 3 or 4 gives null.
     */
    public byte[] encode() {
        switch (format) {
            case 3: return encodeJson();
            case 4: return encodeText();
        }
        return null;
    }
    /**
     * The message is header text, a tab, body text, a tab, then the raw payload bytes. A null
     * header or body leaves that field empty, but the tabs are still written.
     */
    private byte[] encodeText() {
        StringBuilder sbMsg = new StringBuilder();
        if(header != null) {
            sbMsg.append(header);
        }
        sbMsg.append("\t");
        if(body != null) {
            sbMsg.append(body);
        }
        sbMsg.append("\t");
        byte[] msg = sbMsg.toString().getBytes(StandardCharsets.UTF_8);
        if(payload != null) {
            byte[] arr = new byte[msg.length + payload.length];
            System.arraycopy(msg, 0, arr, 0, msg.length);
            System.arraycopy(payload, 0, arr, msg.length, payload.length);
            msg = arr;
        }
        // The length is taken after the payload is appended, so it counts the whole message in
        // bytes; for example, "ab\tcd\t" with no payload gives 6.
        String hdrStr = buildHeader(msg.length);
        byte[] header = hdrStr.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[header.length + msg.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(msg, 0, result, hdrStr.length(), msg.length);
        return result;
    }
    private byte[] encodeJson() {
        JSONObject jobj = new JSONObject();
        if(params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String k = entry.getKey();
                Object v = entry.getValue();
                // Entries with empty keys or null values are dropped. If JSONObject.put rejects a
                // value, only that entry is skipped.
                if(!TextUtils.isEmpty(k) && v != null) {
                    try {
                        jobj.put(entry.getKey(), v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        byte[] msg = jobj.toString().getBytes(StandardCharsets.UTF_8);
        String hdrStr = buildHeader(msg.length);
        byte[] header = hdrStr.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[header.length + msg.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(msg, 0, result, hdrStr.length(), msg.length);
        return result;
    }

    /**
     * Builds a tab-separated line of length, category, format, server time from CryptMgr, network
     * type and session id, ending in CRLF. Mode 0 adds two zero fields after the session id. For
     * example, mode 0 with length 57 gives "57\t3\t3\t<time>\t2\t<session>\t0\t0\r\n".
     */
    private String buildHeader(int length) {
        StringBuilder header = new StringBuilder();
        header.append(length);
        header.append("\t");
        header.append(category);
        header.append("\t");
        header.append(format);
        header.append("\t");
        header.append(CryptMgr.getInstance().toServerTime(timestamp));
        header.append("\t");
        header.append(networkType);
        header.append("\t");
        if(mode == 0) {
            header.append(sessionId);
            header.append("\t");
            header.append(0);
            header.append("\t");
            header.append(0);
            header.append("\r\n");
        } else {
            header.append(sessionId);
            header.append("\r\n");
        }
        return header.toString();
    }
    public boolean isSecure() {
        return secure;
    }

    public int getMode() {
        return mode;
    }

    public boolean isFresh() {
        return fresh;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeInt(category);
        dest.writeLong(timestamp);
        dest.writeInt(networkType);
        dest.writeLong(sessionId);
        dest.writeInt(mode);
        dest.writeString(header);
        dest.writeString(body);
        // A length of -1 marks a null payload, so the reader can tell null apart from an empty
        // array.
        if (payload == null)
            dest.writeInt(-1);
        else {
            dest.writeInt(payload.length);
            dest.writeByteArray(payload);
        }
        dest.writeInt(secure ? 1 : 0);
        dest.writeInt(fresh ? 1 : 0);
        // Params travel in a Bundle under the key "param". Params that are not Serializable leave
        // the Bundle empty, and they come back as null.
        Bundle bundle = new Bundle();
        if (params instanceof Serializable) {
            bundle.putSerializable("param", (Serializable) params);
        }
        dest.writeBundle(bundle);
    }

    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        @Override
        public CsccEntity createFromParcel(Parcel source) {

            // Reads fields in exactly the order writeToParcel wrote them; any change to one method
            // needs the same change in the other.
            CsccEntity cscc = new CsccEntity();
            cscc.format = source.readInt();
            cscc.category = source.readInt();
            cscc.timestamp = source.readLong();
            cscc.networkType = source.readInt();
            cscc.sessionId = source.readLong();
            cscc.mode = source.readInt();
            cscc.header = source.readString();
            cscc.body = source.readString();
            int len = source.readInt();
            if(len >= 0) {
                cscc.payload = new byte[len];
                source.readByteArray(cscc.payload);
            }
            cscc.secure = source.readInt() == 1;
            cscc.fresh = source.readInt() == 1;

            // If the Bundle has no "param" entry, getSerializable returns null and params stays
            // null.
            cscc.params = (Map<String, Object>) source.readBundle().getSerializable("param");
            return cscc;
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };
}
