/*
 * Stores the user's same-city choice (type, province and city code and name) through PrefsUtils
 * and keeps a copy in memory. Getters answer from that copy once a save has happened in this
 * process, and before that they read the stored keys.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;

public class SameCityPrefs {

    private static class SameCitySelection {
        int type;
        String cityCode;
        String cityName;
        String provinceId;
        String provinceName;
    }

    /**
     * Null until the first save in this process; after that getters never read preferences, so
     * values written to the same keys by other code are not seen.
     */
    private static SameCitySelection cache;

    public static void saveSameCitySelection(Context context, int type, String pId, String pName, String cCode, String cName) {
        // Each put is a separate asynchronous write; a null string removes its key instead of
        // storing null.
        PrefsUtils.put(context, "same_city_select_type", type);
        PrefsUtils.put(context, "same_city_select_city_code", cCode);
        PrefsUtils.put(context, "same_city_select_city_name", cName);
        PrefsUtils.put(context, "same_city_select_province_id", pId);
        PrefsUtils.put(context, "same_city_select_province_name", pName);

        if (cache == null) {
            cache = new SameCitySelection();
        }
        cache.type = type;
        cache.cityCode = cCode;
        cache.cityName = cName;
        cache.provinceId = pId;
        cache.provinceName = pName;
    }

    /** 已选位置类型：0 城市，1 省；未选过为0 */
    public static int getLocationType(Context context) {
        if (cache != null) {
            return cache.type;
        }
        // The Integer default makes PrefsUtils use getInt.
        Object type = PrefsUtils.get(context, "same_city_select_type", 0);
        return type instanceof Integer ? (Integer) type : 0;
    }

    public static String getCityCode(Context context) {
        return cache != null ? cache.cityCode : readString(context, "same_city_select_city_code");
    }

    public static String getCityName(Context context) {
        return cache != null ? cache.cityName : readString(context, "same_city_select_city_name");
    }

    public static String getProvinceCode(Context context) {
        return cache != null ? cache.provinceId : readString(context, "same_city_select_province_id");
    }

    public static String getProvinceName(Context context) {
        return cache != null ? cache.provinceName : readString(context, "same_city_select_province_name");
    }

    private static String readString(Context context, String key) {
        // The null default makes PrefsUtils use getString, so a missing key gives null.
        Object value = PrefsUtils.get(context, key, null);
        return value instanceof String ? (String) value : null;
    }
}
