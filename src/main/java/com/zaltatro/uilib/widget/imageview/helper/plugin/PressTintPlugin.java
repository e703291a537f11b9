/*
 * Tints an ImageView's drawable with one PorterDuff SRC_ATOP color filter, switching to a press
 * color while the view is pressed, focused or selected. applyAttributes must run first, because it
 * is the only place imageView and the filters are set. onDraw applies the filter once for each new
 * drawable instance. onAttach reapplies it when the state may have changed, but only if a press
 * color was given.
 */
package com.zaltatro.uilib.widget.imageview.helper.plugin;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.imageview.helper.base.DefaultImageViewDrawable;

/**
 * 点击效果设置,按下、获得焦点或选中时使用点击颜色
 * 点击颜色属性,默认使用maskColor
 */
public class PressTintPlugin extends DefaultImageViewDrawable {
    private ImageView imageView;
    /**
     * Stays null unless kgui_press_color is set, and every state check falls back to normalFilter
     * in that case.
     */
    private PorterDuffColorFilter pressFilter;
    private PorterDuffColorFilter normalFilter;
    private boolean filterApplied;
    private Drawable lastDrawable;
    private boolean tintEnabled = true;

    @Override
    public void applyAttributes(ImageView view, TypedArray a) {
        this.imageView = view;
        // 获取 maskColor
        int _maskColor = a.getColor(R.styleable.KGBaseImageView_kgui_mask_color, 0);
        // 获取 pressColor（设置了才生效）
        if (a.hasValue(R.styleable.KGBaseImageView_kgui_press_color)) {
            int pressColor = a.getColor(R.styleable.KGBaseImageView_kgui_press_color, _maskColor);
            pressFilter = new PorterDuffColorFilter(resolveColor(pressColor), PorterDuff.Mode.SRC_ATOP);
        }
        // Always built: if kgui_mask_color is missing the color is 0, and SRC_ATOP with a fully
        // transparent source leaves the drawable's pixels unchanged.
        normalFilter = new PorterDuffColorFilter(resolveColor(_maskColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setView(@Nullable ImageView view) {
        super.setView(view);
    }

    @Override
    public ColorFilter resolveColorFilter(@Nullable ColorFilter colorFilter) {
        return isActive() && pressFilter != null ? pressFilter : normalFilter;
    }

    @Override
    public void onAttach() {
        if (pressFilter != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                ColorFilter finalFilter = isActive() ? pressFilter : normalFilter;
                // Without a press color, both states would use the same filter, so the guard above
                // skips this work.
                drawable.mutate().setColorFilter(finalFilter);
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        Drawable d = imageView.getDrawable();
        // 检测drawable是否发生变化
        if (d != lastDrawable) {
            filterApplied = false;
        }
        // 当需要应用滤镜但尚未应用时
        if (d != null && !filterApplied) {
            filterApplied = true;
            // mutate()使修改不影响共享同一状态的其他Drawable
            Drawable currentDrawable = d.mutate();
            ColorFilter targetFilter = (isActive() && pressFilter != null)
                    ? pressFilter
                    : normalFilter;
            currentDrawable.setColorFilter(targetFilter);
        }
        lastDrawable = d;
    }

    // 按下、获得焦点或选中时视为激活状态
    private boolean isActive() {
        return imageView.isPressed() || imageView.isFocused() || imageView.isSelected();
    }

    private int resolveColor(int color) {
        return color;
    }

}
