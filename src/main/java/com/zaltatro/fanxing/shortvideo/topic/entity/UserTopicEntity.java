package com.zaltatro.fanxing.shortvideo.topic.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * One topic the user created, as the user topic list returns it.
 */
public class UserTopicEntity implements ListenerCallback {
    public String id;
    public String title;
    public String mark;
    public int participants;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserTopicEntity)) {
            return false;
        }
        UserTopicEntity other = (UserTopicEntity) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
