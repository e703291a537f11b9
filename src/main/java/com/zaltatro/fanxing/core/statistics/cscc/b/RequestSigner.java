/*
 * Adds authentication fields to a request parameter table and signs it. The key goes under
 * "apikey" or "appid" and the timestamp under "_t". A digest over the sorted parameters, the
 * secret and an optional binary payload is then stored as "sign". String values are URL-encoded in
 * place only after signing, so the signature covers the raw values. The same table is changed and
 * returned, and a null table comes back as null.
 */
package com.zaltatro.fanxing.core.statistics.cscc.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class RequestSigner {
    /**
     * 生成签名参数
     */
    public static Hashtable<String, Object> signParams(Hashtable<String, Object> initParams, String apikey, String secretKey,long t, boolean useAppKey){
        // Same signing with no binary payload, so the digest covers only the parameters and the
        // secret.
        return signParams(initParams, apikey, secretKey, t, null, useAppKey);
    }
    public static Hashtable<String, Object> signParams(Hashtable<String, Object> initParams,String apikey, String secretKey,long t, byte[] payload, boolean useAppKey){
        if(initParams != null) {
            if (!useAppKey) {
                initParams.put("apikey", apikey);
            } else {
                initParams.put("appid", apikey);
            }
            initParams.put("_t", t);
            // The put arguments are evaluated before the put itself, so the digest includes apikey
            // or appid and _t but not the new sign entry.
            initParams.put("sign", computeSign(secretKey, initParams, payload));
            // Only String values are encoded; the Long "_t" and other objects stay as they are. If
            // encoding fails, the raw value is kept.
            for(Map.Entry<String, Object> e : initParams.entrySet()) {
                Object obj = e.getValue();
                if(obj instanceof String) {
                    String v = (String) obj;
                    try {
                        v = URLEncoder.encode(v, "utf-8");
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                    e.setValue(v);
                }
            }
        }
        return initParams;
    }

    private static String computeSign(String secretKey, Hashtable<String, Object> params, byte[] payload) {
        // The secret is appended after the canonical query and the payload bytes after that. For
        // example, params {b=2, a=1} with secret "s" give "a1b2s" before any payload.
        String query = canonicalQuery(params) + secretKey;
        byte[] queryBytes = query.getBytes(StandardCharsets.UTF_8);
        if(payload != null) {
            byte[] tmp = new byte[queryBytes.length + payload.length];
            System.arraycopy(queryBytes, 0, tmp, 0, queryBytes.length);
            System.arraycopy(payload, 0, tmp, queryBytes.length, payload.length);
            queryBytes = tmp;
        }
        return new DigestUtil().digest(queryBytes);
    }
    /**
     * 对参数进行排列生成请求的query
     */
    private static String canonicalQuery(Hashtable<String, Object> params) {
        StringBuilder queryBuilder = new StringBuilder();
        // Entries are sorted by key with String.compareTo, which is case-sensitive, so the result
        // does not depend on Hashtable iteration order. Each key is followed directly by its
        // value's toString, with no separators.
        ArrayList<Map.Entry<String, Object>> arrays = new ArrayList<>(params.entrySet());
        Collections.sort(arrays, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, Object > entry : arrays) {
            queryBuilder.append(entry.getKey() + entry.getValue());
        }
        return queryBuilder.toString();
    }
}
