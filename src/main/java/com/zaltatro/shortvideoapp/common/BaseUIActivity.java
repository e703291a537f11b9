/*
 * Wraps each screen's content in one shared frame. The first setContentView or title-bar getter
 * inflates that frame once. Every setContentView then swaps the content inside its container and
 * installs the frame as the window content. Subclasses also get swipe-to-close control, finish
 * hooks and a key hook.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUILayout;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;

/**
 * Screen with a title bar: the content a subclass sets is placed in a BaseUILayout under a
 * CustomTopBar, shown unless a subclass turns it off (enableTitleBar(false), hideTopBar) or its theme
 * lays it under a translucent status bar, where the screen draws its own top bar.
 */
public abstract class BaseUIActivity extends BaseActivity {
    /**
     * Set after super.onResume and cleared before super.onPause, so anything the base class does
     * while pausing already sees the screen as inactive.
     */
    protected boolean isActive;

    private BaseUILayout uiLayout;
    private FrameLayout contentContainer;
    private CustomTopBar topBar;
    private boolean titleBarEnabled = true;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // ensureLayout runs first so the container exists to supply layout params for the inflate.
        // The inflated root then goes through setContentView(View), which gives it MATCH_PARENT in
        // both directions whatever the layout file says.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, ensureLayout().contentContainer, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureLayout();
        // Clearing first makes each call replace the previous content; super.setContentView
        // installs the same frame again every time.
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
        super.setContentView(uiLayout);
    }

    private BaseUIActivity ensureLayout() {
        if (uiLayout == null) {
            // Inflated with no parent, so the frame's root layout params are dropped;
            // super.setContentView(View) later sizes it to fill the window.
            uiLayout = (BaseUILayout) LayoutInflater.from(this).inflate(R.layout.fx_base_ui, null);
            contentContainer = (FrameLayout) uiLayout.findViewById(R.id.c_);
            topBar = (CustomTopBar) uiLayout.findViewById(R.id.ca);
            // Evaluated once, at build time. A flag already set to false by enableTitleBar stays
            // false, and a translucent status bar forces it off: true with the translucent flag
            // present becomes true & false = false, so the bar is GONE.
            titleBarEnabled &= (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0;
            topBar.setVisibility(titleBarEnabled ? View.VISIBLE : View.GONE);
            // This sets the title as it is at build time; later changes arrive through
            // onTitleChanged.
            topBar.getTitleTextView().setText(getTitle());
            topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        return this;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (topBar != null) {
            topBar.getTitleTextView().setText(title);
        }
    }

    public void enableTitleBar(boolean enabled) {
        // Before the frame is built this only stores the flag for ensureLayout. Afterwards it sets
        // visibility directly, so showing the bar here ignores the translucent-status check.
        titleBarEnabled = enabled;
        if (topBar != null) {
            topBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void initTitleBar(boolean enabled) {
        enableTitleBar(enabled);
    }

    public void showTopBar() {
        enableTitleBar(true);
    }

    public void hideTopBar() {
        enableTitleBar(false);
    }

    public CustomTopBar getTitleBar() {
        // Builds the frame if needed, so the bar can be configured before setContentView; the
        // frame is not on screen until setContentView installs it.
        ensureLayout();
        return topBar;
    }

    public CustomTopBar getTopBar() {
        return getTitleBar();
    }

    public View getContentContainer() {
        ensureLayout();
        return contentContainer;
    }

    /**
     * With overlay the content runs under the title bar, else it starts below it.
     */
    public void setTopBarOverlay(boolean overlay) {
        ensureLayout();
        // The cast requires the container's params to be RelativeLayout params. Overlay drops the
        // BELOW rule tied to the bar's id; otherwise the rule is put back, and setting the params
        // again applies the change.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        if (overlay) {
            lp.removeRule(RelativeLayout.BELOW);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.ca);
        }
        contentContainer.setLayoutParams(lp);
    }

    public void setHomeAsUpVisible(boolean visible) {
        getTitleBar().getHomeAsUpView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTopBarDrawable(int resId) {
        getTitleBar().setBackgroundResource(resId);
    }

    public void setTopBarLeftBackground(int resId) {
        getTitleBar().getTopLeftImage().setBackgroundResource(resId);
    }

    public void setTitleBackEnabled(boolean enabled) {
        setHomeAsUpVisible(enabled);
    }

    public void setTopRightView(View view) {
        LinearLayout right = getTitleBar().getTopRightLayout();
        // Replaces every view in the right area, unlike addTopRightView, which appends.
        right.removeAllViews();
        right.addView(view);
    }

    /** Callers hand over the params of a view inflated without a parent, which are null. */
    public void addTopRightView(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            getTitleBar().getTopRightLayout().addView(view);
        } else {
            getTitleBar().getTopRightLayout().addView(view, params);
        }
    }

    public void addTitleBarRightView(View view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    public void addTopCenterView(View view, ViewGroup.LayoutParams params) {
        LinearLayout center = getTitleBar().getTopCenterLayout();
        // The centre area is made visible and the title text hidden, so the added view takes the
        // title's place; neither change is undone anywhere here.
        center.setVisibility(View.VISIBLE);
        getTitleBar().getTitleTextView().setVisibility(View.GONE);
        center.addView(view, params);
    }

    public void addTitleBarView(View view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    public void addTopBarView(View view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    /**
     * Finds a child of view and sets its click listener.
     */
    public View addTopCenterView(View view, int id, View.OnClickListener listener) {
        // Searches only inside view, not the title bar, and adds nothing; it returns the child or
        // null.
        View child = view.findViewById(id);
        if (child != null) {
            child.setOnClickListener(listener);
        }
        return child;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findChildView(View parent, int id) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) parent.findViewById(id);
    }

    public View findViewWithClick(int id, View.OnClickListener listener) {
        View v = findViewById(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    public Activity getHostActivity() {
        return this;
    }

    /**
     * Swipe-to-close follows isSwipeBackEnabled, which subclasses override.
     */
    @Override
    protected boolean isSlideEnabled() {
        // Subclasses fix the default by overriding isSwipeBackEnabled; setSwipeBackEnabled changes
        // it at run time.
        return isSwipeBackEnabled();
    }

    private boolean swipeBackEnabled = true;

    protected boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    /**
     * Turns swipe-to-close on or off, also on a page already shown.
     */
    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
        // setSlidingEnabled applies the change to the page now, and the field keeps isSlideEnabled
        // answering the same way afterwards.
        setSlidingEnabled(enabled);
    }

    @Override
    public void finish() {
        // Hook order: beforeFinish runs while the activity is not yet finishing, then finish, then
        // applyExitTransition, which is the point where a transition for leaving the screen can be
        // set.
        beforeFinish();
        super.finish();
        applyExitTransition();
    }

    protected void beforeFinish() {
    }

    protected void applyExitTransition() {
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The key goes to handleKeyDown, whose default false leaves it unhandled.
        return handleKeyDown(keyCode, event);
    }

    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
