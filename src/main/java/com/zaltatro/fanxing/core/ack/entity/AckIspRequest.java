/*
 * Carries what an Ack lookup needs for one domain: carrier (isp) and area codes, a port-to-alias
 * table and an optional name-to-alias map. Callers build it with a domain, may fill isp and area
 * (IspAreaCache.loadIspArea does this from saved preferences), then read it back through the
 * getters.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Ack请求参数：域名、运营商、区域
 */
public class AckIspRequest {

    private String domain;
    private int isp;
    private int area;
    private SparseIntArray ports;
    private Map<String, Integer> params;

    public AckIspRequest(String domain) {
        this(domain, null);
    }

    public AckIspRequest(String domain, SparseIntArray ports) {
        this(domain, ports, null);
    }

    public AckIspRequest(String domain, SparseIntArray ports, HashMap<String, Integer> params) {
        this.domain = domain;
        // A null or empty table is replaced by a fresh one holding ports 108, 10000 and 10001,
        // each with alias 1, so construction never leaves ports null or empty.
        if (ports == null || ports.size() == 0) {
            this.ports = new SparseIntArray();
            // 默认值
            this.ports.put(108, 1);
            this.ports.put(10000, 1);
            this.ports.put(10001, 1);
        } else {
            // A non-empty table passed in is kept by reference, so later putPort calls also change
            // the caller's array.
            this.ports = ports;
        }
        this.params = params;
    }

    /* 以下是set方法 */

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void putPort(int port, int alias) {
        ports.put(port, alias);
    }

    /**
     * Creates the map on first use; an existing key keeps its first alias, so repeating putParam
     * for the same key has no effect.
     */
    public void putParam(String key, int alias) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (!params.containsKey(key)) {
            params.put(key, alias);
        }
    }

    /* 以下是get方法 */

    public SparseIntArray getPorts() {
        // Returns the live table, not a copy.
        return ports;
    }

    public Map<String, Integer> getParams() {
        // Null when no map was given and putParam was never called.
        return params;
    }

    public int getIsp() {
        return isp;
    }

    public int getArea() {
        return area;
    }

    public String getDomain() {
        return domain;
    }
}
