/*
 * Shows a full-view error overlay when the player reports an error, and lets a tap restart
 * playback. The overlay starts hidden and becomes visible in onError, along with a toast whose
 * message depends on network availability. A touch then either repeats the offline toast, or asks
 * videoPlayer to retry and start before hiding the overlay.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.videoview2.player.VideoPlayer;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

/**
 * 通用间接提示失败的插件
 */
public class CommonErrorControllerView extends BaseVideoControllerView {

	private static final String TAG = CommonErrorControllerView.class.getSimpleName();

	public CommonErrorControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonErrorControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout and returns this view, so the touch
		// listener covers the whole overlay.
		View error = mInflater.inflate(R.layout.lr, this);
		error.setOnTouchListener(touchListener);
		// Hidden until onError makes it visible.
		setVisibility(View.GONE);
	}
	
	private boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable(context);
	}
	
	private void showErrorToast(){
		ToastUtils2.showToastRes(context, !isNetworkAvailable() ? R.string.t2 : R.string.wp);
	}

	@Override
	public boolean onError(VideoPlayer videoView, int what, int extra) {
		setVisibility(View.VISIBLE);
		showErrorToast();
		// Returns true, though the shown player ignores the value.
		return true;
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "==== mTouchListener ===");
            // Acts on the down event only and consumes it. While offline the overlay stays visible
            // for another tap. Calling start() after retry() records the wish to play, so the
            // player starts once it is re-prepared.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if (!isNetworkAvailable()) {
                	ToastUtils.showToastRes(context, R.string.t2);
                    return true;
                }
                videoPlayer.retry();
                videoPlayer.start();
                setVisibility(View.GONE);
                return true;
            }
            return false;
		}
	};
}
