/*
 * Thin activity that hands its lifecycle and events to a SearchHost. onCreate builds the host,
 * runs its onCreate and gives it the view R.id.yo. The other lifecycle callbacks and onEvent
 * forward to it, and getHost exposes it for HostProvider lookups. It also hides the keyboard in
 * the same mid-slide band as SVSearchActivity.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;

public class SVSearchNewActivity extends BaseUIActivity implements HostProvider {
    private SearchHost host;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cq);
        DeviceUtils.adjustTitleBarForStatusBar(findView(R.id.k3), this);
        // The host is created before its onCreate and then bound to the content view, so getHost
        // returns null before this runs.
        this.host = new SearchHost(this);
        this.host.onCreate();
        this.host.onViewCreated(findView(R.id.yo));
    }

    @Override
    public Host getHost() {
        return this.host;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback forwards after super, so the host sees the activity already
        // resumed, paused or destroyed.
        this.host.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.host.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.host.onDestroy();
    }

    @Override
    public void onEvent(int event, Bundle bundle) {
        this.host.onEvent(event, bundle);
    }

    @Override
    protected void onSlideScrolled(int position, float offset, int offsetPixels) {
        super.onSlideScrolled(position, offset, offsetPixels);
        float abs = Math.abs(offset);
        if (abs > 0.5f && abs < 0.6f) {
            DeviceUtils.hideSoftInput(this);
        }
    }
}
