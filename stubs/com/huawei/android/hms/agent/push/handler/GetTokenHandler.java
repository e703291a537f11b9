/*
 * Stand-in for the Huawei push agent (com.huawei.android.hms.agent / com.huawei.hms), which no
 * registry serves. There are no HMS services here: init fails, and connect and every token request
 * answer with a "not available" result code; no token or message is ever delivered.
 */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
