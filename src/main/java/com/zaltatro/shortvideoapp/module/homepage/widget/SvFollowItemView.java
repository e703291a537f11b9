/*
 * Renders one row of a followed-users video feed. bind() fills the avatar, nickname, title, cover,
 * song marquee, time, like state and comment state from an SvFollowEntity, and routes taps to the
 * adapter's OnFollowItemListener. Presses on the like icon go through a shared counter and
 * clickHandler, which calls handleLike. handleLike updates the entity in place, sends the like
 * request, plays an overlay animation in the host activity's decor view and redraws the like state
 * through setLikeStatus. The auto-play code asks isVideoHalfVisible whether the embedded
 * SvFollowVideoLayout is on screen enough to play. onFinishInflate must run before bind, which
 * uses the views it looks up without checks.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.account.AccountHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.topic.adapter.FollowAdapter;
import com.zaltatro.fanxing.shortvideo.utils.CountFormatUtils;
import com.zaltatro.fanxing.shortvideo.utils.FrescoAnimUtils;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageUtils;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideoapp.module.autoplay.AutoPlayItem;
import com.zaltatro.shortvideoapp.module.autoplay.AutoPlayLayout;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.protocol.LikeProtocol;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SvFollowItemView extends LinearLayout implements AutoPlayItem {
    private SVFrescoImageView coverView;
    private TextView nickNameTv;
    private TextView titleTv;
    private ImageView coverImage;
    private TextView timeTv;
    private TextView commentTv;
    private ImageView shareIcon;
    private TextView commentCountTv;
    private ImageView commentIcon;
    private TextView likeCountTv;
    private ImageView likeIcon;
    private SVFrescoImageView likeAnimView;
    private MarqueeTextView2 marqueeTitle;
    private SvFollowVideoLayout videoLayout;
    private ImageView moreIcon;
    private Drawable vipBadgeDrawable;
    private Drawable specialBadgeDrawable;
    private Drawable likedDrawable;
    private Drawable unlikedDrawable;
    private Drawable starDrawable;
    private Rect visibleRect;
    private View statusView;
    private CornerMaskView cornerMaskView;
    private int coverWidth, coverHeight;
    private Activity hostActivity;
    private FollowAdapter.OnFollowItemListener clickListener;
    /**
     * Counts ACTION_DOWN presses on the like icon since the last like. It is written by the touch
     * listener in bind and read by clickHandler, and is reset to 0 only when a like actually
     * fires.
     */
    private int clickCount = 0;
    // Taps on the like icon are counted; a delayed message triggers the like once the count matches
    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentCount = clickCount;
            int clickedCount = msg.arg1;
            final SvFollowEntity entity = (SvFollowEntity) msg.obj;
            switch (msg.what) {
                // First-press message, posted 300 ms after the first press. If the count is still
                // 1, no second press came, so the single tap likes. Example: one press at t=0
                // leaves count 1 at t=300, so handleLike runs and the count returns to 0.
                case 2:
                    if (currentCount == 1) {
                        handleLike(entity, clickListener);
                        clickCount = 0;
                    }
                    break;
                // Follow-up message, posted 100 ms after each later press, with that press's count
                // in arg1. It likes only if no newer press has raised the count since. Example:
                // presses at t=0 and t=150 give count 2. The message at t=250 sees 2 == 2, likes
                // and resets the count. The first-press message at t=300 then sees 0 and does
                // nothing.
                case 0:
                    if (clickedCount == currentCount) {
                        if (currentCount >= 2) {
                            handleLike(entity, clickListener);
                            clickCount = 0;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Field initializers run after the superclass constructor, so getResources() is already usable
     * here. setLikeStatus uses these two colors for the like count.
     */
    private int unlikedColor = getResources().getColor(R.color.fr);
    private int likedColor = getResources().getColor(R.color.fu);

    public SvFollowItemView(Context context) {
        this(context, null, 0);
    }

    public SvFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mutate() gives this drawable its own state, so later changes do not spread to other
        // drawables loaded from the same resource. A failure here is only printed and leaves the
        // field null.
        try {
            unlikedDrawable = getResources().getDrawable(R.drawable.e7);
            unlikedDrawable.mutate();
            unlikedDrawable.setBounds(0, 0, unlikedDrawable.getIntrinsicWidth(), unlikedDrawable.getIntrinsicHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            likedDrawable = getResources().getDrawable(R.drawable.e8);
            likedDrawable.mutate();
            likedDrawable.setBounds(0, 0, likedDrawable.getIntrinsicWidth(), likedDrawable.getIntrinsicHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ImageSpan draws through the drawable's bounds, so the comment badges need their bounds
        // set before VerticalCenterImageSpan uses them.
        vipBadgeDrawable = getResources().getDrawable(R.drawable.e6);
        vipBadgeDrawable.setBounds(0, 0, vipBadgeDrawable.getMinimumWidth(), vipBadgeDrawable.getMinimumHeight());
        specialBadgeDrawable = getResources().getDrawable(R.drawable.e1);
        specialBadgeDrawable.setBounds(0, 0, specialBadgeDrawable.getMinimumWidth(), specialBadgeDrawable.getMinimumHeight());
        // The cover is 280/375 of the screen width at a 9:16 ratio, rounded to nearest. Example: a
        // 1080 px screen gives 806.4 + 0.5 → 806 wide, and 806 × 16 / 9 = 1432.9 + 0.5 → 1433
        // high.
        coverWidth = (int) (DisplayUtil.getScreenWidth(context) * 280 / 375f + 0.5f);
        coverHeight = (int) (coverWidth * 16f / 9f + 0.5f);
        LogUtil.log("SvFollowItemView", "mCoverWidth : " + coverWidth);
        LogUtil.log("SvFollowItemView", "mCoverHeight : " + coverHeight);
    }

    /**
     * showLikeAnimation attaches its overlay to this activity's decor view and returns early while
     * this is null, so without it a like plays no animation.
     */
    public void setHostActivity(Activity mHostActivity) {
        hostActivity = mHostActivity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are resolved once after inflation. bind dereferences these fields without null
        // checks, so it must only run after this.
        coverView = (SVFrescoImageView) findViewById(R.id.mb);
        nickNameTv = (TextView) findViewById(R.id.mc);
        titleTv = (TextView) findViewById(R.id.md);
        coverImage = (ImageView) findViewById(R.id.mf);
        timeTv = (TextView) findViewById(R.id.mn);
        commentTv = (TextView) findViewById(R.id.mu);
        shareIcon = (ImageView) findViewById(R.id.mp);
        likeCountTv = (TextView) findViewById(R.id.mt);
        likeIcon = (ImageView) findViewById(R.id.ms);
        commentCountTv = (TextView) findViewById(R.id.mr);
        commentIcon = (ImageView) findViewById(R.id.mq);
        marqueeTitle = (MarqueeTextView2) findViewById(R.id.mh);
        marqueeTitle.setAlwaysMarquee(false);
        moreIcon = (ImageView) findViewById(R.id.mj);
        videoLayout = (SvFollowVideoLayout) findViewById(R.id.me);
        statusView = findViewById(R.id.mm);
        cornerMaskView = (CornerMaskView) findViewById(R.id.ml);
    }

    // Returns true when the video area is not visible enough to play
    @Override
    public boolean isVideoHalfVisible() {
        // A hidden row, or one not laid out yet (height 0), always counts as not playable.
        if (getVisibility() != View.VISIBLE)
            return true;
        int height = videoLayout.getHeight();
        if (height == 0)
            return true;
        // The rect is allocated once and reused on every scroll check, avoiding an allocation per
        // call.
        if (visibleRect == null)
            visibleRect = new Rect();
        // The video is playable only when its visible part starts within the top three quarters of
        // videoLayout and ends past its first quarter, inside its own height. Example: height 400
        // gives limits 300 and 100. A visible rect of 200..400 returns false (playable), while
        // 350..400 returns true.
        int criticalValue = (int) (height * 3 / 4f);
        int criticalBtmValue = (int) (height * 1 / 4f);
        videoLayout.getLocalVisibleRect(visibleRect);
        LogUtil.log("SvFollowItemView", "criticalValue: " + criticalValue + " criticalBtmValue: " + criticalBtmValue
                + " videorect: top: " + visibleRect.top + " btm: " + visibleRect.bottom);
        if (visibleRect.top >= 0 && visibleRect.top <= criticalValue
                && visibleRect.bottom > criticalBtmValue && visibleRect.bottom <= height) {
            return false;
        }
        return true;
    }

    @Override
    public AutoPlayLayout getVideoLayout() {
        return videoLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visibleRect != null) {
            visibleRect.setEmpty();
        }
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getTimeTv() {
        return timeTv;
    }

    public CornerMaskView getCornerMaskView() {
        return cornerMaskView;
    }

    /**
     * Rows are recycled, so every view state is set on both branches. The listener is stored in a
     * field that every click callback reads at tap time, so each new bind replaces it for all of
     * them.
     */
    public void bind(final SvFollowEntity entity, final int position, FollowAdapter.OnFollowItemListener listener) {
        this.clickListener = listener;
        final OpusInfo videoEntity = entity.getVideo();
        if (videoEntity != null) {
            // Status 1 shows statusView. The comment preview further down also requires status 1.
            if (videoEntity.getStatus() == 1) {
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.INVISIBLE);
            }
            FrescoImageUtils.loadImage(coverView, videoEntity.img, R.drawable.aea, R.drawable.aec, "85x85");

            nickNameTv.setText(videoEntity.nick_name);
            // The star drawable is created on first need and kept for later binds of this row.
            if (videoEntity.star_status == 1) {
                if (starDrawable == null) {
                    starDrawable = getResources().getDrawable(R.drawable.aey);
                    starDrawable.setBounds(0, 0, starDrawable.getMinimumWidth(), starDrawable.getMinimumHeight());
                }
                nickNameTv.setCompoundDrawables(null, null, starDrawable, null);
            } else {
                nickNameTv.setCompoundDrawables(null, null, null, null);
            }
            if (TextUtils.isEmpty(videoEntity.title)) {
                getTitleTv().setVisibility(View.GONE);
            } else {
                getTitleTv().setVisibility(View.VISIBLE);
                getTitleTv().setText(videoEntity.title);
            }
            String url = videoEntity.getPlayCover();
            // The tag records which URL this ImageView now expects. The callback applies a bitmap
            // only if the tag still matches, so a slow load from an earlier bind of a recycled row
            // cannot overwrite the current cover.
            coverImage.setTag(url);
            // Clears the previous entity's image so it does not show while the new load runs.
            coverImage.setImageDrawable(null);
            AppManager.getImageLoader().displayImage(url, coverImage, R.drawable.a49, new ImageLoadCallback() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    if (coverImage != null && coverImage.getTag() != null
                            && coverImage.getTag().equals(imageUri)) {
                        // 动态计算并设置图片Matrix
                        Matrix matrix = new Matrix();
                        // Scales the bitmap to the view's width and centers it vertically,
                        // cropping or padding the height. Example: a 600×800 view and a 300×600
                        // bitmap give scale 2 and a 600×1200 image, with dx 0 and dy (800 − 1200)
                        // / 2 = −200. That cuts 200 px from the top and from the bottom.
                        float scale = (coverImage.getWidth() * 1.0f / loadedImage.getWidth());
                        matrix.postScale(scale, scale);
                        float dx = (coverImage.getWidth() - (loadedImage.getWidth() * scale)) * 0.5f;
                        float dy = (coverImage.getHeight() - (loadedImage.getHeight() * scale)) * 0.5f;
                        matrix.postTranslate(dx, dy);
                        coverImage.setScaleType(ImageView.ScaleType.MATRIX);
                        coverImage.setImageMatrix(matrix);
                        coverImage.setImageBitmap(loadedImage);
                    }
                }
            });
            marqueeTitle.setVisibility(View.VISIBLE);
            // With no song set, the marquee shows a label built from the uploader's nickname
            // instead.
            if (TextUtils.isEmpty(videoEntity.getSong())) {
                marqueeTitle.setData("@" + videoEntity.nick_name + "的原声");
            } else {
                marqueeTitle.setData(videoEntity.getSong());
            }
            // The long literal makes the scaling by 1000 happen in long arithmetic, so the product
            // cannot overflow int.
            timeTv.setText(com.zaltatro.fanxing.core.common.utils.TimeUtils.formatTime(videoEntity.getTime() * 1000L));
            setLikeStatus(entity);
            // Only ACTION_DOWN is counted, and the listener returns false, so the touch is not
            // consumed here. The first press schedules a 300 ms check, and each later press
            // schedules a 100 ms check tagged with its own count. clickHandler then decides
            // whether a like fires.
            likeIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            clickCount++;
                            if (clickCount == 1) {
                                Message msg = clickHandler.obtainMessage(2);
                                msg.what = 2;
                                msg.arg1 = clickCount;
                                msg.obj = entity;
                                clickHandler.sendMessageDelayed(msg, 300);
                            } else if (clickCount > 1) {
                                Message msg = clickHandler.obtainMessage(0);
                                msg.what = 0;
                                msg.obj = entity;
                                msg.arg1 = clickCount;
                                clickHandler.sendMessageDelayed(msg, 100);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        // These listeners are replaced on every bind, so each one refers only to the entity and
        // position of the current bind.
        commentCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCommentClick(entity, position);
                }
            }
        });
        commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCommentClick(entity, position);
                }
            }
        });
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onUserClick(entity);
                }
            }
        });
        nickNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onUserClick(entity);
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onShareClick(entity);
                }
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onVideoClick(entity);
                }
            }
        });
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onMoreClick(entity);
                }
            }
        });
        final SvFollowEntity.FocusComment comment = entity.getComment();
        // These are reset before the optional comment is applied, so a recycled row does not keep
        // the previous entity's comment text or count.
        commentTv.setVisibility(View.GONE);
        commentCountTv.setText("0");
        if (comment != null) {
            bindComment(comment);
            // The comment preview appears only when the comment has an id and the video has status
            // 1. Otherwise only the count is updated.
            if (!TextUtils.isEmpty(comment.getId()) && videoEntity != null && videoEntity.getStatus() == 1) {
                commentTv.setVisibility(VISIBLE);
                commentTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onCommentTextClick(entity);
                        }
                    }
                });
                if (!TextUtils.isEmpty(comment.getUser_name())) {
                    // The name is prefixed by two spaces so a badge span can take the first one.
                    // Example: user "Ann" and content "hi" give "  Ann: hi". The clickable span
                    // covers offsets 0..5 (spaces and name), and a badge, if any, covers offset
                    // 0..1.
                    String srcStr = "  " + comment.getUser_name();
                    SpannableString spannable =
                            new SpannableString(srcStr + ": " + comment.getContent());
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (clickListener != null) {
                                clickListener.onCommentUserClick(comment);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.fu));
                            ds.setUnderlineText(false);
                        }
                    };
                    spannable.setSpan(clickableSpan, 0, srcStr.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Label 1 uses vipBadgeDrawable and label 2 uses specialBadgeDrawable. Any
                    // other value leaves the plain spaces.
                    if (comment.getLable() == 1) {
                        spannable.setSpan(new VerticalCenterImageSpan(vipBadgeDrawable), 0, 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (comment.getLable() == 2) {
                        spannable.setSpan(new VerticalCenterImageSpan(specialBadgeDrawable), 0,
                                1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    commentTv.setText(spannable);
                    // SpanClickMovementMethod dispatches taps on the name span to
                    // onCommentUserClick. Long clicks are turned off on this view.
                    commentTv.setMovementMethod(SpanClickMovementMethod.getInstance());
                    commentTv.setClickable(true);
                    commentTv.setLongClickable(false);
                }
            }
        }
        setTag(entity);
    }

    /**
     * A negative count is clamped to zero before formatting, so it shows as 0.
     */
    public void bindComment(SvFollowEntity.FocusComment comment) {
        int commentNum = comment.getComments();
        if (commentNum < 0) {
            commentNum = 0;
        }
        commentCountTv.setText(CountFormatUtils.format(commentNum));
    }

    /**
     * An image span that centers its drawable on the midpoint between the font's ascent and
     * descent, rather than resting it on the baseline.
     */
    class VerticalCenterImageSpan extends ImageSpan {

        public VerticalCenterImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            // save/restore keeps the translate from shifting anything drawn after this span.
            canvas.save();
            int transY = 0;
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Example: baseline y 50, ascent −20 and descent 5 give a midpoint of (55 + 30) / 2 =
            // 42 in integer math. A 20 px tall badge then starts at 42 − 10 = 32 and spans 32..52.
            transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Runs once the tap counting settles. Any of these stops the like: a missing entity, no login
     * (opens the login page), no network (shows a toast), or an animation still playing
     * (likeAnimView non-null).
     */
    private void handleLike(SvFollowEntity entity, FollowAdapter.OnFollowItemListener listener) {
        if (entity == null) {
            return;
        }
        if (!AccountHelper.isLogin()) {
            com.zaltatro.fanxing.core.common.base.PageNavigator.openLogin(getContext());
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getString(R.string.a3o));
            return;
        }
        if (likeAnimView != null) {
            return;
        }
        OpusInfo videoEntity = entity.getVideo();
        if (videoEntity != null) {
            int likeNum = videoEntity.likes;
            // Only an unliked video changes state: the flag and count are updated in place on the
            // entity's OpusInfo, the listener is told, and the like request is sent. An
            // already-liked video still replays the animation and refreshes the views below.
            if (!videoEntity.islike) {
                videoEntity.islike = true;
                videoEntity.likes = ++likeNum;
                if (listener != null) {
                    listener.onLike(entity);
                }
                LikeProtocol protocol = new LikeProtocol(getContext().getApplicationContext());
                protocol.request(videoEntity.getId(), true, null);
            }
            showLikeAnimation();
            setLikeStatus(entity);
        }
    }

    /**
     * The overlay is added to the decor view so it can draw outside the row's bounds. likeIcon is
     * hidden while the overlay plays.
     */
    private void showLikeAnimation() {
        if (hostActivity == null) {
            return;
        }
        final ViewGroup rootView = (ViewGroup) hostActivity.getWindow().getDecorView();
        likeAnimView = new SVFrescoImageView(getContext());
        likeAnimView.setScaleType(ImageView.ScaleType.CENTER);
        likeIcon.setVisibility(View.INVISIBLE);
        int width = DisplayUtil.dip2px(getContext(), 40.0f),
                height = width;
        rootView.addView(likeAnimView, new ViewGroup.LayoutParams(width, height));

        int[] location = new int[2];
        likeIcon.getLocationOnScreen(location);
        // Centers the 40 dp overlay on the icon using its screen position. Example: 40 dp at
        // density 3 is 120 px, so an icon 72 px wide at screen x 100 gives x = 100 − (120 − 72) /
        // 2 = 76.
        float x = location[0] - (width - likeIcon.getWidth()) / 2,
                y = location[1] - (height - likeIcon.getHeight()) / 2;
        likeAnimView.setX(x);
        likeAnimView.setY(y);
        FrescoAnimUtils.loadAnimation(likeAnimView, R.drawable.a6, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // The frame listener can only be attached to an AnimatedDrawable2, so the cleanup
                // below depends on that type.
                if (animatable != null && animatable instanceof AnimatedDrawable2) {
                    ((AnimatedDrawable2) animatable).setAnimationListener(new BaseAnimationListener() {
                        int lastFrame = 0;

                        @Override
                        public void onAnimationStart(AnimatedDrawable2 animatedDrawable) {

                        }

                        @Override
                        public void onAnimationStop(AnimatedDrawable2 animatedDrawable) {

                        }

                        @Override
                        public void onAnimationReset(AnimatedDrawable2 animatedDrawable) {

                        }

                        @Override
                        public void onAnimationFrame(AnimatedDrawable2 animatedDrawable, int frameNumber) {
                            // The animation ends on the last frame, or when the frame number drops
                            // below the previous one because playback looped back. Removing the
                            // overlay and nulling likeAnimView is what lets handleLike accept the
                            // next like.
                            if (frameNumber >= animatedDrawable.getFrameCount() - 1 || frameNumber < lastFrame) {
                                animatedDrawable.stop();
                                rootView.removeView(likeAnimView);
                                likeAnimView = null;
                                likeIcon.setVisibility(View.VISIBLE);
                            }
                            lastFrame = frameNumber;
                        }
                    });
                    animatable.start();
                }
            }
        }, width, height);
    }

    /**
     * A movement method that reacts only to ClickableSpans: it highlights the span under a press
     * and fires it on release, with no cursor or arbitrary selection. A single shared instance is
     * created lazily on first use.
     */
    public static class SpanClickMovementMethod extends BaseMovementMethod {
        private static SpanClickMovementMethod instance;

        public static SpanClickMovementMethod getInstance() {
            if (instance == null)
                instance = new SpanClickMovementMethod();
            return instance;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return false;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch point from view coordinates to text layout coordinates by
                // subtracting padding and adding scroll, then maps it to a line and a character
                // offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length > 0) {
                    // ACTION_DOWN selects the span's range as a pressed highlight, and ACTION_UP
                    // calls its onClick. Both return true, consuming the event.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // A press outside any span clears the highlight and returns false. Other
                    // actions, such as move or cancel, skip all of this and also return false.
                    Selection.removeSelection(buffer);
                }
            }
            return false;
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Each new text starts with no selection, so no stale highlight carries over.
            Selection.removeSelection(text);
        }
    }

    /**
     * Redraws the like icon, count and count color from the entity's OpusInfo. Both bind and
     * handleLike call it, and it does nothing when the entity, its video or the views are missing.
     */
    private void setLikeStatus(final SvFollowEntity entity) {
        if (entity == null || entity.getVideo() == null || likeCountTv == null || likeIcon == null) {
            return;
        }
        OpusInfo videoEntity = entity.getVideo();
        likeIcon.setImageDrawable(videoEntity.islike ? likedDrawable : unlikedDrawable);
        likeCountTv.setText(CountFormatUtils.format(videoEntity.likes));
        likeCountTv.setTextColor(videoEntity.islike ? likedColor : unlikedColor);
    }
}
