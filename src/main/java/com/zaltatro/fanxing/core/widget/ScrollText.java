/*
 * A TextView that scrolls its text sideways by moving its scroll position a fixed step on each
 * tick of itself as a Runnable, which reposts itself every scrollDelayed ms. Nothing here posts
 * the first tick, so run() must be called or posted from outside to start. The first draw measures
 * the text width, fixes the view width, adjusts margins and gravity and sets the starting offset.
 * Ticks continue until stopScroll, detachment or the pass limit in scrollTimes; reaching the limit
 * clears the text and notifies the ScrollTextListener.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ScrollText extends TextView implements Runnable {
    /**
     * Next scroll X; a leftward pass starts at -textWidth and rises by speedPx per tick, and a
     * rightward pass starts at +textWidth and falls.
     */
    private int scrollOffset;
    private boolean stopped = false;
    /**
     * True only while a tick queued by run() is pending, so a run() call from outside is
     * recognised and clears stopped.
     */
    private boolean tickPosted = false;
    private int textWidth;
    /**
     * Width is measured only on the first draw; text set later keeps the earlier textWidth.
     */
    private boolean measured = false;
    /**
     * Zero or less means no limit.
     */
    private int scrollTimes = 0;
    /**
     * Starts at 1 and rises on each wrap; with scrollTimes 2 the first wrap reaches 2 and that
     * tick stops, and with scrollTimes 1 the very first tick stops.
     */
    private int currentTimes = 1;
    private boolean scrollToLeft = true;
    /**
     * Defaults give 5 px every 10 ms.
     */
    private int speedPx = 5;
    private int scrollDelayed = 10;
    private boolean needsLayout = true;
    private int viewWidth = 480;
    /**
     * Pixels scrolled since creation; at speed 5 it reaches 35 on the seventh tick, the first
     * value above 30, and the view is made visible.
     */
    private int tickCount = 0;

    public ScrollText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setScrollToLeft(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measured) {
            this.getTextWidth();
            measured = true;
        }
    }

    /**
     * Needs the layout params to be MarginLayoutParams. When the text is wider than the view, the
     * margin opposite the scroll direction becomes minus the view width and, in a FrameLayout,
     * gravity pins the other side; narrower text gets zero margins.
     */
    private void getTextWidth() {
        Paint paint = this.getPaint();
        textWidth = (int) paint.measureText(this.getText().toString());
        if (!measured) {
            viewWidth = this.getWidth();
            measured = true;
        }
        if (needsLayout) {
            this.setWidth(viewWidth);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            this.scrollOffset = textWidth;
            if (this.scrollToLeft) {
                this.scrollOffset = -scrollOffset;
            }
            if (this.textWidth > this.getWidth()) {
                if (this.scrollToLeft) {
                    layoutParams.rightMargin = -viewWidth;
                    layoutParams.leftMargin = 0;
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    }
                } else {
                    layoutParams.rightMargin = 0;
                    layoutParams.leftMargin = -viewWidth;
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    }
                }
            } else {
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = 0;
            }
            this.setLayoutParams(layoutParams);
            needsLayout = false;
        }
    }

    public void run() {
        // A call that was not posted by the previous tick starts scrolling again.
        if (!tickPosted) {
            stopped = false;
        }
        tickPosted = false;
        if (this.scrollToLeft) {
            if (this.textWidth > 0) {
                this.scrollOffset += speedPx;
            }
        } else {
            if (this.textWidth > 0) {
                this.scrollOffset -= speedPx;
            }
        }
        // 滚动一段距离后再确保可见
        if (this.textWidth >= 0) {
            this.scrollTo(scrollOffset, 0);
            tickCount += speedPx;
            if (tickCount > 30 && this.getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
            }
        }
        if (stopped) {
            currentTimes = 0;
            this.setText("");
            this.clearAnimation();
            if (this.scrollTextListener != null) {
                this.scrollTextListener.onScrollFinished();
            }
            return;
        }
        // A leftward pass ends when scrollX reaches the view width, or the text width if that is
        // smaller; width 300 and text 200 wrap at 200 and reset the offset to -200.
        if (this.scrollToLeft) {
            int _offset = this.getWidth();
            if (this.textWidth < this.getWidth()) {
                _offset = this.textWidth;
            }
            if (this.getScrollX() >= _offset) {
                this.scrollTo(this.textWidth, 0);
                this.scrollOffset = -textWidth;
                if (this.textWidth > 0) {
                    currentTimes += 1;
                }
            }
        } else {
            // A rightward pass with narrower text runs further: width 300 and text 200 wrap once
            // scrollX falls to -500.
            int _offset = this.getWidth();
            if (this.textWidth < this.getWidth()) {
                _offset = this.getWidth() + this.textWidth;
            }
            if (this.getScrollX() <= -_offset) {
                this.scrollTo(this.textWidth, 0);
                this.scrollOffset = this.textWidth;
                if (this.textWidth > 0) {
                    currentTimes += 1;
                }
            }
        }
        if (scrollTimes > 0) {
            if (currentTimes >= scrollTimes) {
                stopped = true;
                currentTimes = 0;
                this.setText("");
                this.clearAnimation();
                if (this.scrollTextListener != null) {
                    this.scrollTextListener.onScrollFinished();
                }
                return;
            }
        }
        // Removing first keeps at most one tick queued even when run() was also called from
        // outside.
        this.removeCallbacks(this);
        tickPosted = true;
        this.postDelayed(this, this.scrollDelayed);
    }

    public int getScrollTimes() {
        return scrollTimes;
    }

    public void setScrollTimes(int scrollTimes) {
        this.scrollTimes = scrollTimes;
    }

    /**
     * The offset uses the current textWidth, which is 0 when the constructor calls this, so the
     * real start is set by the first measurement.
     */
    public void setScrollToLeft(boolean scrollToLeft) {
        this.scrollToLeft = scrollToLeft;
        this.scrollOffset = textWidth;
        if (scrollToLeft) {
            this.scrollOffset = -scrollOffset;
        }
    }

    public int getSpeedPx() {
        return speedPx;
    }

    public void setSpeedPx(int speedPx) {
        this.speedPx = speedPx;
    }

    public int getScrollDelayed() {
        return scrollDelayed;
    }

    public void setScrollDelayed(int scrollDelayed) {
        this.scrollDelayed = scrollDelayed;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the queued tick here keeps it from running after the view leaves the window.
        stopScroll();
    }

    public int getCurrentTimes() {
        return this.currentTimes;
    }

    /**
     * Stops without clearing the text or calling the listener; a later outside run() starts again
     * because tickPosted is false.
     */
    public void stopScroll() {
        stopped = true;
        tickPosted = false;
        try {
            this.removeCallbacks(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ScrollTextListener {
        void onScrollFinished();
    }

    private ScrollTextListener scrollTextListener;

    public void setScrollTextListener(ScrollTextListener scrollTextListener) {
        this.scrollTextListener = scrollTextListener;
    }
}
