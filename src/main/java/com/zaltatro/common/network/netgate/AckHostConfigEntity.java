/*
 * Builds a host config from JSON through the parent class and rejects entries that have no host.
 */
package com.zaltatro.common.network.netgate;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;

/**
 * The host list cached for one host key, read from its JSON form.
 */
public class AckHostConfigEntity extends DnsHostConfig {

    private AckHostConfigEntity(String json) {
        super(json);
    }

    /**
     * Null when the JSON holds no host key.
     */
    public static AckHostConfigEntity fromJson(String json) {
        // The constructor is private, so all construction goes through here; a null or empty host
        // gives null.
        AckHostConfigEntity entity = new AckHostConfigEntity(json);
        return TextUtils.isEmpty(entity.host) ? null : entity;
    }
}
