/*
 * A Gallery used as a banner carousel that can advance by itself every 5 seconds and stops a
 * parent pager from taking its touches. startAutoScroll posts autoScrollTask, which sends message
 * 598 and posts itself again. The handler then steps to the next item, or back to the first one
 * after the last. Attaching restarts the cycle if it was running, and detaching cancels the
 * pending task and messages. The handler holds the gallery through a weak reference.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

public class BannerGallery extends Gallery {

    private boolean flingEnabled = true;
    private boolean autoPlaying = false;
    /**
     * Handler's no-argument constructor binds to the constructing thread's Looper, so the view
     * must be created on a thread that has one.
     */
    private final Handler handler = new GalleryHandler(this);
    /**
     * Set through setPager; every dispatch and intercept call asks it not to intercept touches.
     */
    private ViewGroup pager;

    private static class GalleryHandler extends Handler {

        private final WeakReference<BannerGallery> galleryRef;

        public GalleryHandler(BannerGallery gallery) {
            galleryRef = new WeakReference<>(gallery);
        }

        @Override
        public void handleMessage(Message msg) {
            // The gallery may have been garbage-collected while the message was queued; in that
            // case there is nothing to do.
            BannerGallery gallery = this.galleryRef.get();
            if (gallery == null) {
                return;
            }
            switch (msg.what) {
                case 598: {
                    int pos = gallery.getSelectedItemPosition();
                    try {
                        if (gallery.hasNextPosition(pos)) {
                            // A scroll of distance 1 is followed by a synthetic right-arrow key
                            // press, which moves the selection one item forward.
                            gallery.onScroll(null, null, 1, 0);
                            gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        } else {
                            // After the last item, the selection wraps to position 0 with
                            // animation.
                            gallery.setSelection(0, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerGallery(Context context) {
        this(context, null);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When false, onTouchEvent ignores drags longer than 5 pixels, and onFling consumes flings
     * without moving.
     */
    public void setFling(boolean finggling) {
        flingEnabled = finggling;
    }

    private boolean hasNextPosition(int postion) {
        return (postion < getCount() - 1);
    }

    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flingEnabled) {
            int keycode = isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
            try {
                onKeyDown(keycode, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return true;
    }

    private float downX = 0;
    private float downY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With flinging disabled, the down position is recorded. A move, up or cancel more than 5
        // px from it on either axis returns false without calling super, so the drag does not
        // scroll the gallery. Up and cancel also clear the pressed state first.
        if (!flingEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    // fall through to the distance check
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getX() - downX) > 5 || Math.abs(event.getY() - downY) > 5) {
                        return false;
                    }
                    break;
            }
            if (pager != null) {
                pager.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoPlaying) {
                return;
            }
            // Clearing any queued 598 message before sending a new one leaves at most one pending
            // step; startAutoScroll then schedules the next tick.
            handler.removeMessages(598);
            handler.sendEmptyMessage(598);
            startAutoScroll();
        }
    };

    /**
     * Removing the pending task before posting keeps repeated calls from stacking timers; the
     * first step comes 5000 ms after the latest call.
     */
    public void startAutoScroll() {
        autoPlaying = true;
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask,5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle when the view returns to a window, because onDetachedFromWindow
        // removed the pending task.
        if (autoPlaying) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending work is removed first so that no step runs after the view has left its window.
        handler.removeCallbacks(autoScrollTask);
        handler.removeMessages(598);
        super.onDetachedFromWindow();
    }

    public void setPager(ViewGroup pager) {
        this.pager = pager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event before the gallery handles it, so the parent pager does not take
        // horizontal drags away.
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

}
