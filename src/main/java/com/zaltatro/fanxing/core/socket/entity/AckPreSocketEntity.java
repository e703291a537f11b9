/*
 * Pre-processing entity that adds acknowledgement fields and a Gson JSON payload to the inherited
 * cmd. Its toString prints cmd and every field declared here.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.google.gson.JsonObject;

public class AckPreSocketEntity extends BasePreSocketEntity {
    public int ack;
    public int rpt;
    public String msgId;
    public String offset;
    public JsonObject content;


    @Override
    public String toString() {
        return "AckPreSocketEntity{" +
                "cmd=" + cmd +
                ", ack=" + ack +
                ", rpt=" + rpt +
                ", msgId='" + msgId + '\'' +
                ", offset='" + offset + '\'' +
                ", content=" + content +
                '}';
    }
}
