package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;

/**
 * Offers the time lock once, from the main screen: "set" opens the time-lock settings.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;

    public ConfirmDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_time_lock_confirm);
        findViewById(R.id.fx_time_lock_confirm_set).setOnClickListener(this);
        findViewById(R.id.fx_time_lock_confirm_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fx_time_lock_confirm_set) {
            PageNavigator.openTimeLockSettings(activity);
        }
        dismiss();
    }
}
