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
     * This in-memory copy is updated only on save and is never read from storage here, so it
     * starts out null in each process.
     */
    private static SameCitySelection cache;

    public static void saveSameCitySelection(Context context, int type, String pId, String pName, String cCode, String cName) {
        // Each put is a separate asynchronous edit, so the five fields are not written atomically.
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

}
