/*
 * Holds one network request's quality sample: domain, HTTP status, total delay, server and client
 * addresses, OS type, client version, plus fs and para. It flattens the sample into a map for
 * reporting and carries it across a Parcel. Instances come only from create, which refuses an
 * empty domain, or from the Parcel constructor used by CREATOR. The superclass receives 80025 and
 * writes its own part first, and the Parcel constructor reads that part back first too.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetQualityData extends AbsNetQualityData {

    private String domain;          //连接的主域名
    private int state;              //HTTP状态码
    private long delay;             //本次请求的总耗时
    private int serid;              //服务器ID
    private String serip;           //服务器IP
    private long acttime;
    private String clientip;        //客户端IP
    private int os;                 //系统类型
    private int ver;                //客户端版本号
    private int fs;
    private String para;
    public static NetQualityData create(String domain, int state, long delay, int serid, String serip, long acttime, int fs, String para,
                                        String clientip, int os, int ver) {
        // Returns null when domain is null or empty, so callers must check the result before
        // wrapping it in a NetQualityEntity; the other fields are accepted as given.
        if (!TextUtils.isEmpty(domain)) {
            return new NetQualityData(domain, state, delay, serid, serip, acttime, fs, para, clientip, os, ver);
        }
        return null;
    }

    public int getFs() {
        return fs;
    }

    public String getPara() {
        return para;
    }

    /**
     * The parameter order puts fs and para before clientip, unlike the field declarations, and
     * create passes its arguments straight through in this order.
     */
    private NetQualityData(String domain, int state, long delay, int serid, String serip, long acttime,
                           int fs, String para, String clientip, int os, int ver) {
        super(80025);
        this.domain = domain;
        this.state = state;
        this.delay = delay;
        this.serid = serid;
        this.serip = serip;
        this.acttime = acttime;
        this.fs = fs;
        this.para =  para;
        this.clientip = clientip;
        this.os = os;
        this.ver = ver;
    }

    public String getDomain() {
        return domain;
    }

    public int getState() {
        return state;
    }

    public long getDelay() {
        return delay;
    }

    public int getSerid() {
        return serid;
    }

    public String getSerip() {
        return serip;
    }

    public long getActtime() {
        return acttime;
    }

    public String getClientip() {
        return clientip;
    }

    public int getOs() {
        return os;
    }

    public int getVer() {
        return ver;
    }

    @Override
    public Map<String, Object> toMap() {
        // Builds eleven entries keyed by field name; null strings such as serip are stored as null
        // values, and NetQualityEntity adds a type entry on top of this map.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("domain", getDomain());
        map.put("state", getState());
        map.put("delay", getDelay());
        map.put("serid", getSerid());
        map.put("serip", getSerip());
        map.put("os", getOs());
        map.put("acttime", getActtime());
        map.put("clientip", getClientip());
        map.put("ver", getVer());
        map.put("para", getPara());
        map.put("fs", getFs());
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field: superclass part, then
        // domain, state, delay, serid, serip, acttime, fs, para, clientip, os, ver. Changing one
        // side alone misreads every field after the change.
        super.writeToParcel(dest, flags);
        dest.writeString(this.domain);
        dest.writeInt(this.state);
        dest.writeLong(this.delay);
        dest.writeInt(this.serid);
        dest.writeString(this.serip);
        dest.writeLong(this.acttime);
        dest.writeInt(this.fs);
        dest.writeString(this.para);
        dest.writeString(this.clientip);
        dest.writeInt(this.os);
        dest.writeInt(this.ver);
    }

    protected NetQualityData(Parcel in) {
        // Reads in exactly writeToParcel's order, starting with the superclass part.
        super(in);
        this.domain = in.readString();
        this.state = in.readInt();
        this.delay = in.readLong();
        this.serid = in.readInt();
        this.serip = in.readString();
        this.acttime = in.readLong();
        this.fs = in.readInt();
        this.para = in.readString();
        this.clientip = in.readString();
        this.os = in.readInt();
        this.ver = in.readInt();
    }

    public static final Parcelable.Creator<NetQualityData> CREATOR = new Parcelable.Creator<NetQualityData>() {
        @Override
        public NetQualityData createFromParcel(Parcel source) {
            return new NetQualityData(source);
        }

        @Override
        public NetQualityData[] newArray(int size) {
            return new NetQualityData[size];
        }
    };
}
