/*
 * Shows the about screen: the app version in two text views, plus the channel id and from-type as
 * one "channel:from" string. Four rows open the same protocol web page with different type values,
 * and a fifth row starts an update check. A long press on the logo flips a stored debug preference
 * and then kills the app's process.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.modul.me.helper.UpdateHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

public class SettingAboutActivity extends BaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpVisible(true);
        setContentView(R.layout.hv);

        View logoView = findViewById(R.id.sk);
        // Long press toggles the debug flag and restarts the process
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The default of false makes the first long press store true, and each later press
                // flips the stored value; the cast expects a Boolean under this key.
                Boolean debugEnabled = (Boolean) PrefsUtils.get(SettingAboutActivity.this,
                        "DEBUG_INSTANCE", false);
                PrefsUtils.put(SettingAboutActivity.this, "DEBUG_INSTANCE", !debugEnabled);
                // The kill is delayed 500 ms after the preference write is issued, and the flipped
                // value takes effect only in a freshly started process.
                getContentContainer().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 500L);
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click when the finger is lifted.
                return false;
            }
        });

        TextView versionTextView = (TextView) findView(R.id.a33);
        TextView copyrightTextView = (TextView) findView(R.id.a35);
        TextView sdkVersionTextView = (TextView) findView(R.id.aj7);
        // The same formatted version string is written to both versionTextView and
        // sdkVersionTextView.
        String versionText = getString(R.string.p5, DeviceUtils.getVersionName(this));
        versionTextView.setText(versionText);
        sdkVersionTextView.setText(versionText);

        int channelId = AppManager.getDelegateChannelId();
        int fromType = AppManager.getFromType();
        // For example, channel 12 and from-type 3 display as "12:3".
        copyrightTextView.setText(channelId + ":" + fromType);

        bindClick(R.id.ait, this);
        bindClick(R.id.aiu, this);
        bindClick(R.id.aiv, this);
        bindClick(R.id.aiw, this);
        bindClick(R.id.ais, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ait) {
            // The four protocol rows differ only in the type value of the page they open; false is
            // passed unchanged to every openBrowser call.
            PageNavigator.openBrowser(this,
                    "http://web.example/protocol/views/index.html?type=1 ",
                    false);
        } else if (viewId == R.id.aiu) {
            PageNavigator.openBrowser(this,
                    "http://web.example/protocol/views/index.html?type=3",
                    false);
        } else if (viewId == R.id.aiv) {
            PageNavigator.openBrowser(this,
                    "http://web.example/protocol/views/index.html?type=2",
                    false);
        } else if (viewId == R.id.aiw) {
            PageNavigator.openBrowser(this,
                    "http://web.example/protocol/views/index.html?type=0 ",
                    false);
        } else if (viewId == R.id.ais) {
            // Both boolean flags are passed as true to UpdateHelper.checkUpdate.
            UpdateHelper.checkUpdate(this, true, true);
        }
    }
}
