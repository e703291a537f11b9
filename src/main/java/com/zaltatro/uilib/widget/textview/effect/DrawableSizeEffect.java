/*
 * Reads a width and height for each of the four compound drawables from attributes, resizes each
 * drawable to those bounds, and sets them back on the view. A value of -1 marks a dimension as
 * absent.
 */
package com.zaltatro.uilib.widget.textview.effect;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

public class DrawableSizeEffect<T extends TextView> extends BaseDecorator<T> {

    private final int noValue = -1;
    private float leftDrawableHeight = noValue;
    private float leftDrawableWidth = noValue;

    private float rightDrawableHeight = noValue;
    private float rightDrawableWidth = noValue;

    private float topDrawableHeight = noValue;
    private float topDrawableWidth = noValue;

    private float bottomDrawableHeight = noValue;
    private float bottomDrawableWidth = noValue;

    @Override
    public void applyAttributes(T view, TypedArray attr) {
        super.applyAttributes(view, attr);
        // With null attributes every size stays -1 and the drawables are not touched.
        if (attr != null) {
            leftDrawableHeight = attr.getDimension(R.styleable.KGUITextView_kgui_textview_leftdrawable_height, noValue);
            leftDrawableWidth = attr.getDimension(R.styleable.KGUITextView_kgui_textview_leftdrawable_width, noValue);

            rightDrawableHeight = attr.getDimension(R.styleable.KGUITextView_kgui_textview_rightdrawable_height, noValue);
            rightDrawableWidth = attr.getDimension(R.styleable.KGUITextView_kgui_textview_rightdrawable_width, noValue);

            topDrawableHeight = attr.getDimension(R.styleable.KGUITextView_kgui_textview_topdrawable_height, noValue);
            topDrawableWidth = attr.getDimension(R.styleable.KGUITextView_kgui_textview_topdrawable_width, noValue);

            bottomDrawableHeight = attr.getDimension(R.styleable.KGUITextView_kgui_textview_bottomdrawable_height, noValue);
            bottomDrawableWidth = attr.getDimension(R.styleable.KGUITextView_kgui_textview_bottomdrawable_width, noValue);

            // getCompoundDrawables returns left, top, right, bottom, so the running index matches
            // the cases in setDrawableBounds.
            Drawable[] drawables = this.view.getCompoundDrawables();
            int i = 0;
            for (Drawable drawable : drawables) {
                setDrawableBounds(drawable, i++);
            }
            // setCompoundDrawables uses each drawable's current bounds, so the sizes set above
            // take effect.
            this.view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * 按顺序重新画下Drawable边框
     */
    private void setDrawableBounds(Drawable drawable, int index) {
        // Empty drawable slots are skipped.
        if (drawable == null) return;
        float height = noValue;
        float width = noValue;
        switch (index) {
            case 0:
                height = leftDrawableHeight;
                width = leftDrawableWidth;
                break;
            case 1:
                height = topDrawableHeight;
                width = topDrawableWidth;
                break;
            case 2:
                height = rightDrawableHeight;
                width = rightDrawableWidth;
                break;
            case 3:
                height = bottomDrawableHeight;
                width = bottomDrawableWidth;
                break;
            default:
                break;
        }
        // Both sizes are required: a width of 24 with no height leaves that drawable's bounds as
        // they were.
        if (width != noValue && height != noValue) {
            // Sizes are truncated to whole pixels, so 23.7 becomes 23.
            drawable.setBounds(0, 0, (int) (width), (int) (height));
        }
    }
}
