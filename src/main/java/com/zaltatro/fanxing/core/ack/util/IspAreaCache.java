/*
 * Stores each host's carrier (isp) and area in the ispArea SharedPreferences file as a string like
 * "3-5", keyed by host name, and later copies them into an AckIspRequest. saveIspArea writes
 * synchronously with commit; loadIspArea parses the stored string and falls back to 0 for any
 * value it cannot read.
 */
package com.zaltatro.fanxing.core.ack.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.entity.AckIspRequest;
import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * 缓存Isp地区信息
 */
public class IspAreaCache {
    /**
     * 保存Isp区域信息
     * @param hostKey 主机名
     * @param isp 运营商
     * @param area 区域
     */
    public static void saveIspArea(String hostKey, int isp, int area) {
        // An empty host key is ignored, so nothing is stored under an empty name.
        if (TextUtils.isEmpty(hostKey)) return ;
        SharedPreferences sp = AppManager.getApplication().getSharedPreferences("ispArea", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(hostKey, isp + "-" + area);
        // commit writes before returning, so a following loadIspArea sees the value.
        edit.commit();
    }
    /**
     * 加载指定Host的运营商和区域设置
     */
    public static void loadIspArea(AckIspRequest ispRequest){
        // Used when nothing is cached, the value has no dash, or it doesn't split into exactly two
        // parts (a negative number, as in "-1-2", splits into three).
        int[] netinfo = { 0, 0 };
        SharedPreferences sp = AppManager.getApplication().getSharedPreferences("ispArea", Context.MODE_PRIVATE);
        String cached = sp.getString(ispRequest.getDomain(), null);
        if (TextUtils.isEmpty(cached) || !cached.contains("-")) {
            //no data
        } else {
            String[] arr = cached.split("-");
            if ((arr != null) && (arr.length == 2)) {
                netinfo = new int[2];
                // If the first part parses and the second does not, isp keeps its value and area
                // stays 0 from the new array.
                try {
                    netinfo[0] = Integer.valueOf(arr[0]);
                    netinfo[1] = Integer.valueOf(arr[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (ispRequest != null) {
            ispRequest.setIsp(netinfo[0]);
            ispRequest.setArea(netinfo[1]);
        }
    }
}
