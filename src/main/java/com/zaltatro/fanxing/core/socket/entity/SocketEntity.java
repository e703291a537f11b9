/*
 * Common header for typed socket messages: command code, room, sender and receiver ids, time, a
 * raw ext string, a secrecy flag, a gid and a repeat flag. A private request number is read and
 * written through a getter and setter. Subclasses add their own payload, usually in a content
 * field.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SocketEntity implements BaseEntity {

    /**
     * The two allowed values of rpt; new instances start at RPT_FALSE.
     */
    public final static int RPT_FALSE = 0;
    public final static int RPT_TRUE = 1;

    public int cmd;
    public String roomid;
    public String senderid;
    public String receiverid;
    public long time;
    public String ext;
    public int issecrect;
    public String gid = "";
    public int rpt = RPT_FALSE;

    /**
     * Starts empty, so getFxReqNo returns "" rather than null until it is set; setFxReqNo stores
     * whatever it gets, null included.
     */
    private String fxReqNo = "";

    public String getFxReqNo() {
        return fxReqNo;
    }

    public void setFxReqNo(String fxReqNo) {
        this.fxReqNo = fxReqNo;
    }

    public String getGid() {
        return gid;
    }

    public int getRpt() {
        return this.rpt;
    }

    /**
     * Prints only the header fields from cmd to issecrect; gid, rpt and fxReqNo are left out.
     */
    @Override
    public String toString() {
        return "SocketEntity{" +
                "cmd=" + cmd +
                ", roomid='" + roomid + '\'' +
                ", senderid='" + senderid + '\'' +
                ", receiverid='" + receiverid + '\'' +
                ", time=" + time +
                ", ext='" + ext + '\'' +
                ", issecrect=" + issecrect +
                '}';
    }


}
