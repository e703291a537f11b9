/*
 * Drives the like button, the like count and the heart animations for the current opus of a player
 * page. updateData binds portrait or landscape views for each opus. Clicks and likeAt go through
 * tryLikeAt's network and login checks to sendLike, which asks the server for the opposite of the
 * shown state. A successful request posts a FlaggedText on EventBus. onEventMainThread applies it
 * to the playlist entries and, for the current opus, to the count, icon and animation. `liked`
 * mirrors the icon, and `liking` keeps only one request in flight.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.event.FlaggedText;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class LikePanel extends BasePlayerPage {
    protected ImageView likeIcon;
    protected ImageView heartAnimView;
    protected TextView likeCountView;
    protected View likeButton;
    protected FrameLayout animationContainer;
    private boolean requesting;
    /**
     * Set in bindView; refreshLikeState does nothing until it is true.
     */
    private boolean viewReady;
    /**
     * The state the icon shows; sendLike always requests its inverse.
     */
    private boolean liked = false;
    /**
     * True from sending a like request until its success or error callback; taps in between are
     * dropped.
     */
    private boolean liking;
    /**
     * Heart views whose float animation has ended, kept in animationContainer and reused by
     * spawnHeart instead of adding new views.
     */
    private LinkedList<ImageView> recycledHearts = new LinkedList<>();
    private Host pageHost;
    private PlaylistStore playerData;
    /**
     * Reloaded from preferences on every showDoubleClickTip call, so the stored flag, not this
     * field, decides whether the tip shows.
     */
    private boolean doubleClickTipShown = false;
    private AnimatorSet likeAnimatorSet = null;
    /**
     * Built on first use in showHintAnimation and reused afterwards.
     */
    private AnimatorSet hintAnimatorSet = null;//取消点赞提示

    public LikePanel(Activity activity, Host pageHost) {
        super(activity);
        this.pageHost = pageHost;
        // Gives onEventMainThread the opus list, so every entry with the same id gets the new
        // islike value.
        this.playerData =  pageHost.getService(PlaylistStore.class);
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        // Parent of the floating hearts; spawnHeart adds views here.
        animationContainer = rootView.findViewById(R.id.aqe);
        viewReady = true;
    }

    /**
     * The two layouts use different view ids. Each bind call replaces all four fields and sets the
     * click listener again, so updateData can switch layouts per opus.
     */
    protected void bindLandscapeViews(View rootView) {
        likeIcon = rootView.findViewById(R.id.ar4);
        heartAnimView =  rootView.findViewById(R.id.o5);
        likeCountView = rootView.findViewById(R.id.ar5);
        likeButton = rootView.findViewById(R.id.aqs);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick();
            }
        });
    }

    protected void bindPortraitViews(View rootView) {
        likeIcon = rootView.findViewById(R.id.o7);
        heartAnimView =  rootView.findViewById(R.id.o6);
        likeCountView = rootView.findViewById(R.id.o0);
        likeButton = rootView.findViewById(R.id.o1);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick();
            }
        });
    }

    /**
     * Changes liked and the icon only for an opus with status 1 and a non-empty id; otherwise both
     * stay as they were. The count text is not touched here.
     */
    public void refreshLikeState() {
        if (!viewReady || requesting){
            return;
        }
        if (opusInfo != null && opusInfo.status == 1 && !TextUtils.isEmpty(opusInfo.id)) {
            requesting = false;
            if (opusInfo.islike) {
                liked = true;
                likeIcon.setImageResource(R.drawable.afc);
            } else {
                liked = false;
                likeIcon.setImageResource(R.drawable.afb);
            }
        }
    }

    /** 点赞数更新逻辑
     * 数据刷新接口
     */
    @Override
    public void updateData(OpusInfo opusInfo, boolean inUserPlayer, boolean isOwner) {
        // The layout choice reads the parameter, while the count below reads this.opusInfo.
        super.updateData(opusInfo, inUserPlayer, isOwner);
        if (opusInfo.hasQuestion()) {
            bindPortraitViews(rootView);
        } else {
            bindLandscapeViews(rootView);
        }
        // A negative count is clamped before display, e.g. -3 is stored and shown as 0.
        if (this.opusInfo.likes < 0) {
            this.opusInfo.likes = 0;
        }
        likeCountView.setText(StringUtils2.formatCountSpannable(this.opusInfo.likes ));
        refreshLikeState();
    }

    /**
     * The tip is offered only when this click will like, not unlike.
     */
    public void onLikeClick() {
        if (!liked) {
            showDoubleClickTip();
        }
        //以手机屏幕中心为特效播放的中心位置。
         tryLikeAt(DeviceUtils.getScreenWidth(getContext())/2,
                 DeviceUtils.getScreenHeight(getContext())/2,
                true);
    }

    /**
     * x and y are passed through to spawnHeart, which draws the heart there when the like
     * succeeds.
     */
    public void likeAt(float x, float y, boolean showAnimation) {
        tryLikeAt(x, y, showAnimation);
    }

    private void tryLikeAt(float x, float y, boolean showAnimation) {
        // Checks run in this order: an opus, then network, then login. Without a login the login
        // page opens, and onActivityResult repeats the click on return.
        if (opusInfo == null) {
            return;
        }
        //用户需要网络且登录才可以使用
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            NetworkUtil.showNoNetworkToast();
            return;
        }
        if (!LoginSession.isLoggedIn()) {
            PageNavigator.openLogin(activity);
            return;
        }
        sendLike(x, y);
    }

    private void sendLike(final float x, final float y) {
        // Blocks a second request while one is pending.
        if (liking) {
            return;
        }
        liking = true;
        // Captured so a response arriving after the page moved to another opus does not overwrite
        // liked for the new one. The posted event still names the opus that was sent.
        final OpusInfo requestOpus = opusInfo;
        // Example: with liked false the request likes. On success liked becomes true and a heart
        // floats at (x, y). An unlike success draws no heart.
        final boolean likeTarget = !liked;

        ApiRequests.likeVideo(activity, opusInfo.id, opusInfo.kugou_id , likeTarget,
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        liking = false;
                        if (requestOpus == opusInfo) {
                            liked = likeTarget;
                        }
                        // The count, icon and animation change in onEventMainThread when this
                        // event arrives, not here.
                        EventBus.getDefault().post(new FlaggedText(likeTarget, requestOpus.getId()));
                        if (likeTarget) {
                            spawnHeart(x, y);
                        }
                    }

                    @Override
                    public void showError(int code, String message) {
                        super.showError(code, message);
                        // On error only the in-flight flag clears; liked, the icon and the count
                        // keep their old values.
                        liking = false;
                    }
                });
    }

    public void onEventMainThread(FlaggedText text) {
        // The loop variable shadows the field; the check after the loop uses the current opus
        // field.
        for (OpusInfo opusInfo :  playerData.getOpusList()) {
            if (opusInfo.id.equals(text.text)) {
                opusInfo.islike = text.enabled;
            }
        }
        if (opusInfo.id.equals(text.text)) {
            // Example: a current opus with likes 9 and an enabling event goes to 10, plays the
            // heart frames and shows the liked icon. A disabling event goes to 8 and plays the
            // shrink hint.
            if (text.enabled) {
                ++opusInfo.likes;
                showLikeAnimation();
                updateLikeState(true);
            } else {
                --opusInfo.likes;
                showHintAnimation();
                updateLikeState(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the unlike hint when the page pauses.
        cancelAnimations();
    }

    private void showLikeAnimation() {
        heartAnimView.setVisibility(View.VISIBLE);
        // A frame animation played once, and the view is hidden after 600 ms.
        AnimationDrawable likeAnimation = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.av);
        likeAnimation.setOneShot(true);
        heartAnimView.setImageDrawable(likeAnimation);
        likeAnimation.start();
        heartAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                heartAnimView.setVisibility(View.GONE);
            }
        }, 600);
    }

    private void cancelAnimations() {
        if (likeAnimatorSet != null) {
            likeAnimatorSet.cancel();
        }
        if (hintAnimatorSet != null) {
            hintAnimatorSet.cancel();
        }
    }

    /**
     * Sets the icon, liked and the count text from opusInfo.likes, which the caller has already
     * changed.
     */
    private void updateLikeState(boolean likeIsEnable) {
        if (likeIsEnable) {
            likeIcon.setImageResource(R.drawable.afc);
        } else {
            likeIcon.setImageResource(R.drawable.afb);
        }
        liked = likeIsEnable;
        likeCountView.setText(StringUtils2.formatCountSpannable(opusInfo.likes));
    }

    private void showHintAnimation() {
        // The scale goes 1 → 0.4 → 1 on both axes over 400 ms.
        if (hintAnimatorSet == null) {
            hintAnimatorSet = new AnimatorSet();
            hintAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling mid-way (from cancelAnimations) would leave the icon shrunk, so
                    // scale is reset to 1.
                    if (likeIcon != null) {
                        likeIcon.setScaleX(1);
                        likeIcon.setScaleY(1);
                    }
                }
            });
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(likeIcon, "scaleX", 1f, 0.4f, 1f).setDuration(400);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(likeIcon, "scaleY", 1f, 0.4f, 1f).setDuration(400);
            hintAnimatorSet.play(animator1).with(animator2);
        }
        // A hint still running is not restarted, so rapid unlikes within 400 ms do not stack.
        if (!hintAnimatorSet.isStarted()) {
            hintAnimatorSet.start();
        }
    }

    /**
     * 展示一次双击点赞功能
     */
    private void showDoubleClickTip() {
        // Read from preferences each time, so the toast shows at most once while the stored flag
        // stays true.
        doubleClickTipShown = (Boolean) PrefsUtils.get(activity, "is_show_double_click_like", false);
        if (!doubleClickTipShown) {
            doubleClickTipShown = true;
            PrefsUtils.put(activity, "is_show_double_click_like", true);
            ToastUtils2.show(getContext(), "双击屏幕也能点赞哦", Gravity.CENTER);
        }
    }

    /**
     * 红心漂浮动画效果
     */
    public synchronized void spawnHeart( float x, float y) {
        if (isReleased()) {
            return;
        }
        final ImageView heart;

        // A new or reused heart is placed so (x, y) is roughly its centre. It is offset by half of
        // 67 × 65 dp. Example: at density 2, x = 540 gives 540 - 67 = 473.
        if (recycledHearts.isEmpty()) {
            heart = new ImageView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            heart.setLayoutParams(lp);
            heart.setImageResource(R.drawable.qv);
            heart.setX(x - DeviceUtils.dpToPx(getContext(), 67) / 2);
            heart.setY(y - DeviceUtils.dpToPx(getContext(), 65) / 2);
            animationContainer.addView(heart);
        } else {
            heart = recycledHearts.poll();
            heart.setX(x - DeviceUtils.dpToPx(getContext(), 67) / 2);
            heart.setY(y - DeviceUtils.dpToPx(getContext(), 65) / 2);
        }

        // In phase, 200 ms: a small drift up-left, a scale from 1.2 to 0.8 and the tilt settling
        // to 0. Display phase, 300 ms: the scale returns to 1. Out phase, 500 ms: the heart rises
        // 433 px and fades to alpha 0.
        ObjectAnimator inAnticlockwiseRotateXAnim = ObjectAnimator.ofFloat(heart, "translationX", heart.getX(), heart.getX() - 9).setDuration(200);
        ObjectAnimator inAntiClockwiseRotateYAnim = ObjectAnimator.ofFloat(heart, "translationY", heart.getY(), heart.getY() - 12).setDuration(200);
        ObjectAnimator inScaleXAnim = ObjectAnimator.ofFloat(heart, "scaleX", 1.2f, 0.80f).setDuration(200);
        ObjectAnimator inScaleYAnim = ObjectAnimator.ofFloat(heart, "scaleY", 1.2f, 0.80f).setDuration(200);
        ObjectAnimator inRotationXAnim = ObjectAnimator.ofFloat(heart, "rotationX", -11, 0).setDuration(200);
        ObjectAnimator inRotationYAnim = ObjectAnimator.ofFloat(heart, "rotationY", -11, 0).setDuration(200);

        ObjectAnimator displayScaleXAnim = ObjectAnimator.ofFloat(heart, "scaleX", 0.80f, 1f).setDuration(300);
        ObjectAnimator displayScaleYAnim = ObjectAnimator.ofFloat(heart, "scaleY", 0.80f, 1f).setDuration(300);

        ObjectAnimator outTranslationXAnim = ObjectAnimator.ofFloat(heart, "translationX", heart.getX(), heart.getX()).setDuration(500);
        ObjectAnimator outTranslationYAnim = ObjectAnimator.ofFloat(heart, "translationY", heart.getY(), heart.getY() - 433).setDuration(500);
        ObjectAnimator outAlphaAnim = ObjectAnimator.ofFloat(heart, "alpha", 1.0f, 0.0f).setDuration(500);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(inAnticlockwiseRotateXAnim).with(inAntiClockwiseRotateYAnim).with(inScaleXAnim).with(inScaleYAnim).with(inRotationXAnim).with(inRotationYAnim);
        animatorSet.play(displayScaleXAnim).with(displayScaleYAnim);
        animatorSet.play(outTranslationXAnim).with(outTranslationYAnim).with(outAlphaAnim);
        // Both before() calls are relative to the in group. The display and out groups therefore
        // start together when it ends, and one heart lasts 200 + 500 ms.
        animatorSet.play(inAnticlockwiseRotateXAnim).before(displayScaleXAnim).before(outTranslationXAnim);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isReleased()) {
                    return;
                }
                // The heart stays in the container at alpha 0 until reused. The next out animation
                // starts its alpha again from 1.
                recycledHearts.add(heart);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    public void onPageChanged(boolean inUserPlayer, boolean selected) {
        super.onPageChanged(inUserPlayer, selected);
        // Leaving the page stops any running hint so it does not finish on a hidden view.
        if (!super.selected) {
            cancelAnimations();
        }
    }

    @Override
    public void onSelected(boolean byClick) {
        // Re-reads the like state only for a click selection of a page that is already selected.
        if (byClick && this.selected) {
            refreshLikeState();
        }
    }

    @Override
    public void onCodeReceived(int code) {
        super.onCodeReceived(code);
        // Code 260 clears the like locally. Code 257 asks the server for this opus's state and
        // applies it only if it is liked.
        if (code == 260) {
            liked = false;
            opusInfo.islike = false;
            refreshLikeState();
        } else if (code == 257) {
            HashSet<String> ids = new HashSet<String>();
            ids.add(opusInfo.id);
            ApiRequests.queryVideoStates(ids, new ResponseCallback<BaseResponse<Map<String, Boolean>>>() {

                @Override
                public void onSuccess(BaseResponse<Map<String, Boolean>> data) {
                    // The map may be absent or lack an entry for this id; only a true value is
                    // applied.
                    if(data.data != null && Boolean.TRUE.equals(data.data.get(opusInfo.id))){
                        liked = true;
                        opusInfo.islike = true;
                        refreshLikeState();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from request 1000 with a login, the like that triggered the login page is
        // retried, but only on the selected page.
        if (selected&&requestCode == 1000  && LoginSession.isLoggedIn()){
            onLikeClick();
        }
    }
}
