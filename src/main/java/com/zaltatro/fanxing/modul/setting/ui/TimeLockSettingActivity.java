package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.modul.setting.TimeLockHelper;

/**
 * Chooses the daily time-lock level. A new lock first records a pattern password; changing or
 * removing an existing lock first asks for that password.
 */
public class TimeLockSettingActivity extends BaseActivity {

    private RadioGroup levelGroup;
    private int pendingLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_time_lock_setting);
        bindClick(R.id.fx_time_lock_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        levelGroup = (RadioGroup) findView(R.id.fx_time_lock_levels);
        int[] levels = TimeLockHelper.getLevels();
        for (int level = 0; level < levels.length; level++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setTag(level);
            button.setText(level == 0 ? getString(R.string.fx_time_lock_off)
                    : getString(R.string.fx_time_lock_minutes, levels[level]));
            levelGroup.addView(button);
        }
        levelGroup.check(levelGroup.getChildAt(TimeLockHelper.getLockLevel()).getId());
        bindClick(R.id.fx_time_lock_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View checked = levelGroup.findViewById(levelGroup.getCheckedRadioButtonId());
                if (checked == null) {
                    return;
                }
                pendingLevel = (Integer) checked.getTag();
                if (TimeLockHelper.getLockLevel() > 0) {
                    PageNavigator.openTimeLockPassword(TimeLockSettingActivity.this, TimeLockPswActivity.PAGE_VERIFY);
                } else if (pendingLevel > 0) {
                    PageNavigator.openTimeLockPassword(TimeLockSettingActivity.this, TimeLockPswActivity.PAGE_SET);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            TimeLockHelper.startTimeLock(pendingLevel);
            finish();
        }
    }
}
