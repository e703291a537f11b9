/*
 * Holds one measurement record (domain, status code, delay, server id and IP, time, client IP,
 * terminal type, version and two extra values) and moves it in two forms. toMap builds a key/value
 * map for reporting, and writeToParcel pairs with the Parcel constructor to carry the record
 * across a Parcel. The fields are private and have only getters, so this class fills them only by
 * reading a Parcel.
 */
package com.zaltatro.apmlib.apm.netquality;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public class NetQualityData extends AbsNetQualityData {

    private int fs;
    private String para;
    private String domain;
    /*状态码*/
    private int state;

    /*延时*/
    private long delay;
    private int serId;
    private String serIp;
    private long actTime;

    private String clientIp;
    /*终端类型*/
    private int os;
    /*版本*/
    private int ver;

    public int getFs() {
        return fs;
    }

    public String getPara() {
        return para;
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

    public int getSerId() {
        return serId;
    }

    public String getSerIp() {
        return serIp;
    }

    public long getActTime() {
        return actTime;
    }

    public String getClientIp() {
        return clientIp;
    }

    public int getOs() {
        return os;
    }

    public int getVer() {
        return ver;
    }

    @Override
    public Map<String, Object> toMap() {
        // Keys are the lowercase field names. A fresh HashMap is built on each call, so a caller
        // can change it without touching this object.
        Map<String, Object> map = new HashMap<>();
        map.put("domain", getDomain());
        map.put("state", getState());
        map.put("delay", getDelay());
        map.put("serid", getSerId());
        map.put("serip", getSerIp());
        map.put("os", getOs());
        map.put("acttime", getActTime());
        map.put("clientip", getClientIp());
        map.put("ver", getVer());
        map.put("para", getPara());
        map.put("fs", getFs());
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first. The eleven fields then follow in a fixed order
        // that the Parcel constructor must mirror exactly, otherwise every later field is read
        // from the wrong bytes.
        super.writeToParcel(dest, flags);
        dest.writeString(domain);
        dest.writeInt(state);
        dest.writeLong(delay);
        dest.writeInt(serId);
        dest.writeString(serIp);
        dest.writeLong(actTime);
        dest.writeInt(fs);
        dest.writeString(para);
        dest.writeString(clientIp);
        dest.writeInt(os);
        dest.writeInt(ver);
    }

    public NetQualityData(Parcel in) {
        // Reads in the same order writeToParcel writes: the superclass part, then domain through
        // ver.
        super(in);
        domain = in.readString();
        state = in.readInt();
        delay = in.readLong();
        serId = in.readInt();
        serIp = in.readString();
        actTime = in.readLong();
        fs = in.readInt();
        para = in.readString();
        clientIp = in.readString();
        os = in.readInt();
        ver = in.readInt();
    }

}
