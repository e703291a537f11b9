/*
 * Title-bar view that inflates its own layout into itself in the constructor and sets its
 * background from a theme attribute. When inflation finishes it caches the home-as-up view, the
 * title, the left image, the right and centre containers, and the more and menu views by id, and
 * exposes them through getters so screens can fill them in. skinEnabled is only stored here.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

public class CustomTopBar extends RelativeLayout {

    private View homeAsUpView;

    private TextView titleView;

    private LinearLayout topRightLayout;
    private LinearLayout topCenterLayout;
    private ImageView topLeftImage;
    private ImageView actionMoreView;
    private ImageView actionMenuView;
    private View titleBar;

    protected boolean skinEnabled = true;
    public static final int[] styleableAttrs = {R.attr.h_, R.attr.i};

    public CustomTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Children come from R.layout.aj merged into this view, so the ids looked up in
        // onFinishInflate belong to that layout.
        inflate(context, R.layout.aj, this);
        applyStyle(context);
    }

    public CustomTopBar(Context context) {
        // Both shorter constructors chain to the three-argument one, so every instance inflates
        // the layout and applies the style.
        this(context, null);
    }

    public CustomTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // The fields are assigned only here, so every getter returns null until this has run.
        super.onFinishInflate();
        this.homeAsUpView = findViewById(R.id.dy);
        this.titleView = (TextView) findViewById(R.id.e0);
        this.topRightLayout = (LinearLayout) findViewById(R.id.e1);
        this.topCenterLayout = (LinearLayout) findViewById(R.id.dz);
        this.topLeftImage = (ImageView) findViewById(R.id.ach);
        this.actionMoreView = (ImageView) findViewById(R.id.aci);
        this.actionMenuView = (ImageView) findViewById(R.id.acj);

        titleBar = findViewById(R.id.a91);
        // The title bar is optional in the layout; when it is present, its background is replaced
        // with a fixed color resource.
        if (titleBar != null) {
            titleBar.setBackgroundResource(R.color.h8);
        }
    }

    private void applyStyle(Context context) {
        TypedArray a = context.obtainStyledAttributes(styleableAttrs);
        // Index 1 is the second entry of styleableAttrs, and R.drawable.a42 is used if the theme
        // leaves it unset. The TypedArray is recycled straight after.
        this.setBackgroundResource(a.getResourceId(1, R.drawable.a42));
        a.recycle();
    }

    public View getHomeAsUpView() {
        return this.homeAsUpView;
    }

    public TextView getTitleTextView() {
        return this.titleView;
    }

    public LinearLayout getTopRightLayout() {
        return this.topRightLayout;
    }

    public LinearLayout getTopCenterLayout() {
        return this.topCenterLayout;
    }

    public ImageView getTopLeftImage() {
        return this.topLeftImage;
    }

    public ImageView getActionMore() {
        return this.actionMoreView;
    }

    public ImageView getActionMenu() {
        return this.actionMenuView;
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void setSkinEnable(boolean enabled) {
        this.skinEnabled = enabled;
    }
}
