/*
 * Joins a parameter map into key=value pairs separated by "&", in the map's iteration order.
 * Values are written by string concatenation with no encoding, so {a=1, b=2} gives "a=1&b=2", and
 * an empty map gives "".
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import java.util.Map;

public class QueryUtils {

    public static String buildQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key + "=" + params.get(key) + "&");
        }

        final String rawQuery = sb.toString();
        if (!TextUtils.isEmpty(rawQuery)) {
            // drop the trailing "&"
            return rawQuery.substring(0, rawQuery.length() - 1);
        }

        return "";
    }
}
