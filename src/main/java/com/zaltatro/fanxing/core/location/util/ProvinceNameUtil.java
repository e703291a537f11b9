/*
 * Shortens a province-level region name by cutting its administrative suffix, with fixed short
 * names for three autonomous regions.
 */
package com.zaltatro.fanxing.core.location.util;

import android.text.TextUtils;

public class ProvinceNameUtil {
    public static String normalizeProvinceName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // The province suffix is tried first, so "浙江省" gives "浙江"; empty or null input gives an
        // empty string.
        int provinceIndex = name.indexOf("省");
        if (provinceIndex != -1) {
            return name.substring(0, provinceIndex);
        }
        int specialRegionIndex = name.indexOf("特别行政区");
        if (specialRegionIndex != -1) {
            return name.substring(0, specialRegionIndex);
        }
        if (name.indexOf("维吾尔自治区") != -1) {
            return "新疆";
        }
        if (name.indexOf("壮族自治区") != -1) {
            return "广西";
        }
        if (name.indexOf("回族自治区") != -1) {
            return "宁夏";
        }
        // Names with no known suffix come back unchanged.
        int autonomousRegionIndex = name.indexOf("自治区");
        return autonomousRegionIndex != -1 ? name.substring(0, autonomousRegionIndex) : name;
    }
}
