/*
 * Holds one notification message as type, time, text and read flag. It converts to and from a
 * JSONObject using the same four keys.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: MessageContentModel 
 * @Description: 通知消息实例
 */
public class MessageContentModel implements BaseEntity {

	public int type;
	public long time;
	public String msg;
	public boolean hasRead = false;

	public MessageContentModel() {

	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getMsg() {
		return msg;
	}



    /**
     * A JSONException from put is caught and ignored, so whatever object was built so far is
     * returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("msg", msg);
            jsonObject.put("hasRead", hasRead);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * A null argument or absent keys leave defaults: type and time become 0 and hasRead stays
     * false.
     */
    public static MessageContentModel fromJson(JSONObject jsonObject) {
        MessageContentModel model = new MessageContentModel();
        if (jsonObject != null) {
            model.type = jsonObject.optInt("type");
            model.time = jsonObject.optLong("time");
            model.msg = jsonObject.optString("msg");
            model.hasRead = jsonObject.optBoolean("hasRead");
        }
        return model;
    }
}
