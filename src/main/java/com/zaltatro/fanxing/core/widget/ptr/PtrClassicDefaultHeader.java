/*
 * A TextView header that follows the pull-to-refresh callbacks, changing its text as the pull
 * moves from pull, to release, to refreshing, to complete. When a refresh completes it stores the
 * current time in shared preferences under lastUpdateTimeKey, if a key has been set.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

/**
 * Text header: asks to pull, to release, then tells that it is refreshing; the time of the last
 * finished refresh is kept under a key, as in DkAnimationPtrUIHandler.
 */
public class PtrClassicDefaultHeader extends TextView implements PtrUIHandler {
    private String lastUpdateTimeKey;

    public PtrClassicDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 16 dp of vertical padding converted to pixels by screen density, which gives 48 px at
        // density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText(R.string.fx_ptr_pull_down);
    }

    public void setLastUpdateTimeKey(String key) {
        // An empty key is ignored, so any earlier key stays in place.
        if (!TextUtils.isEmpty(key)) {
            lastUpdateTimeKey = key;
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        // The object's class name becomes the key, so all instances of one class share one stored
        // time.
        setLastUpdateTimeKey(object.getClass().getName());
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText(R.string.fx_ptr_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setText(R.string.fx_ptr_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText(R.string.fx_ptr_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText(R.string.fx_ptr_complete);
        if (!TextUtils.isEmpty(lastUpdateTimeKey)) {
            getContext().getSharedPreferences("cube_ptr_classic_last_update", 0).edit()
                    .putLong(lastUpdateTimeKey, System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // The text changes only while the user is dragging in the prepare state, and the release
        // text shows once the indicator is past the refresh offset.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            setText(indicator.isOverOffsetToRefresh() ? R.string.fx_ptr_release : R.string.fx_ptr_pull_down);
        }
    }
}
