/*
 * Shows a cached splash image passed in as KEY_SPLASH_INFO, with a countdown skip ring, then
 * closes and posts a SplashFinishEvent on EventBus. Without that extra it finishes at once. With
 * it, a 1 s timeout closes the screen if the image never shows. When the file decodes, the image
 * is shown and a fresh 3 s timeout starts. Tapping the image or the skip ring finishes early,
 * subject to ActionThrottle. finishSplash is the shared exit for the timeout, image taps and skip,
 * and the back key is swallowed while the image is on screen.
 */
package com.zaltatro.fanxing.splash.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.mainframe.entity.SplashFinishEvent;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 启动页 图片样式
 */
public class SplashShowActivity extends BaseUIActivity {

    private Fx3SplashView splashView;
    private SvSplashImageEntity splashInfo;
    private Handler handler;
    /**
     * True from the moment the image is shown until closing begins. While it is true, the back key
     * is consumed.
     */
    private boolean splashShown;
    private ProgressTextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashInfo = getIntent().getParcelableExtra("KEY_SPLASH_INFO");
        if (splashInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.k4);
        splashView = (Fx3SplashView) findViewById(R.id.a53);
        handler = new Handler(getMainLooper());
        // A 1 s fallback that closes the splash if no image gets shown.
        handler.postDelayed(timeoutRunnable, 1000);
        splashShown = false;
        // The show event is logged only when a decodable image file was found. action_id is turned
        // into text by appending it to an empty string.
        if (showSplashImage()) {
            EventLogger.logEvent("dk_splashscreen_show", splashInfo.action_id + "");
        }
    }

    /**
     * Does nothing if the activity is already finishing, so a late timeout cannot run finishSplash
     * a second time.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            finishSplash();
        }
    };

    /**
     * Returns false when the local path is empty, the file is missing or decoding gives null,
     * leaving the 1 s timeout in place. On success it cancels that timeout and posts the display
     * runnable. That runnable shows the image, wires taps, adds the skip ring and starts a 3 s
     * timeout, matching the ring's 3 s countdown.
     */
    private boolean showSplashImage() {
        if (splashInfo == null) {
            return false;
        }
        File file = null;
        String localFilePath = splashInfo.localFilePath;
        if (!TextUtils.isEmpty(localFilePath)) {
            file = new File(localFilePath);
        }
        if (file == null || !file.exists()) {
            return false;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The screen's width and height in pixels are passed as the target decode size.
        final Bitmap bitmap = BitmapUtil.decodeBitmap(file.getAbsolutePath(), dm.widthPixels, dm.heightPixels);
        if (bitmap != null) {

            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    splashView.setImageEntity(splashInfo);
                    splashView.setVisibility(View.VISIBLE);
                    splashView.showImage(bitmap, false);
                    splashShown = true;
                    splashView.setOnAdCliclListener(new Fx3SplashView.AdClickListener() {
                        @Override
                        public void onAdClick(View view, SvSplashImageEntity imageEntity) {
                            // Returns early when ActionThrottle refuses, so rapid repeated taps do
                            // not open the target again.
                            if (!ActionThrottle.tryAcquire1s()) {
                                return;
                            }
                            onAdClicked(imageEntity);
                            handler.removeCallbacks(timeoutRunnable);
                            finishSplash();
                        }

                    });
                    addSkipButton();
                    handler.postDelayed(timeoutRunnable, 3000);
                }
            }, 0);
            return true;
        }
        return false;
    }

    /**
     * Builds a 42 dp square ring labelled with the skip text and starts its countdown. It is
     * placed at the top right with an 11 dp right margin.
     */
    private void addSkipButton() {
        skipView = new ProgressTextView(this);
        skipView.setWidth(DeviceUtils.dpToPx(getActivity(), 42));
        skipView.setHeight(DeviceUtils.dpToPx(getActivity(), 42));
        skipView.setBackgroundResource(R.drawable.a59);
        skipView.setGravity(Gravity.CENTER);
        skipView.setText("跳过");
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(this, 14));
        skipView.setPadding(0, 0, 0, 0);
        skipView.setTextColor(getResources().getColor(R.color.h9));
        skipView.start();
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActionThrottle.tryAcquire1s()) {
                    return;
                }
                handler.removeCallbacks(timeoutRunnable);
                finishSplash();
                EventLogger.logEvent("dk_splashscreen_click_skip", splashInfo.action_id + "");
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        // The top margin is 42 dp when getVersionCode returns a positive value, otherwise 22 dp.
        lp.setMargins(0, DeviceUtils.getVersionCode(this) > 0 ? DeviceUtils.dpToPx(this, 42) : DeviceUtils.dpToPx(this, 22),
                DeviceUtils.dpToPx(this, 11), 0);

        // addContentView lays the ring over the existing content instead of putting it inside the
        // splash view.
        addContentView(skipView, lp);
    }

    private void onAdClicked(SvSplashImageEntity imageInfo) {
        PageNavigator.openSplashJump(this, imageInfo);
    }

    /**
     * The view fields are set to null after use, so hiding and stopping happen once even if
     * several paths call this method. finish() and the event post still run on every call.
     */
    private void finishSplash() {
        if (splashView != null) {
            splashShown = false;
            splashView.hideSplash();
            splashView = null;
        }

        if (skipView != null) {
            skipView.setVisibility(View.GONE);
            skipView.stop();
            skipView = null;
        }
        finish();
        // The finish event is posted after finish() has been requested.
        EventBus.getDefault().post(new SplashFinishEvent());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ac, R.anim.ad);
    }

    /**
     * Removes every pending runnable, including the timeout and the delayed display, so none of
     * them runs after destruction.
     */
    @Override
    protected void onDestroy() {
        splashShown = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed only while the image is shown. Before it appears, or once closing
        // starts, normal key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && splashShown) {
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    protected void applyExitTransition() {
        overridePendingTransition(R.anim.ac, R.anim.ad);
    }
}
