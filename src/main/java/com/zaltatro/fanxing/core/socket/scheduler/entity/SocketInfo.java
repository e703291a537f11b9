/*
 * Holds a socket server descriptor: plain fields plus a list of Address entries, each with a host
 * string and a timeout. Two derived views turn those entries into text and into SocketKey lists.
 * getSocketAddr either builds one key from an AppManager test override or converts every Address,
 * so addrs must be set before either view is called.
 */
package com.zaltatro.fanxing.core.socket.scheduler.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.socket.SocketKey;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class SocketInfo implements BaseEntity {
    private int pv;
    private int age;
    private String soctoken;
    /**
     * Host strings may carry the port and an optional timeout as host:port:timeout, which
     * getSocketAddr splits apart.
     */
    private List<Address> addrs;
    private long lastTimeStamp;
    private int socketype;

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSoctoken() {
        return soctoken;
    }

    public void setSoctoken(String soctoken) {
        this.soctoken = soctoken;
    }

    public List<Address> getAddrs() {
        return addrs;
    }

    public void setAddrs(List<Address> addrs) {
        this.addrs = addrs;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public int getSocketype() {
        return socketype;
    }

    public void setSocketype(int socketype) {
        this.socketype = socketype;
    }

    /**
     * Joins each entry as host:timeout with commas, then the regex strips the trailing comma; e.g.
     * hosts a:1 (timeout 3) and b:2 (timeout 5) give a:1:3,b:2:5, and an empty list gives an empty
     * string. Throws if addrs is null.
     */
    public String getAddrsAsString() {
        StringBuilder sb = new StringBuilder();
        for (Address addr : addrs) {
            sb.append(addr.getHost());
            sb.append(":");
            sb.append(addr.getTimeout());
            sb.append(",");
        }
        return sb.toString().replaceFirst(",$", "");
    }

    public List<SocketKey> getSocketAddr() {
        if (AppManager.isFeatureEnabled() && AppManager.getBooleanConfig("enable_socket_test_key")) {
            // Stays null if the override config is empty or yields no host, so this path can
            // return null instead of a list.
            List<SocketKey> addr = null;
            String test_config = AppManager.getConfig("socket_server_host_key", null);
            if (!TextUtils.isEmpty(test_config)) {
                String[] confs = test_config.split(":");
                String host = null;
                if (confs.length > 0) {
                    host = confs[0];
                }
                // Port used when the override is only a host; e.g. myhost gives myhost:4321,
                // myhost:9000 gives port 9000, and a non-numeric port logs the trace and keeps
                // 4321.
                int port = 4321;
                if (confs.length > 1) {
                    try {
                        port = Integer.parseInt(confs[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (null != host) {
                    addr = new ArrayList<SocketKey>(1);
                    addr.add(new SocketKey(host, port));
                }
            }
            return addr;
        } else {
            List<SocketKey> addressList = new ArrayList<SocketKey>();
            for (Address address : addrs) {
                String[] ret = address.getHost().split(":");
                // If the host has no :port part, ret[1] throws and the catch keeps 8080 with
                // timeout 0.
                int port = 8080;
                int timeout = 0;
                try {
                    port = Integer.parseInt(ret[1]);
                    // retry not be used now.
                    if (ret.length > 2) {
                        timeout = Integer.parseInt(ret[2]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SocketKey key = new SocketKey(ret[0], port);
                key.index = timeout == 0 ? address.timeout : timeout;
                addressList.add(key);
            }
            return addressList;
        }
    }

    @Override
    public String toString() {
        return "SocketInfo{" +
                "pv=" + pv +
                ", age=" + age +
                ", soctoken='" + soctoken + '\'' +
                ", addrs=" + addrs +
                ", lastTimeStamp=" + lastTimeStamp +
                ", socketype=" + socketype +
                '}';
    }

    /**
     * One server entry; retry is stored and printed but getSocketAddr does not read it.
     */
    public static class Address implements BaseEntity {
        private String host;
        private int timeout;
        private int retry;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public int getRetry() {
            return retry;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "host='" + host + '\'' +
                    ", timeout=" + timeout +
                    ", retry=" + retry +
                    '}';
        }
    }
}
