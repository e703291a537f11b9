/*
 * Shows musical-note images that rise from the bottom-right corner of the view, drifting sideways,
 * spinning and fading out over three seconds. While the view is attached, a Handler runnable fires
 * once a second and starts one note. Each note is a MusicalNote that owns an ImageView added to
 * this layout plus an AnimatorSet. Finished notes return to notePool and are reused before new
 * ones are made, so a new child ImageView is added only when no finished note is waiting.
 * Detaching stops the ticker, but notes already animating are not cancelled there.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Random;

public class AlbumMusicalNoteView extends RelativeLayout {

    /**
     * setUp picks one of these at random for a new note, and restart picks one again each time a
     * note is replayed.
     */
    private int[] noteDrawables = new int[]{
            R.drawable.ab6, R.drawable.ab7, R.drawable.ab8,
            R.drawable.ab9, R.drawable.ab_, R.drawable.aba,
            R.drawable.abb, R.drawable.abc, R.drawable.abd, R.drawable.abe
    }; //音符的样式
    /**
     * Set on attach and cleared on detach; the ticker re-posts itself only while this is true.
     */
    private boolean running = false;
    /**
     * Holds notes whose animation has ended. startAnimation takes from the head, and
     * onAnimationEnd adds a note only when it is not already present, so each note appears at most
     * once.
     */
    private LinkedList<MusicalNote> notePool = new LinkedList<>();
    private Handler handler;
    private Random random = new Random();
    /**
     * Both start at 80dp and are replaced by the measured size in onMeasure. A note reads height
     * only in setUp, which runs once per note, so notes created before a size change keep the old
     * travel distance.
     */
    private int width, height;
    /**
     * Maps a whole-degree angle to its tangent and is shared by all notes, so Math.tan runs at
     * most once per angle; angles fall between 5 and 54.
     */
    private SparseArray<Float> angleCache = new SparseArray<>();
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Each run starts one note and then re-posts itself one second later. Removing before
            // posting keeps a single pending copy of the ticker.
            startAnimation();
            if (running) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1_000);
            }
        }
    };

    public AlbumMusicalNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumMusicalNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // new Handler() binds to the looper of the thread that builds the view, so ticks and
        // animations start on that thread.
        handler = new Handler();
        width = DeviceUtils.dpToPx(getContext(), 80.0F);
        height = DeviceUtils.dpToPx(getContext(), 80.0F);
    }

    /**
     * 开始一次音符动画
     */
    private void startAnimation() {
        MusicalNote note;
        // A finished note is reused when one is waiting. Otherwise a new note is created, which
        // also adds a new ImageView to this layout.
        if (notePool.isEmpty()) {
            note = new MusicalNote(this);
        } else {
            int index = random.nextInt(notePool.size());
            FxLog.debug("AlbumMusicalNoteView", "startAnimation: size = " + notePool.size() + ",index" + index);
            note = notePool.remove();
        }
        note.restart();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        // Removing before posting prevents a second ticker chain if attach happens while a tick is
        // still queued.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    /**
     * One reusable note: an ImageView pinned to the parent's bottom-right corner plus an animator
     * set built once in setUp. restart only swaps the image and starts the set again. The parent
     * is held weakly.
     */
    private static class MusicalNote {
        private AnimatorSet animatorSet;
        private ObjectAnimator rotateAnimator;
        private ObjectAnimator alphaAnimator;
        private ValueAnimator translateAnimator;
        private int angle;
        private Random random;
        private ImageView noteView;
        private WeakReference<AlbumMusicalNoteView> owner;

        public MusicalNote(AlbumMusicalNoteView owner) {
            this.owner = new WeakReference<>(owner);
            this.random = owner.random;
            setUp();
        }

        private void setUp() {
            // When the owner is gone, setup is skipped and noteView and animatorSet stay null.
            // restart then returns early on the same owner check.
            if (owner == null) {
                return;
            }
            AlbumMusicalNoteView ownerView;
            if ((ownerView = owner.get()) == null) {
                return;
            }
            int index = random.nextInt(ownerView.noteDrawables.length);
            int drawable = ownerView.noteDrawables[index];
            // The ImageView is created and added to the parent only the first time; later setUp
            // calls reuse it.
            if (noteView == null) {
                noteView = new ImageView(owner.get().getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_RIGHT, TRUE);
                params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                noteView.setImageResource(drawable);
                owner.get().addView(noteView, params);
            }

            if (alphaAnimator == null) {
                alphaAnimator = new ObjectAnimator();
            }
            alphaAnimator.setPropertyName("alpha");
            alphaAnimator.setFloatValues(1.0f, 0.f);
            alphaAnimator.setTarget(noteView);
            alphaAnimator.setDuration(3000);

            if (rotateAnimator == null) {
                rotateAnimator = new ObjectAnimator();
            }
            rotateAnimator.setPropertyName("rotation");
            rotateAnimator.setFloatValues(0, 180);
            rotateAnimator.setDuration(3000);
            rotateAnimator.setTarget(noteView);

            if (translateAnimator == null) {
                translateAnimator = new ValueAnimator();
            }
            translateAnimator.setTarget(noteView);
            translateAnimator.setInterpolator(new LinearInterpolator());
            translateAnimator.setDuration(3000);
            // The value runs from 0 to minus the owner's height, so the note climbs the full
            // height of the view. For a height of 240 px, it goes from 0 to -240.
            translateAnimator.setFloatValues(0, -owner.get().height);
            final SparseArray<Float> angleCache = owner.get().angleCache;
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The x offset is tan(angle) times y, so the path is a straight line tilted
                    // angle degrees from vertical. At angle 45 and y = -100, x is also -100, so
                    // the note drifts left because y is negative.
                    float nextY = (float) animation.getAnimatedValue();
                    Float tan = angleCache.get(angle);
                    if (tan == null) {
                        tan = (float) Math.tan(angle * Math.PI / 180);
                        angleCache.put(angle, tan);
                    }
                    float nextX = tan * nextY;
                    noteView.setTranslationX(nextX);
                    noteView.setTranslationY(nextY);
                }
            });
            // The three animators run together for 3000 ms. Translation is linear, while alpha and
            // rotation keep the default accelerate-decelerate interpolator.
            animatorSet = new AnimatorSet();
            animatorSet.play(translateAnimator).with(rotateAnimator).with(alphaAnimator);
            animatorSet.addListener(new ViewUtils.AnimatorListenerAdapter2() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // A fresh angle is drawn on every start, so a reused note takes a new path;
                    // the update listener reads this field on each frame.
                    angle = random.nextInt(50) + 5;
                    FxLog.debug("AlbumMusicalNoteView", "onAnimationStart: angle= " + angle);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!ownerView.notePool.contains(MusicalNote.this)) {
                        ownerView.notePool.add(MusicalNote.this);
                        FxLog.debug("AlbumMusicalNoteView", "onAnimationEnd: add in cache,size = " + ownerView.notePool.size());
                    }
                }
            });
        }


        /**
         * 音符重新开始动画
         */
        public void restart() {
            // If the parent has been collected, any set is cancelled and nothing restarts.
            if (owner == null || owner.get() == null) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                return;
            }
            AlbumMusicalNoteView ownerView = owner.get();
            //随机选择音符样式
            if (ownerView != null) {
                int index = random.nextInt(ownerView.noteDrawables.length);
                int drawable = ownerView.noteDrawables[index];
                noteView.setImageResource(drawable);
            }
            if (animatorSet != null) {
                animatorSet.start();
            }
        }
    }
}
