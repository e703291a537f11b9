/*
 * A horizontal row inflated from a layout resource in which two text links each open a fixed web
 * page through PageNavigator.openBrowser, with this view as the single click listener for both.
 * setTextSize applies one size to the two links and to two further text views of the same layout.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;

public class FxLoginCopyrightLayout extends LinearLayout implements View.OnClickListener {

    private TextView protocolLink;
    private TextView privacyLink;

    public FxLoginCopyrightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors must run initView, since onClick and setTextSize rely on the link
        // fields and listeners it sets.
        initView(context);

    }

    public FxLoginCopyrightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.l5, this);
        protocolLink = (TextView) this.findViewById(R.id.agf);
        privacyLink = (TextView) this.findViewById(R.id.agh);

        protocolLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);

    }

    @Override
    public void setOrientation(int orientation) {
        // The argument is ignored, so whatever orientation is requested the row stays horizontal.
        super.setOrientation(HORIZONTAL);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by view id; a click on any other view is ignored.
        if (id == R.id.agf) {
            PageNavigator.openBrowser(getContext(), "http://m.app.example/staticPub/mobile/FXAPP_Protocol/views/index.html?type=0 ",false
            );

        } else if (id == R.id.agh) {
            PageNavigator.openBrowser(getContext(), "http://m.app.example/staticPub/mobile/FXAPP_Protocol/views/index.html?type=3",false
            );

        }
    }

    public void setTextSize(float textSize) {
        privacyLink.setTextSize(textSize);
        protocolLink.setTextSize(textSize);
        ((TextView) findViewById(R.id.agg)).setTextSize(textSize);
        ((TextView) findViewById(R.id.age)).setTextSize(textSize);
    }
}
