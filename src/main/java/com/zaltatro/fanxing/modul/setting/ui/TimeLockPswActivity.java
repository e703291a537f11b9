package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.GestureDrawline;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

/**
 * The time-lock pattern password. "page_type" PAGE_SET records a new pattern (drawn twice);
 * PAGE_VERIFY checks the stored one. Either ends with RESULT_OK on success.
 */
public class TimeLockPswActivity extends BaseActivity implements GestureDrawline.OnPatternListener {

    public static final int PAGE_SET = 0;
    public static final int PAGE_VERIFY = 1;

    /** A pattern joins at least this many nodes. */
    private static final int MIN_NODES = 4;

    private int pageType;
    private FrameLayout patternContainer;
    private TextView hintView;
    private String firstPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_time_lock_psw);
        bindClick(R.id.fx_time_lock_psw_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pageType = getIntent().getIntExtra("page_type", PAGE_SET);
        patternContainer = (FrameLayout) findView(R.id.fx_time_lock_pattern);
        hintView = (TextView) findView(R.id.fx_time_lock_psw_hint);
        showPattern(pageType == PAGE_VERIFY ? R.string.fx_time_lock_psw_verify : R.string.fx_time_lock_psw_set);
    }

    private void showPattern(int hint) {
        hintView.setText(hint);
        String stored = (String) PrefsUtils.get(this, "time_lock_psw", "");
        int size = getResources().getDimensionPixelSize(R.dimen.fx_time_lock_pattern_size);
        patternContainer.removeAllViews();
        patternContainer.addView(new GestureDrawline(this, size, pageType == PAGE_VERIFY, stored, this));
    }

    @Override
    public void onPatternSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onPatternFailure() {
        showPattern(R.string.fx_time_lock_psw_wrong);
    }

    @Override
    public void onPatternRecorded(String path) {
        if (path.length() < MIN_NODES) {
            showPattern(R.string.fx_time_lock_psw_short);
        } else if (firstPath == null) {
            firstPath = path;
            showPattern(R.string.fx_time_lock_psw_again);
        } else if (firstPath.equals(path)) {
            PrefsUtils.put(this, "time_lock_psw", Md5Utils.md5(path));
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            firstPath = null;
            showPattern(R.string.fx_time_lock_psw_mismatch);
        }
    }
}
