/*
 * Text span that swaps the paint's typeface for the Arial one from FontHelper, both while text is
 * measured and while it is drawn.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * 使用FontHelper中的Arial字体显示文字；字体文件不存在时保持原字体。
 */
public class ArialTypefaceSpan extends MetricAffectingSpan {

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Both hooks share this so measured widths match what is drawn; with no application context or
     * no font, the paint keeps its typeface.
     */
    private static void apply(TextPaint paint) {
        Context context = AppManager.getApplication();
        if (context == null) {
            return;
        }
        Typeface typeface = FontHelper.getInstance(context).getArialTypeface();
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
