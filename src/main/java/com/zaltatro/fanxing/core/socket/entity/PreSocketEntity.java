/*
 * Pre-processing entity that pairs a command code with a raw org.json JSONObject; the only
 * constructor sets both.
 */
package com.zaltatro.fanxing.core.socket.entity;

import org.json.JSONObject;

public class PreSocketEntity extends  BasePreSocketEntity {
    public  JSONObject jsonObject;


    public PreSocketEntity(int cmd, JSONObject jsonObject) {
        this.cmd = cmd;
        this.jsonObject = jsonObject;
    }

}
