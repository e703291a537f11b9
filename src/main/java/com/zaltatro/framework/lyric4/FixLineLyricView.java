/*
 * Shows one lyric line, or two stacked lines, at a fixed height, and turns taps and long presses
 * on a line into listener callbacks. refresh, setAdapter and setSingleLine only record state and
 * mark the layout stale. onDraw then calls rebuildLayout, which fills a CompositeLyricItem around
 * the current line and requests a new layout when its height changed, so that onMeasure can size
 * the view to it. Touch handling is a chain of posted runnables: a press task, then a long-press
 * task, with the click delivered after release. The slot a touch hits is turned back into a line
 * number by lineIndexOf.
 */
package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.adapter.LineAdapter;
import com.zaltatro.framework.lyric4.adapter.LyricItemFactory;
import com.zaltatro.framework.lyric4.item.CompositeLyricItem;
import com.zaltatro.framework.lyric4.item.LyricItem;
import com.zaltatro.framework.lyric4.view.EmptyItem;

public class FixLineLyricView extends BaseLyricView {
    /**
     * 点中的行
     */
    private int pressedLine = -1;
    /**
     * Updated on every move event, so the slop test in onTouchMove compares consecutive events
     * rather than the distance from the down point.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Source of the line items; it can be built lazily in rebuildLayout from getLyricData() when
     * none was set.
     */
    private LineAdapter adapter;
    /**
     * 当前的行
     */
    private int currentLine = -1;

    /**
     * Scaled slop from ViewConfiguration, in pixels, so the move threshold follows screen density.
     */
    private int touchSlop;
    private PressDownTask pressDownTask;
    private LongPressTask longPressTask;
    /**
     * Set by LongPressTask and reset on each down, so that onTouchUp skips the click once a long
     * press has fired.
     */
    private boolean longPressTriggered;
    /**
     * 是否单行歌词
     */
    private boolean singleLine = false;
    /**
     * 当前是否双语歌词
     */
    private boolean bilingual = false;
    /**
     * Holds one item, or two in parity order; it is null until the first draw and again after
     * release, and is recreated on every rebuild.
     */
    private CompositeLyricItem layout;
    /**
     * Click delivery that is waiting out the pressed-state duration; a new tap removes an unfired
     * one before posting its own.
     */
    private Runnable pendingRunnable;

    public FixLineLyricView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    public FixLineLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initTouchSlop() {
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        touchSlop = conf.getScaledTouchSlop();
    }

    /**
     * 设置适配器
     *
     * @param adapter 适配器
     */
    public void setAdapter(LineAdapter adapter) {
        this.adapter = adapter;
        // A false layoutValid makes the next onDraw rebuild the items from this adapter.
        layoutValid = false;
        invalidate();
    }

    /**
     * 设置是否单行歌词模式
     *
     * @param singleLine true 单行歌词
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        layoutValid = false;
        invalidate();
    }

    /**
     * True when a layout holds one item instead of two.
     */
    private boolean isSingleOrBilingual() {
        return bilingual || singleLine;
    }

