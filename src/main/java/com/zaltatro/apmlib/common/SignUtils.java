/*
 * Adds request-signing fields to a parameter table: an app key under apikey or appid, the _t
 * timestamp, and a sign value. The sign is a DigestUtil digest over the parameters sorted by key
 * and concatenated without separators. The app secret follows, and then raw body bytes when a body
 * is given.
 */
package com.zaltatro.apmlib.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class SignUtils {

    /**
     * 加签名
     */
    public static Hashtable<String, Object> addSignedParams(Hashtable<String, Object> params, String appKey,
                                                            String appSecret, long timestamp, boolean idFlag) {
        // Same as the body variant with no body, so the digest covers only the parameters and the
        // secret.
        return addSignedParamsWithBody(params, appKey, appSecret, timestamp, (byte[]) null, idFlag);
    }

    /**
     * 加签名，可附带请求体参与签名
     */
    public static Hashtable<String, Object> addSignedParamsWithBody(Hashtable<String, Object> params, String appKey,
                                                                    String appSecret, long timestamp, byte[] apmBody, boolean idFlag) {
        // The table is modified in place and returned; a null table comes back as null with
        // nothing signed. Hashtable rejects null values, so appKey must be non-null.
        if (params != null) {
        	if(!idFlag) {
        		params.put("apikey", appKey);
        	}else {
        		params.put("appid", appKey);
        	}
            params.put("_t", timestamp);
            // The sign is computed after apikey or appid and _t are inserted, so both are covered.
            // sign itself is not yet in the table and is excluded.
            params.put("sign", computeSign(appSecret, params, apmBody));
        }
        return params;
    }

    private static String computeSign(String appSecret, Hashtable<String, Object> params, byte[] apmBody) {
        String strSign = buildSortedQuery(params);
        strSign += appSecret;
        byte[] encryptedSign = null;
        try {
            encryptedSign = strSign.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (encryptedSign == null) {
            return "";
        }
        // Body bytes go after the secret bytes, so the digest input is query, then secret, then
        // body.
        byte[] extendedsign = null;
        if (apmBody != null) {
            extendedsign = new byte[encryptedSign.length + apmBody.length];
            System.arraycopy(encryptedSign, 0, extendedsign, 0, encryptedSign.length);
            System.arraycopy(apmBody, 0, extendedsign, encryptedSign.length, apmBody.length);
            return new DigestUtil().digest(extendedsign);
        }
        return new DigestUtil().digest(encryptedSign);
    }


    /**
     * 按 key 排序,拼接
     *
     * @param params   需要拼接的参数
     */
    private static String buildSortedQuery(Hashtable<String, Object> params) {
        // Each entry adds its key and then its value with no separator, in String natural order.
        // For {apikey=k, _t=5} this gives "_t5apikeyk", since '_' sorts before lowercase letters.
        StringBuilder query = new StringBuilder();
        ArrayList<Map.Entry<String, Object>> entires = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
        Collections.sort(entires, new Comparator<Map.Entry<String, Object>>() {

            @Override
            public int compare(Map.Entry<String, Object> entry1, Map.Entry<String, Object> entry2) {
                return entry1.getKey().compareTo(entry2.getKey());
            }
        });
        for (Map.Entry<String, Object> temp : entires) {
            query.append(temp.getKey() + temp.getValue());
        }
        return query.toString();
    }
}
