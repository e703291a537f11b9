/*
 * Shows text through one shared Toast, created lazily from the application context and reused on
 * every call, so each message replaces the text and duration of the previous one. On API level 25
 * only, the static initializer finds the toast's internal mTN object and its mHandler field by
 * reflection. obtainToast then swaps that handler for a SafeHandler, which catches exceptions
 * thrown while toast messages are dispatched.
 */
package com.zaltatro.uilib.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {
    private static Toast toast;
    private static Field tnField;
    private static Field handlerField;

    static {
        // If the lookup fails, the fields stay null; hookHandler then throws inside its own try
        // block, and the toast keeps its original handler.
        if (Build.VERSION.SDK_INT == 25) {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Toast obtainToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT == 25) {
                hookHandler(toast);
            }
        }
        return toast;
    }

    public static void show(Context context, String text) {
        ToastUtils.showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String text, int duration) {
        Toast toast = obtainToast(context);
        toast.setDuration(duration);
        toast.setText(text);
        toast.show();
    }

    private static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler oldHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafeHandler(oldHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {
        private Handler target;

        SafeHandler(Handler target) {
            this.target = target;
        }

        /**
         * super.dispatchMessage calls the overridden handleMessage, which forwards to the original
         * handler. Ordinary messages therefore behave as before, while exceptions are printed
         * instead of propagating.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
