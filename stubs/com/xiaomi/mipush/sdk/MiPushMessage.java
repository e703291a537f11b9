/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. There is no
 * Xiaomi push service here: nothing is registered and no message or register result is delivered.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A message as the Xiaomi service would deliver it; none arrives here.
 */
public class MiPushMessage implements Serializable {
    protected String messageId;
    protected String content;
    protected String description;
    protected String title;
    protected int notifyId;
    protected int passThrough;
    protected Map<String, String> extra = new HashMap<String, String>();

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "messageId=" + messageId + ", title=" + title + ", content=" + content;
    }
}
