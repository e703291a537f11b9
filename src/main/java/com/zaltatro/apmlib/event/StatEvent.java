/*
 * Builds one statistics event from an EventData plus optional extra fields and turns them into
 * key/value pairs when the event fills its parameters. The chainable setters store svar1 to svar3
 * and fo in params. fillParams adds the action id, name and source as a, b and r, a derived action
 * type, and the session id as ft. It then copies every non-null params value as a string.
 */
package com.zaltatro.apmlib.event;

import android.text.TextUtils;

import com.zaltatro.apmlib.event.util.EventData;

import java.util.HashMap;
import java.util.Set;

public class StatEvent extends EventBase {

    /**
     * These type strings are public and not final, so any reassignment changes what toActionType
     * returns.
     */
    public static String indexType="index";
    public static String countType="count";
    public static String statusType="status";
    public static String clickType="click";//点击
    public static String otherType="other";
    public static String loginType="login";//登录
    public static String exposureType="exposure";//曝光
    public static String startupType="startup";//启动
    public static String downloadType="download";//下载
    public static String durationType="duration";//时长
    public static String statisticsType="statistics";//统计
    public static String lyricType="lyric";//请求
    public static String playType="play";//播放
    public static String setupType="setup";//设置
    public static String favorType="favor";//收藏
    public static String shareType="share";//分享

    protected EventData data;
    protected String sessionId;
    /**
     * A HashMap, so the extra pairs come after a, b, r and action in no fixed order.
     */
    protected HashMap<String, Object> params;

    public StatEvent(EventData data) {
        params=new HashMap<String,Object>();
        this.data=data;
        // With null data, sessionId stays null and fillParams adds only what the setters stored.
        if(data!=null){
            sessionId=data.getSessionId();
        }
    }

    public StatEvent setSvar1(String svar1){
        params.put("svar1",svar1);
        return this;
    }

    public StatEvent setSvar2(String svar2){
        params.put("svar2",svar2);
        return this;
    }

    public StatEvent setSvar3(String svar3){
        params.put("svar3",svar3);
        return this;
    }

    public StatEvent setFo(String fo){
        params.put("fo",fo);
        return this;
    }



    @Override
    protected void fillParams() {
        if(data!=null){
            paramList.add("a",data.getActionId());
            paramList.add("b",data.getActionName());
            paramList.add("r",data.getSource());
            paramList.add("action", toActionType(data.getActionName()));
            // ft goes into params, so a second fillParams call overwrites that key instead of
            // adding a duplicate.
            if(!TextUtils.isEmpty(sessionId)){
                params.put("ft",sessionId);
            }
        }

        if(!params.isEmpty()){
            Set<String> keySet=params.keySet();
            for (String key:keySet){
                Object val=params.get(key);
                if(val!=null){
                    paramList.add(key,val.toString());
                }
            }
        }

    }

    /**
     * Maps the action name label to a type string; for example "下载" gives "download", while null
     * or any unlisted label gives "trash".
     */
    public static String toActionType(String bType){
        if("点击".equals(bType))return clickType;
        if("下载".equals(bType))return downloadType;
        if("时长".equals(bType))return durationType;
        if("曝光".equals(bType))return exposureType;
        if("请求".equals(bType))return lyricType;
        if("其他".equals(bType))return otherType;
        if("播放".equals(bType))return playType;
        if("启动".equals(bType))return startupType;
        if("统计".equals(bType))return statisticsType;
        if("登录".equals(bType))return loginType;
        if("设置".equals(bType))return setupType;
        if("收藏".equals(bType))return favorType;
        if("分享".equals(bType))return shareType;
        return "trash";
    }
}
