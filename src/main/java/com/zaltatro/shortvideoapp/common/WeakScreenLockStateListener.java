/*
 * Passes screen on, screen off and user-present broadcasts to a ScreenLockCallback. The receiver
 * holds the callback through a weak reference. register and unregister must be called with
 * matching contexts, and the registered flag makes repeat calls do nothing.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

/**
 * Tells a player when the screen goes off, comes on, or is unlocked, holding it only weakly so a
 * forgotten registration does not keep it alive.
 */
public class WeakScreenLockStateListener {

    public interface ScreenLockCallback {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final WeakReference<ScreenLockCallback> callbackRef;
    /**
     * Guards both calls: registerReceiver is not repeated, and unregisterReceiver is never called
     * for a receiver that is not registered, which Android rejects with an exception.
     */
    private boolean registered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the callback is collected, broadcasts are dropped, but the receiver stays
            // registered until unregister.
            ScreenLockCallback callback = callbackRef.get();
            if (callback == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                callback.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                callback.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                callback.onUserPresent();
            }
        }
    };

    public WeakScreenLockStateListener(Activity activity, ScreenLockCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public void register(Context context) {
        // A null context or a second register does nothing.
        if (context == null || registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Android delivers screen on and off broadcasts only to receivers registered at runtime
        // like this one, not to ones declared in the manifest.
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister(Context context) {
        // Must use the same context as register, or Android rejects the unregister.
        if (context == null || !registered) {
            return;
        }
        context.unregisterReceiver(receiver);
        registered = false;
    }
}
