/*
 * Builds one-character SpannableStrings that show a drawable through CenteredImageSpan, scaled to
 * a target height given in dp; the resource variant resolves an id and delegates.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.zaltatro.fanxing.modul.mobilelive.span.CenteredImageSpan;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class DrawableSpanHelper {

    public static SpannableString createDrawableSpanFromResource(Context context, int drawableRes, int height) {
        // Ids of zero or below are treated as absent and yield an empty string.
        Drawable drawable = drawableRes > 0 ? context.getResources().getDrawable(drawableRes) : null;
        return createDrawableSpan(context, drawable, height);
    }

    /**
     * 创建用于TextView显示的带Drawable的SpannableString
     *
     * @param drawable drawable
     * @param height   期望显示的高度，单位dp
     */
    public static SpannableString createDrawableSpan(Context context, Drawable drawable, int height) {
        int displayHeight = DeviceUtils.dpToPx(context, height);
        SpannableString spannable;
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // Width keeps the aspect ratio: a drawable that is 40x20 intrinsically, shown at 40 px
            // height, gets 40*40/20 = 80 px width; integer division truncates.
            int displayWidth = intrinsicWidth * displayHeight / intrinsicHeight;
            drawable.setBounds(0, 0, displayWidth, displayHeight);
            // A single placeholder character carries the span, so the image takes that character's
            // place in the text.
            spannable = new SpannableString("1");
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            spannable.setSpan(imageSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable = new SpannableString("");
        }
        return spannable;
    }
}