    /**
     * Maps a slot back to a line number. With two items and an odd current line, slot 0 holds the
     * next line, so currentLine 3 gives slot 0 → 4 and slot 1 → 3. Otherwise it is a plain offset:
     * currentLine 2 gives 2 and 3.
     */
    private int lineIndexOf(int slot) {
        if (layout != null && layout.getItemCount() == 2 && currentLine % 2 != 0) {
            return currentLine + 1 - slot;
        }
        return currentLine + slot;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
        // The height comes from the built layout when it has items. Otherwise it is room for two
        // rows: a text height of 60, a gap of 10 and no padding give (60 + 10) * 2 = 140.
        if (layout != null && !layout.isEmpty()) {
            setMeasuredDimension(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(layout.getMeasuredHeight(),
                            MeasureSpec.EXACTLY));
        } else {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            setMeasuredDimension(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (int) ((fontMetrics.bottom - fontMetrics.top + getConfig().getLineGap()) * 2 + getPaddingTop() + getPaddingBottom()),
                            MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setLanguage(Language language) {
        // Translation and transliteration switch the layout to one item per line, because each
        // item then carries the second text itself.
        if (language == Language.Translation || language == Language.Transliteration) {
            bilingual = true;
        } else {
            bilingual = false;
        }
        super.setLanguage(language);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When this flag is set, the base view handles touch and none of the press tasks run.
        if (delegateTouchToSuper) {
            return super.onTouchEvent(event);
        }
        if (clickEnabled || this.longClickEnabled) {
            // Line hit-testing needs items; with an empty layout the event falls through to the
            // default-click path below.
            if (layout != null && !layout.isEmpty()) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onTouchMove(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancelPress();
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUp(event);
                        break;
                }
                return true;
            }
        }

        // ACTION_DOWN is consumed so that the matching ACTION_UP is delivered, and that UP runs
        // the default click; this path returns true for every action.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            return true;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            handleDefaultClick(event);
        }
        return true;
    }

    private void onTouchMove(MotionEvent motionEvent) {
        float curY = motionEvent.getY();
        float curX = motionEvent.getX();
        int yOffset = (int) (lastTouchY - curY);
        int xOffset = (int) (lastTouchX - curX);
        lastTouchY = curY;
        lastTouchX = curX;
        // Past the slop the gesture counts as a scroll: the highlight is cleared and both pending
        // tasks are dropped, so neither a press nor a long press fires.
        if (Math.abs(yOffset) > touchSlop || Math.abs(xOffset) > touchSlop) {
            if (pressedLine != -1 && layout != null) {
                LyricItem item = layout.getItem(pressedLine);
                layout.setItemPressed(item, false, this);
            }
            removeCallbacks(pressDownTask);
            removeCallbacks(longPressTask);
        }
    }

    private void onTouchDown(MotionEvent motionEvent) {
        lastTouchY = motionEvent.getY();
        lastTouchX = motionEvent.getX();
        if (clickEnabled || longClickEnabled) {
            longPressTriggered = false;
            if (pressDownTask == null) {
                pressDownTask = new PressDownTask();
            }
            pressDownTask.downX = motionEvent.getX();
            pressDownTask.downY = motionEvent.getY();
            // The press highlight waits 500 ms, so a quick tap or a scroll never highlights a row.
            postDelayed(pressDownTask, 500);
        }
    }

    private void onTouchUp(MotionEvent motionEvent) {
        // Release cancels a press or long press that has not fired yet.
        removeCallbacks(pressDownTask);
        removeCallbacks(longPressTask);
        if (longPressTriggered) {
            return;
        }
        if (clickEnabled) {
            // The hit is recomputed at the up point, since the press task may never have run on a
            // quick tap.
            pressedLine = findLineIndexAt(motionEvent.getX(), motionEvent.getY());
            if (pressedLine != -1) {
                if (layout != null) {
                    final LyricItem item = layout.getItem(pressedLine);
                    // findLineIndexAt only tests the vertical range, so contains adds the
                    // horizontal check; a miss or a locked view falls back to the default click.
                    if (item != null && item.contains(motionEvent.getX(), motionEvent.getY()) && !isTouchLocked()) {
                        layout.setItemPressed(item, true, this);
                        if (pendingRunnable != null) {
                            removeCallbacks(pendingRunnable);
                        }
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                pendingRunnable = null;
                                if (layout != null) {
                                    layout.setItemPressed(item, false, FixLineLyricView.this);
                                }
                                if (lineClickListener != null) {
                                    // The reported index maps the slot back to its line number,
                                    // taking the two-line parity order into account.
                                    lineClickListener.onLineClick(item, lineIndexOf(pressedLine));
                                }
                                pressedLine = -1;
                            }
                        };
                        // The delay keeps the pressed state visible briefly before the highlight
                        // is cleared and the listener is called.
                        postDelayed(pendingRunnable, ViewConfiguration.getPressedStateDuration());
                    } else {
                        // A row matched, but the point is outside the item or touch is locked.
                        handleDefaultClick(motionEvent);
                    }
                }
            }
        } else {
            handleDefaultClick(motionEvent);
        }
    }

    /**
     * Clears every item directly, because the pressed slot may not be known when the gesture is
     * cancelled.
     */
    private void cancelPress() {
        removeCallbacks(pressDownTask);
        removeCallbacks(longPressTask);
        if (layout != null) {
            for (int i = 0; i < layout.getItemCount(); i++) {
                LyricItem lyricItem = layout.getItem(i);
                lyricItem.setPressed(false);
            }
        }
        invalidate();
    }

    @Override
    public void refresh() {
        // The line to show is the attach info's current line; a change only marks the layout
        // stale, and the clamp keeps it within the adapter's range.
        int line = getConfig().getCurrentLine();
        if (currentLine != line) {
            currentLine = line;
            if (adapter != null && adapter.getCount() > 1) {
                if (isSingleOrBilingual()) {
                    if (currentLine > adapter.getCount() - 1) {
                        currentLine = adapter.getCount() - 1;
                    }
                } else {
                    if (currentLine > adapter.getCount() - 1) {
                        currentLine = adapter.getCount() - 1;
                    }
                }
            }
            layoutValid = false;
        }
        invalidate();
    }

    @Override
    public void onLyricDataChanged(LyricData lyricData) {
        // New data replaces the adapter, which also marks the layout stale.
        setAdapter(new LyricItemFactory(getContext(), lyricData, getConfig()));
    }

    @Override
    public void release() {
        super.release();
        // The reset is posted to uiHandler rather than done inline. With layout and adapter null,
        // the next draw falls to drawDefault.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                layout = null;
                adapter = null;
                layoutValid = false;
                currentLine = -1;
                pressedLine = -1;
                getConfig().setLanguage(Language.Origin);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout is built lazily here, so the state setters can be called many times before
        // one rebuild.
        if (!layoutValid) {
            rebuildLayout();
        }
        if (layout != null && !layout.isEmpty()) {
            layout.draw(canvas);
        } else {
            drawDefault(canvas);
        }
    }

    private void rebuildLayout() {
        layout = new CompositeLyricItem(getContext());
        // setAdapter also clears layoutValid, but the code below sets it again when items are
        // added.
        if (adapter == null && getLyricData() != null) {
            setAdapter(new LyricItemFactory(getContext(), getLyricData(), getConfig()));
        }
        // When the lyric type is 3, only adapter item 0 is shown, whatever the current line is,
        // and isTouchLocked blocks presses.
        if (getLyricData() != null && layout != null && getLyricData().getLyricType() == 3) {
            if (adapter != null) {
                if (adapter.getCount() != 0) {
                    LyricItem lyricItem = adapter.createItem(0);
                    layout.addItem(lyricItem);
                    layout.measure(getMeasuredWidth(), getMeasuredHeight());
                    layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                    layoutValid = true;
                    // onMeasure takes its height from this layout, so a height change needs a new
                    // measure pass.
                    if (getHeight() != layout.getMeasuredHeight()) {
                        requestLayout();
                    }
                }
            }

        } else if (adapter != null && layout != null) {
            if (adapter.getCount() != 0) {
                // With no current line (-1) nothing is added: the layout stays empty and invalid,
                // so each draw rebuilds it and draws the default.
                if (currentLine != -1) {
                    if (isSingleOrBilingual() || adapter.getCount() == 1) {
                        if (currentLine > adapter.getCount() - 1) {
                            currentLine = adapter.getCount() - 1;
                        }
                        LyricItem lyricItem = adapter.createItem(currentLine);
                        layout.addItem(lyricItem);
                        layout.measure(getMeasuredWidth(), getMeasuredHeight());
                        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                    } else {
                        if (currentLine > adapter.getCount() - 1) {
                            currentLine = adapter.getCount() - 1;
                        }
                        LyricItem currentItem = adapter.createItem(currentLine);
                        LyricItem nextItem = null;
                        // On the last line the partner slot is an EmptyItem with half the line gap
                        // above and below, so two-row height is kept; findLineIndexAt skips it.
                        if (currentLine + 1 < adapter.getCount()) {
                            nextItem = adapter.createItem(currentLine + 1);
                        } else {
                            nextItem = new EmptyItem(getContext(), getConfig());
                            nextItem.setMarginTop(getConfig().getLineGap() / 2);
                            nextItem.setMarginBottom(getConfig().getLineGap() / 2);
                        }
                        // 偶数行在上方，奇数行在下方
                        if (currentLine % 2 == 0) {
                            layout.addItem(currentItem);
                            layout.addItem(nextItem);
                        } else {
                            layout.addItem(nextItem);
                            layout.addItem(currentItem);
                        }
                        layout.measure(getMeasuredWidth(), getMeasuredHeight());
                        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                    }
                    layoutValid = true;
                    if (getHeight() != layout.getMeasuredHeight()) {
                        requestLayout();
                    }
                }

            }

        }
    }

    /**
     * Touch is locked when the lyric type is 3, otherwise it is locked while the click blocker
     * reports blocking.
     */
    private boolean isTouchLocked() {
        if (getLyricData() != null && getLyricData().getLyricType() == 3) {
            return true;
        } else if (clickBlocker != null) {
            return clickBlocker.isBlocking();
        } else {
            return false;
        }
    }

    /**
     * Returns a slot index into layout, not a lyric line, taking the first item whose vertical
     * bounds include y; -1 when none.
     */
    private int findLineIndexAt(float x, float y) {
        if (layout == null) {
            return -1;
        }
        int line = -1;
        for (int i = 0; i < layout.getItemCount(); i++) {
            LyricItem borderItem = layout.getItem(i);
            if (borderItem.getBounds().top <= y && borderItem.getBounds().bottom >= y
                    && !(borderItem instanceof EmptyItem)) {
                line = i;
                break;
            }
        }
        return line;
    }

    /**
     * 长按Task
     */
    private class LongPressTask implements Runnable {
        float downX;
        float downY;

        @Override
        public void run() {
            // The flag is set even when no listener runs, so the following up still skips the
            // click.
            longPressTriggered = true;
            if (pressedLine != -1 && layout != null) {
                final LyricItem item = layout.getItem(pressedLine);
                if (item != null && !isTouchLocked() && longClickEnabled) {
                    layout.setItemPressed(item, false, FixLineLyricView.this);
                    if (lineLongClickListener != null) {
                        // Same index rule as the click path: the slot is mapped back to its
                        // line number.
                        lineLongClickListener.onLineLongClick(item, lineIndexOf(pressedLine), downY);
                    }
                }
            }
            // The slot is cleared in every case, so a later up recomputes it.
            pressedLine = -1;
        }
    }

    /**
     * 按下Task
     */
    private final class PressDownTask implements Runnable {
        float downX;
        float downY;

        @Override
        public void run() {
            // Runs 500 ms after down with the down coordinates, not the current finger position.
            pressedLine = findLineIndexAt(downX, downY);
            if (pressedLine != -1 && layout != null) {
                final LyricItem item = layout.getItem(pressedLine);
                if (item != null && item.contains(downX, downY) && !isTouchLocked()) {
                    // The row is highlighted only for long-click use; a plain click gets its
                    // highlight on release in onTouchUp.
                    if (longClickEnabled) {
                        layout.setItemPressed(item, true, FixLineLyricView.this);
                    }
                    if (longPressTask == null) {
                        longPressTask = new LongPressTask();
                    }
                    longPressTask.downX = downX;
                    longPressTask.downY = downY;
                    // The long press fires 300 ms after the press task, which is 800 ms after
                    // down, unless a move, up or cancel removes it.
                    postDelayed(longPressTask, 300);
                }
            }
        }
    }
}
