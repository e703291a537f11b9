/*
 * Vertical LinearLayout that acts only when its fitsSystemWindows flag and the translucent-status
 * flag are both on. It then paints a coloured strip as tall as the top inset, as its first child,
 * instead of padding for that inset. The strip is added once and removed when the top inset falls
 * to zero. Otherwise inset handling is left to LinearLayout.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.coolchild.R;

/**
 * 全透明状态栏监听布局
 */
public class TranslucentStatusLayout extends LinearLayout {

    /** 开启透明状态栏 */
    private boolean windowTranslucent;
    private int statusBarColor;
    private boolean fitsSystemWindowsEnabled;

    public TranslucentStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setWindowTranslucentStatus(boolean transparent) {
        windowTranslucent = transparent;
    }

    public void setStatusBarColor(int res) {
        // Takes a colour resource id, not a colour value; until this is called statusBarColor
        // stays 0, which fitSystemWindows turns into black.
        statusBarColor = getResources().getColor(res);
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
        // Recorded because the override below needs to know whether fitting is enabled.
        this.fitsSystemWindowsEnabled = fitSystemWindows;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (insets != null && fitsSystemWindowsEnabled && windowTranslucent) {
            // Finds a strip added by an earlier pass, so repeated inset dispatches add it only
            // once.
            View view = findViewById(R.id.a8c);
            if (view == null) {
                if (insets.top > 0) {
                    View colorView = new View(getContext());
                    colorView.setId(R.id.a8c);
                    colorView.setBackgroundColor(statusBarColor == 0 ? Color.BLACK : statusBarColor);
                    // Index 0 places the strip above every other child, at the height of the top
                    // inset; a 72 px inset gives a 72 px strip.
                    addView(colorView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, insets.top));
                }
            } else if (insets.top <= 0) {
                removeView(view);
            }
            // The top inset is zeroed before it is passed on, so the strip takes the place of top
            // padding; returning true marks the insets as consumed.
            super.fitSystemWindows(new Rect(insets.left, 0, insets.right, insets.bottom));
            return true;
        }

        return super.fitSystemWindows(insets);
    }

}
