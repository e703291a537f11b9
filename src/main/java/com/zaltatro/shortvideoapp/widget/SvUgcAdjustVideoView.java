/*
 * Shows video on a TextureView whose measured size follows the last size given: setVideoSize
 * stores the dimensions and requests layout, then onMeasure measures at those pixel values, or
 * with the parent's specs while either is zero.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class SvUgcAdjustVideoView extends TextureView {
    /**
     * Both stay 0 until setVideoSize gets a new non-negative pair; a 0 makes onMeasure keep the
     * parent's specs.
     */
    private int videoWidth;
    private int videoHeight;
    public SvUgcAdjustVideoView(Context context) {
        super(context);
    }

    public SvUgcAdjustVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvUgcAdjustVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SvUgcAdjustVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Negative sizes and a repeat of the stored pair return early, so calling (720, 1280)
        // twice lays out once.
        if ((videoWidth < 0 ) || (videoHeight < 0) ||(this.videoWidth == videoWidth && this.videoHeight == videoHeight)) {
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only when both are positive; setting either to 0 restores the parent's sizing.
        if (this.videoWidth > 0 & videoHeight > 0) {
            // both specs take their mode from the incoming width spec
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(videoWidth, widthMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(videoHeight, widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
