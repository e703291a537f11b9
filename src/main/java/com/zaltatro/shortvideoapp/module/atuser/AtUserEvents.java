/*
 * Event ids of the user mention screen, sent through a Host's onEvent with the user bundle under
 * the given key.
 */
package com.zaltatro.shortvideoapp.module.atuser;

/**
 * Host event ids of the user mention screen. A user bundle travels under "extra_key_object".
 */
public interface AtUserEvents {
    int EVENT_FOLLOW_ADDED = 1001;
    int EVENT_FOLLOW_REMOVED = 1002;
    int EVENT_ENABLE = 1003;
    int EVENT_DISABLE = 1004;
}
