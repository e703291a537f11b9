/*
 * Stacks a "follow" label and a "followed" label in the centre of a frame and prepares two
 * animations for the follow transition. After the first layout, the followed label sits 34dp to
 * the left. The slide animator moves it back into place, tints its text while it moves, and sets
 * another colour at the end after notifying the end listener. The fade animation takes the whole
 * view from opaque to transparent over 500ms and then hides it with GONE. Both labels share the
 * same centred, full-size layout params, so the later-added followed label draws over the follow
 * label.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class SVFollowAnimView extends FrameLayout{

	private TextView followTextView, followedTextView;

	private Animation fadeAnimation;
	private Animator slideAnimator;

	private boolean offsetApplied;

	private FollowAnimationEndListener followAnimationEndListener;

	public SVFollowAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SVFollowAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews(){
		// One params object is reused for both children, so both fill the frame and centre their
		// text.
		LayoutParams Fparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Fparams.gravity = Gravity.CENTER;

		followTextView = new TextView(this.getContext());
		followTextView.setText("关注");
		followTextView.setGravity(Gravity.CENTER);
		followTextView.setTextColor(getContext().getResources().getColor(R.color.g_));
		followTextView.setBackgroundResource(R.drawable.a16);
		// dpToPx already returns pixels, so the size is passed with COMPLEX_UNIT_PX to keep it
		// from being scaled a second time.
		followTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DeviceUtils.dpToPx(this.getContext(), 10.0f));
		this.addView(followTextView, Fparams);

		followedTextView = new TextView(this.getContext());
		followedTextView.setText("已关注");
		followedTextView.setGravity(Gravity.CENTER);
		followedTextView.setBackgroundResource(R.drawable.a32);
		followedTextView.setTextColor(getContext().getResources().getColor(R.color.g_));
		followedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DeviceUtils.dpToPx(this.getContext(), 10.0f));
		this.addView(followedTextView, Fparams);

		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(500);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				// GONE, unlike INVISIBLE, also gives up the view's layout space once the fade
				// ends.
				SVFollowAnimView.this.setVisibility(View.GONE);
			}
		});

		// The slide starts from the same -34dp offset that onLayout applies and ends at 0, so it
		// begins exactly where the label already rests.
		slideAnimator = ObjectAnimator.ofFloat(followedTextView, "translationX",
				-DeviceUtils.dpToPx(this.getContext(), 34.0f), 0).setDuration(500);
		slideAnimator.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
				followedTextView.setTextColor(getContext().getResources().getColor(R.color.hm));
			}
			@Override public void onAnimationEnd(Animator animation) {
				// The listener is called before the final text colour is set.
				if (followAnimationEndListener != null) {
					followAnimationEndListener.onFollowAnimationEnd();
				}
				followedTextView.setTextColor(getContext().getResources().getColor(R.color.sa));
			}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The flag limits the offset to the first layout pass; without it, any later layout after
		// the slide would snap the label back to -34dp.
		if (!offsetApplied) {
			followedTextView.setTranslationX(-DeviceUtils.dpToPx(this.getContext(), 34.0f));
			offsetApplied = true;
		}
	}


	public FollowAnimationEndListener getFollowAnimationEndListener() {
		return followAnimationEndListener;
	}

	/**
	 * The listener may be null, and the slide's end callback checks for that before calling it.
	 */
	public void setFollowAnimationEndListener(FollowAnimationEndListener followAnimationEndListener) {
		this.followAnimationEndListener = followAnimationEndListener;
	}

	public interface FollowAnimationEndListener {
		void onFollowAnimationEnd();
	}
}
