/*
 * Creates and shows toasts, always on the application context. Most public entry points are
 * aliases that end in show, which goes through post: a null context or empty text shows nothing, a
 * call on the main thread shows the toast at once and returns it, and a call from any other thread
 * queues the toast on the shared main-thread Handler and returns null. makeToast with an icon and
 * showWithDuration skip post and show the toast directly on the calling thread.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Static toast helpers that can be called from any thread; calls off the main thread are posted
 * to it. The int after the text is a duration when it is Toast.LENGTH_SHORT or LENGTH_LONG and a
 * gravity otherwise (callers pass Gravity.CENTER).
 */
public class ToastUtils2 {
    /**
     * Bound to the main looper once, when the class loads, so a toast posted from any thread runs
     * on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        // Because the toast uses the application context, it holds no activity.
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    /**
     * A toast with an icon left of the text (the text resource when text is empty), placed by
     * gravity and offsets, and shown.
     */
    public static Toast makeToast(Context context, int textRes, int iconRes, String text, int gravity,
                                  int xOffset, int yOffset, int duration) {
        // The resource is used only when text is empty and textRes is nonzero; otherwise text is
        // shown as given, even when it is empty.
        CharSequence msg = TextUtils.isEmpty(text) && textRes != 0 ? context.getString(textRes) : text;
        Toast toast = makeToast(context, msg, duration);
        if (iconRes != 0) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Example: at density 3.0 the padding is 30 pixels, which is 10 converted to pixels
            // and truncated.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.setBackgroundColor(0xCC000000);
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            layout.addView(icon);
            TextView textView = new TextView(context);
            textView.setTextColor(0xFFFFFFFF);
            textView.setPadding(pad, 0, 0, 0);
            textView.setText(msg);
            layout.addView(textView);
            toast.setView(layout);
        }
        // A gravity of 0 keeps the platform's default position and ignores both offsets.
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
        return toast;
    }

    public static Toast makeAndShowToast(Context context, String text) {
        // No thread check and no empty-text check run here, unlike show.
        Toast toast = makeToast(context, text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast makeAndShowToast(Context context, int resId) {
        return makeAndShowToast(context, context.getString(resId));
    }

    /**
     * Shows the text; the toast when called on the main thread, else null (it is shown from the
     * main thread).
     */
    private static Toast post(final Context context, final CharSequence text, final int durationOrGravity) {
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        // Comparing loopers tells whether this is the main thread; a thread without a looper gives
        // null and takes the posted branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return showNow(context, text, durationOrGravity);
        }
        // The Runnable keeps the context and text alive until the main thread runs it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNow(context, text, durationOrGravity);
            }
        });
        // Callers off the main thread get null, so they have no toast to cancel or keep.
        return null;
    }

    private static Toast showNow(Context context, CharSequence text, int durationOrGravity) {
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so any other value is treated as a gravity; for
        // example, Gravity.CENTER gives a short toast centred at offset 0,0.
        boolean isDuration = durationOrGravity == Toast.LENGTH_SHORT || durationOrGravity == Toast.LENGTH_LONG;
        Toast toast = makeToast(context, text, isDuration ? durationOrGravity : Toast.LENGTH_SHORT);
        if (!isDuration) {
            toast.setGravity(durationOrGravity, 0, 0);
        }
        toast.show();
        return toast;
    }

    private static CharSequence text(Context context, int resId) {
        // A zero id gives null, which post then drops as empty text.
        return context == null || resId == 0 ? null : context.getString(resId);
    }

    public static Toast show(Context context, CharSequence text) {
        return post(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, int resId) {
        return post(context, text(context, resId), Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, CharSequence text, int durationOrGravity) {
        return post(context, text, durationOrGravity);
    }

    public static Toast show(Context context, int resId, int durationOrGravity) {
        return post(context, text(context, resId), durationOrGravity);
    }

    public static Toast showToast(Context context, String text) {
        return show(context, text);
    }

    public static Toast showToast(Context context, int resId) {
        return show(context, resId);
    }

    public static Toast showToast(Context context, String text, int durationOrGravity) {
        return show(context, text, durationOrGravity);
    }

    public static Toast showToastRes(Context context, int resId) {
        return show(context, resId);
    }

    public static Toast showToastRes(Context context, int resId, int durationOrGravity) {
        return show(context, resId, durationOrGravity);
    }

    public static Toast showMessage(Context context, String text) {
        return show(context, text);
    }

    public static Toast showMessage(Context context, int resId) {
        return show(context, resId);
    }

    public static Toast showMessage(Context context, String text, int durationOrGravity) {
        return show(context, text, durationOrGravity);
    }

    public static Toast showMessageRes(Context context, int resId) {
        return show(context, resId);
    }

    public static Toast showRes(Context context, int resId) {
        return show(context, resId);
    }

    public static Toast showText(Context context, String text) {
        return show(context, text);
    }

    public static Toast toast(Context context, String text) {
        return show(context, text);
    }

    public static Toast showToastText(Context context, String text) {
        return show(context, text);
    }

    public static Toast showToastText(Context context, String text, int durationOrGravity) {
        return show(context, text, durationOrGravity);
    }

    /**
     * The int goes through the same duration-or-gravity test in showNow, so only LENGTH_SHORT and
     * LENGTH_LONG act as a duration, and a millisecond count such as 3000 is used as a gravity.
     */
    public static Toast showToastTextDuration(Context context, String text, int duration) {
        return show(context, text, duration);
    }

    public static Toast showToastDuration(Context context, String text, int duration) {
        return show(context, text, duration);
    }

    public static Toast showToastWithDuration(Context context, String text, int duration) {
        return show(context, text, duration);
    }

    public static Toast showToastGravity(Context context, String text, int gravity) {
        return show(context, text, gravity);
    }

    public static Toast showToastWithGravity(Context context, String text, int gravity) {
        return show(context, text, gravity);
    }

    public static Toast showWithGravity(Context context, String text, int gravity) {
        return show(context, text, gravity);
    }

    public static Toast showWithDuration(Context context, int resId, int durationMs) {
        // Unlike the aliases, this one takes milliseconds: above 2000 chooses LENGTH_LONG, so 3000
        // is long and 2000 is short. It needs a non-null context and a valid resId.
        Toast toast = makeToast(context, context.getString(resId),
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }
}
