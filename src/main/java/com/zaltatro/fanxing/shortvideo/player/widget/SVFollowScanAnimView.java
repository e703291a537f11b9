/*
 * Plays a scanning highlight inside a frame whose drawing is clipped to a rounded rectangle. A
 * fixed-width image slides in from the left, holds, then fades out. The animator set restarts
 * itself from its end callback until it has run four times, then notifies the listener. Playback
 * starts when the view is attached to a window, and the clip path is rebuilt only when the view's
 * size changes.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class SVFollowScanAnimView extends FrameLayout {

	private Path clipPath;
	private int lastWidth;
	private int lastHeight;

	private AnimatorSet scanAnimatorSet;
	private int loopCount;
	private ScanAnimListener animListener;
	private ImageView scanImageView;

	final long slideDuration = 500, fadeDelay = 1000;
	boolean cancelled = false;

	public SVFollowScanAnimView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initScanAnimation();
	}

	public SVFollowScanAnimView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScanAnimation();
	}

	private void initScanAnimation() {
		scanImageView = new ImageView(getContext());
		clipPath = new Path();
		scanImageView.setImageResource(R.drawable.acf);
		ViewGroup.LayoutParams imageLayoutParams = generateDefaultLayoutParams();
		imageLayoutParams.width = DeviceUtils.dpToPx(getContext(), 151.5f);
		imageLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		scanImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(scanImageView, imageLayoutParams);
		int drawableWidth = scanImageView.getDrawable()
				.getIntrinsicWidth();
		// The push starts one drawable width to the left and ends at translation 0.
		Animator push = ObjectAnimator.ofFloat(scanImageView, "translationX",
				-drawableWidth, 0).setDuration(500);
		Animator fadeOut = ObjectAnimator.ofFloat(scanImageView, "alpha", 1, 0)
				.setDuration(500);
		// With play(push).before(fadeOut) plus this delay, one run lasts 500 + 1000 + 500 =
		// 2000ms: slide, hold, fade.
		fadeOut.setStartDelay(1000);
		scanAnimatorSet = new AnimatorSet();
		scanAnimatorSet.play(push).before(fadeOut);
		scanAnimatorSet.addListener(new AnimatorListenerAdapter() {

			@Override public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// When cancelled is true, the end callback does nothing, so there is no restart
				// and no finish notification.
				if (cancelled) return;
				loopCount++;
				// The first start comes from onAttachedToWindow, and restarts follow at loopCount
				// 1, 2 and 3, which makes four runs of about 8 seconds in all; the listener fires
				// when loopCount reaches 4.
				if (loopCount <= 3) {
					// Alpha is reset because the previous run left the image fully transparent.
					scanImageView.setAlpha(1);
					scanAnimatorSet.start();
				} else {
					if (animListener != null) animListener.onScanFinished();
					scanAnimatorSet.end();
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Because loopCount is checked, a view re-attached after its first run has ended does not
		// start the loop again.
		if (loopCount == 0 && !scanAnimatorSet.isStarted()) {
			scanAnimatorSet.start();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// The path is rebuilt only on a size change, which avoids path work on every frame.
		if (getWidth() != lastWidth || getHeight() != lastHeight) {
			lastWidth = getWidth();
			lastHeight = getHeight();
			// Each corner is a quadratic curve with its control point at the rectangle corner; for
			// example, the top-right corner runs from (w - r, 0) through (w, 0) to (w, r), with r
			// = 15dp.
			float radius = DeviceUtils.dpToPx(getContext(), 15.0f);
			clipPath.reset();
			clipPath.moveTo(radius, 0);
			clipPath.lineTo(lastWidth - radius, 0);
			clipPath.quadTo(lastWidth, 0, lastWidth, radius);
			clipPath.lineTo(lastWidth, lastHeight - radius);
			clipPath.quadTo(lastWidth, lastHeight, lastWidth - radius, lastHeight);
			clipPath.lineTo(radius, lastHeight);
			clipPath.quadTo(0, lastHeight, 0, lastHeight - radius);
			clipPath.lineTo(0, radius);
			clipPath.quadTo(0, 0, radius, 0);
			clipPath.close();
		}
		// Clipping before super.dispatchDraw cuts the children, including the sliding image, to
		// the rounded shape, and save/restore keeps the clip out of later drawing.
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	public void setAnimListener(ScanAnimListener animListener) {
		this.animListener = animListener;
	}

	public interface ScanAnimListener {
		void onScanFinished();
	}
}
