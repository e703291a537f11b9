package com.zaltatro.cx.common.pushmessage.entity;

import java.io.Serializable;

/**
 * A vendor push message as handed to the app in the KUGOU_CX_PUSH_EXTRA_EXTRA extra: type 2
 * arrived, 3 pass-through, 4 notification clicked; notified tells a notification the user acted on.
 */
public class PushMessage implements Serializable {
    private final int messageType;
    private final boolean notified;
    private final String platform;
    private String messageId;
    private String title;
    private String description;
    private String content;

    public PushMessage(int messageType, boolean notified, String platform) {
        this.messageType = messageType;
        this.notified = notified;
        this.platform = platform;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isNotified() {
        return notified;
    }

    public String getPlatform() {
        return platform;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
