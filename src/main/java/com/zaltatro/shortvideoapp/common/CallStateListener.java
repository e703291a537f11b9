/*
 * Registers a PhoneStateListener with the system TelephonyManager between startListening and
 * stopListening, and turns call states into two callbacks: idle, or anything else.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Tells a player when a phone call starts (ringing or talking) and when it ends, so it can pause
 * and resume.
 */
public class CallStateListener {

    public interface CallStateCallback {
        void onCallActive();

        void onCallIdle();
    }

    /**
     * May be null, in which case both startListening and stopListening do nothing.
     */
    private final TelephonyManager telephonyManager;
    private final CallStateCallback stateCallback;
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // A null callback turns every state change into a no-op.
            if (stateCallback == null) {
                return;
            }
            // Ringing and off-hook both count as active. Each reported change calls back again, so
            // a ring followed by answering gives two onCallActive calls.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                stateCallback.onCallIdle();
            } else {
                stateCallback.onCallActive();
            }
        }
    };

    public CallStateListener(Activity activity, CallStateCallback callback) {
        this.telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        this.stateCallback = callback;
    }

    public void startListening() {
        if (telephonyManager != null) {
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                // Without the permission needed to read call state, listen throws
                // SecurityException. It is only logged here, and calls then go unreported.
                e.printStackTrace();
            }
        }
    }

    public void stopListening() {
        if (telephonyManager != null) {
            // LISTEN_NONE removes this listener, so no callback arrives after stopListening.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
