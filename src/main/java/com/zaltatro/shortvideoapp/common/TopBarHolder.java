/*
 * Thin wrapper over a CustomTopBar that lets a fragment set the title, colours, background, left
 * icon, right-side views and back click, each call working directly on the bar's child views.
 */
package com.zaltatro.shortvideoapp.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;

/**
 * The title bar of the screen hosting a fragment, as the fragment may set it up: title, colours,
 * back icon and click, and views on the right.
 */
public class TopBarHolder {

    public interface TopBarClickListener {
        void onClick(View v);
    }

    private final CustomTopBar topBar;

    public TopBarHolder(CustomTopBar topBar) {
        this.topBar = topBar;
    }

    public CustomTopBar getTopBar() {
        return topBar;
    }

    public void setTitle(String title) {
        topBar.getTitleTextView().setText(title);
    }

    public void setTitleColor(int colorRes) {
        // colorRes is a colour resource id, resolved through the bar's own resources.
        topBar.getTitleTextView().setTextColor(topBar.getResources().getColor(colorRes));
    }

    public void setTopBarBackground(int resId) {
        topBar.setBackgroundResource(resId);
    }

    public void setLeftIcon(int resId) {
        topBar.getTopLeftImage().setImageResource(resId);
    }

    public void addRightView(TextView view) {
        // Each added view takes its own width and the full height of the right area, after any
        // views already there.
        topBar.getTopRightLayout().addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The back (home as up) button calls the listener instead of closing the screen.
     */
    public void setClickListener(final TopBarClickListener listener) {
        // A null listener removes the click handler; otherwise each click is passed on with the
        // clicked view.
        topBar.getHomeAsUpView().setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
