/*
 * Shows a recording indicator. The indicator layout is inflated into this view at construction,
 * and its ImageView gets a blink animation loaded from resources. startRecording makes the layout
 * visible and starts the animation; stopRecording hides it and clears the animation. Every
 * constructor runs initView, so both calls can be made right after construction.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

public class RecordingLayout extends RelativeLayout {
    private ImageView indicatorView;
    public RecordingLayout(Context context) {
        super(context);
        initView(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public final void startRecording() {
        FxLogger.debug("RecordingLayout", "start record");
        setVisibility(View.VISIBLE);

        indicatorView.startAnimation(blinkAnimation);
    }

    public final void stopRecording() {
        FxLogger.debug("RecordingLayout", "stop record");
        // GONE also frees the layout space, unlike INVISIBLE.
        setVisibility(View.GONE);
        indicatorView.clearAnimation();
    }

    private Animation blinkAnimation;
    void initView(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // With this as root, inflate returns this view, so the indicator is looked up inside it.
        final View indicatorLayout = inflater.inflate(R.layout.oe, this);
        indicatorView = (ImageView) indicatorLayout.findViewById(R.id.asr);

        // Loaded once and reused by every startRecording call.
        blinkAnimation = AnimationUtils.loadAnimation(ctx, R.anim.a8);
    }
}
