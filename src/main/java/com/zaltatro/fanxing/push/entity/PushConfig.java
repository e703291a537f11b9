/*
 * Holds two push settings as public strings, with toString quoting each value for logging.
 */
package com.zaltatro.fanxing.push.entity;

import com.zaltatro.shortvideo.common.model.entity.BaseEntity;

public class PushConfig implements BaseEntity {

    public String pushType;
    public String keepType;

    @Override
    public String toString() {
        return "PushConfig{" +
                "pushType='" + pushType + '\'' +
                ", keepType='" + keepType + '\'' +
                '}';
    }
}
