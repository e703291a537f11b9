/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves. There is no
 * Meizu push service here: nothing is registered, no push id exists and no message is delivered.
 */
package com.meizu.cloud.pushsdk.handler;

/**
 * A notification as the Meizu service would deliver it; none arrives here.
 */
public class MzPushMessage {
    protected String title;
    protected String content;
    protected String selfDefineContentString;
    protected String taskId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    public String getTaskId() {
        return taskId;
    }
}
