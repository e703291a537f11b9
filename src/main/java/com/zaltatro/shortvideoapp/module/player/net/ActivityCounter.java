/*
 * Tells whether at least limit live instances of a given Activity class are open. It walks
 * AppManager's weak references and counts each activity that is still reachable, not finishing and
 * has exactly that class name, and returns as soon as the count reaches limit.
 */
package com.zaltatro.shortvideoapp.module.player.net;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityCounter {

    public static boolean hasActivityInstances(Class clazz, int limit) {
        // A limit of zero or less returns false, even when matching activities exist.
        if (limit <= 0) {
            return false;
        }
        int count = 0;
        List<WeakReference<Activity>> activityRefs = AppManager.getActivityRefs();
        for (WeakReference<Activity> activityRef : activityRefs) {
            if (activityRef == null) {
                continue;
            }
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            // Names are compared exactly, so a subclass of clazz does not count.
            if (!TextUtils.equals(activity.getClass().getName(), clazz.getName())) {
                continue;
            }
            // Pre-increment: with limit 2, the second match makes count 2 and returns true without
            // scanning the rest.
            if (++count >= limit) {
                return true;
            }
        }
        return false;
    }
}
