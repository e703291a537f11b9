/*
 * Plain public fields filled from the answer; ConfigCipher.decode turns profile from Base64 into
 * bytes.
 */
package com.zaltatro.common.entity;

/**
 * One page of the remote config: the encoded profile, the cursor for the next request and whether
 * another page follows.
 */
public class ConfigResponse {
    public String profile;
    public int cursor_id;
    public boolean need_next_time;
}
