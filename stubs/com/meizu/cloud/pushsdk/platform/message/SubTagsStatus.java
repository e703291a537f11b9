/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves. There is no
 * Meizu push service here: nothing is registered, no push id exists and no message is delivered.
 */
package com.meizu.cloud.pushsdk.platform.message;

import java.util.List;

public class SubTagsStatus {
    public String code;
    protected String pushId;
    protected List<Tag> tagList;

    public String getPushId() {
        return pushId;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    @Override
    public String toString() {
        return "code=" + code + ", pushId=" + pushId + ", tags=" + tagList;
    }

    public static class Tag {
        protected String tagName;

        public String getTagName() {
            return tagName;
        }
    }
}
