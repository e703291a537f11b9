/*
 * Gates login attempts with the static loggingIn flag and a static list of weakly held
 * UserCallback listeners. login queues the caller's callback, and its return value tells whether
 * this call started a new attempt. It returns false when an attempt is already in progress or the
 * user is already logged in, and true otherwise. The anonymous callback built in login passes a
 * result to every listener that is still reachable. logout posts a ValueHolder(-1) on the EventBus
 * and then calls UserHelper.logout.
 */
package com.zaltatro.common.session;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.modul.mainframe.values.ValueHolder;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginHelper {

    /**
     * Because the references are weak, a listener whose owner has been collected is skipped rather
     * than called.
     */
    private static ArrayList<WeakReference<UserCallback>> listeners = new ArrayList<>();

    public static void logout(Context context) {
        EventBus.getDefault().post(new ValueHolder(-1));
        UserHelper.logout(context);
    }

    public static boolean loggingIn = false;

    public static boolean login(Context context, final UserCallback userCallback) {
        // While a login is in progress, a new caller is only queued and gets false.
        if (loggingIn) {
            if (userCallback != null) {
                WeakReference<UserCallback> ref = new WeakReference<>(userCallback);
                listeners.add(ref);
            }
            return false;
        }

        // An already logged-in user gets false, and the callback is neither stored nor called.
        if (isLoggedIn()) {
            return false;
        }

        loggingIn = true;
        if (userCallback != null) {
            WeakReference<UserCallback> ref = new WeakReference<>(userCallback);
            listeners.add(ref);
        }

        UserCallback userCallbackSafe = new UserCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                loggingIn = false;

                if (listeners.isEmpty()) {
                    return;
                }

                // On success the list is copied and cleared before the copy is iterated, so a
                // listener that calls login again adds to a fresh list without disturbing this
                // loop.
                ArrayList<WeakReference<UserCallback>> callbacks = new ArrayList<>(listeners);
                listeners.clear();
                for (WeakReference<UserCallback> ref : callbacks) {
                    if (ref != null && ref.get() != null) {
                        ref.get().onSuccess(userInfo);
                    }
                }
            }

            @Override
            public void onFailure(int state, String message, String code) {
                loggingIn = false;

                if (listeners.isEmpty()) {
                    return;
                }

                ArrayList<WeakReference<UserCallback>> callbacks = new ArrayList<>(listeners);
                for (WeakReference<UserCallback> ref : callbacks) {
                    if (ref != null && ref.get() != null) {
                        ref.get().onFailure(state, message, code);
                    }
                }
            }

            @Override
            public void onCancel() {
                loggingIn = false;

                if (listeners.isEmpty()) {
                    return;
                }

                ArrayList<WeakReference<UserCallback>> callbacks = new ArrayList<>(listeners);
                for (WeakReference<UserCallback> ref : callbacks) {
                    if (ref != null && ref.get() != null) {
                        ref.get().onCancel();
                    }
                }
            }
        };

        return true;
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    public static boolean isLoggedIn() {
        return LoginSession.isLoggedIn();
    }
}
