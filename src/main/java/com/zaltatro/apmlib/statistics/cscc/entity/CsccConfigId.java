/*
 * Integer id constants with no behavior of their own: report ids come first, followed mostly by
 * DOMAIN_ ids, and every value is distinct.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

/**
 * desc   : CsccConfigId 这是加密时，需要的cfg_id
 */
public class CsccConfigId {

    /**
     * No two constants share a value, so a value maps back to one name; adding a duplicate would
     * break that.
     */
    public static final int KTV_RECORD = 20000;
    public static final int KTV_SEARCH = 15000;
    public static final int FUNNEL_DATA = 30030;
    public static final int EXCEPTION_DATA_REPORT = 10019;
    public static final int TRACK_INFO = 10020;
    public static final int BI_RECORD = 10009;
    public static final int FANXING_GIFT_SOCKET = 20019;
    public static final int FANXING_GIFT_RENDER = 20020;
    public static final int FANXING_BI = 60026;
    public static final int FANXING_LIVE_MSG = 20028;
    public static final int SEND_TO_TEST = 99999;

    /**
     * DOMAIN_ values are not confined to a range: most have two digits, yet
     * DOMAIN_WEBSOCKET_HEALTH is 10007 and DOMAIN_HASH_SOURCE_REPORT is 30051, the same range as
     * the report ids.
     */
    public static final int DOMAIN_APM = 10;
    public static final int DOMAIN_PERFORMANCE = 13;
    public static final int DOMAIN_NET_QUALITY = 14;
    public static final int DOMAIN_WEBSOCKET_HEALTH = 10007;
    //红包和H5页面出现卡顿的比率
    public static final int DOMAIN_RED_LOADING_STATISTIC = 24;
    //网络监控
    public static final int DOMAIN_NET_MONITOR_STATISTIC = 26;

    public static final int DOMAIN_H5_RED_LOADING_STATISTIC = 27;

    public static final int FM_ONLINE = 13001;//FM在线心跳接口上报id

    public static final int DOMAIN_HASH_SOURCE_REPORT = 30051;//统付平台H5相关

    public static final int DOMAIN_APM_EXCEPTION = 21;
    public static final int USER_CHARGE_DATA = 31000; //充值中心相关打点统计



}
