/*
 * Plain holder for one Ack configuration entry: key, value, type, status, timestamp and retry
 * counts.
 */
package com.zaltatro.fanxing.core.ack.entity;

/**
 * Ack配置实体
 */
public class AckConfig {
    public String key;
    public String value;
    public int type;
    public int status;
    public long timestamp;
    public int retryCount;
    public int maxRetry;
}
