/*
 * RelativeLayout that, under a translucent status bar, paints its own status-bar strip instead of
 * padding its top. After inflation it keeps the content frame and the top bar found by id. When
 * fitsSystemWindows and translucent status are both on, fitSystemWindows adds a coloured view as
 * tall as the top inset and places the top bar below it. It then passes the remaining insets, with
 * a zero top, to the superclass.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;

public class BaseUILayout extends RelativeLayout {

    private FrameLayout contentLayout;

    private CustomTopBar topBar;

    private int statusBarColor;

    private boolean translucentStatus;

    /**
     * Set in onFinishInflate; fitSystemWindows leaves insets to the superclass until then, because
     * topBar has not yet been looked up.
     */
    private boolean inflated;

    public BaseUILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUILayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.inflated = true;

        this.contentLayout = (FrameLayout) findViewById(R.id.c_);
        this.topBar = (CustomTopBar) findViewById(R.id.ca);
    }

    public void setWindowTranslucentStatus(boolean translucentStatus) {
        this.translucentStatus = translucentStatus;
    }

    /**
     * Takes a color resource id and stores the resolved color; 0, the value when this is never
     * called, makes the strip opaque black.
     */
    public void setStatusBarColor(int resId) {
        statusBarColor = getResources().getColor(resId);
    }

    private boolean fitsWindowsEnabled;

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
        fitsWindowsEnabled = fitSystemWindows;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // All four conditions must hold; otherwise the insets go to RelativeLayout unchanged. For
        // example, a top inset of 63 px adds a 63 px strip, and the superclass then sees (left, 0,
        // right, bottom).
        if (inflated && insets != null && fitsWindowsEnabled && translucentStatus) {
            View statusBg = findViewById(R.id.a8c);
            if (statusBg == null) {
                if (insets.top > 0) {
                    statusBg = new View(getContext());
                    statusBg.setId(R.id.a8c);
                    statusBg.setBackgroundColor(statusBarColor == 0 ? 0xff000000 : statusBarColor);
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, insets.top);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    addView(statusBg, lp);

                    lp = (LayoutParams) topBar.getLayoutParams();
                    lp.addRule(RelativeLayout.BELOW, R.id.a8c);
                    topBar.setLayoutParams(lp);
                }
            } else {
                // An existing strip is kept while the top inset is positive and removed once it
                // drops to zero.
                if (insets.top > 0) {
                } else {
                    removeView(statusBg);
                }
            }
            super.fitSystemWindows(new Rect(insets.left, 0, insets.right, insets.bottom));
            // Returning true marks the insets as consumed by this layout.
            return true;
        }
        return super.fitSystemWindows(insets);
    }

}
