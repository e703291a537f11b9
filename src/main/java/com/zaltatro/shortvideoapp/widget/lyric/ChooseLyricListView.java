/*
 * Draws two draggable handles over a lyric list so the user can pick a range of rows, and reports
 * the chosen start and end rows. Handle positions are kept in content coordinates (startFixY,
 * endFixY). They become screen y by subtracting the scroll offset from getScrollFixHeight, which
 * is computed from the fields ScrollTracker caches on each scroll. Touch events move the handles,
 * and dragging one past the visible top or bottom posts a runnable that scrolls the list step by
 * step. Each dispatchDraw pins any auto-scrolling handle, applies a pending setSelectionRange,
 * maps the handle centers back to rows, draws lines, bubbles and time labels, then calls the
 * ChooseCallback.
 */
package com.zaltatro.shortvideoapp.widget.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class ChooseLyricListView extends ListView {

    private boolean show = true;

    private Paint linePaint;
    private TextPaint textPaint;
    /**
     * Estimated height of all rows in content pixels, recomputed on every scroll callback; the end
     * handle is checked against it when the content is shorter than the view.
     */
    private float contentHeight; //滚动区域高度
    private int bubbleWidth; //气泡的宽度
    private int bubbleHeight;
    /**
     * Kept equal to endFixY - startFixY by the position setters and by both drag handlers.
     */
    private int scrollOffset; //起止滑块之间的距离
    private int bottomHitOffset; //判定起始行时，距行底部的容差
    private int topHitOffset; //判定结束行时，距行顶部的容差
    private int touchSlop; //拖动的最小距离值
    private int itemHeight; //列表item的高度 （列表item的高度固定）
    /**
     * One dp in pixels, as an int from dpToPx; also multiplies the auto-scroll duration.
     */
    private int density;
    /**
     * Top of the first visible child in view pixels; it is negative while that row is partly
     * scrolled off the top.
     */
    private int firstChildTop;
    private int mainColor;
    private int timeTextColor;
    private int lineColor;
    private Bitmap backgroundBitmap;
    private Bitmap pauseBitmap;
    private Bitmap playBitmap;
    private int horizontalMargin;
    private int startSensitiveX; //起始点滑块触摸区域
    private int endSensitiveX; //结束点滑块触摸区域
    /**
     * Top edge of the start bubble in content coordinates; its screen y is this value minus
     * getScrollFixHeight().
     */
    private int startFixY; //起始点滑块y坐标
    private int endFixY; //结束点滑块y坐标

    private float downX;
    private float downY;
    /**
     * Finger position at the last accepted drag step. Drag deltas are measured from here, and
     * updateSelection uses lastX as the x probe for pointToPosition.
     */
    private float lastX;
    private float lastY;

    private int scrollState;
    private ChooseCallback chooseCallback; //回调
    private float timeTextWidth;
    private boolean startHandlePressed; //起始点滑块的点击状态
    private boolean endHandlePressed; //结束点滑块的点击状态
    private boolean playIconPressed;
    private boolean longPressed; //长按
    private boolean autoScrollingUp; //自动向上滚动中
    private boolean autoScrollingDown; //自动向下滚动中
    //列表数据item
    private int visibleCount;
    private int firstVisibleItem;
    private int totalItemCount;
    private RectF bubbleRect;
    private int bubbleRadius;
    private boolean selectionPending; //设置setSelection 的标志
    private int startPosition; //开始位置对应的歌词片段Item进行的标号
    private int endPosition; //结束位置对应的歌词片段Item进行的标号
    private Drawable highlightDrawable;
    private Rect iconRect;
    private int iconSize;
    private int iconMarginEnd;
    private int hitSlop; //触摸区域扩大值
    private boolean playing;

    public boolean showPlayButton = false; //是否显示试听按钮
    /**
     * When true, dragging one handle shifts the other by the same delta, so the range moves as a
     * block.
     */
    private boolean clampToContent = false;

    public ChooseLyricListView(Context context) {
        super(context);
        init();
    }

    public ChooseLyricListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChooseLyricListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getScrollState() {
        return scrollState;
    }


    /**
     * Sets up paints and dp-based sizes for every constructor. The hit tolerances and the first
     * end-handle position are derived here, before any row has been laid out.
     */
    private void init() {
        density = DeviceUtils.dpToPx(getContext(), 1);
        linePaint = new Paint();
        mainColor = getResources().getColor(R.color.sa);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(mainColor);
        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DeviceUtils.dpToPx(getContext(), 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        lineColor = getContext().getResources().getColor(R.color.u4);
        timeTextColor = getContext().getResources().getColor(R.color.rm);
        textPaint.setColor(lineColor);
        // Baseline shift that centers text vertically on a y value. For example, ascent -28 and
        // descent 7 give 35 / 2 - 7 = 10.5, so text drawn at centerY + 10.5 sits centered on
        // centerY.
        textOffsetY = (textPaint.descent() - textPaint.ascent()) / 2
                - textPaint.descent();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        bubbleWidth = DeviceUtils.dpToPx(getContext(), 46);
        bubbleHeight = DeviceUtils.dpToPx(getContext(), 25);
        horizontalMargin = DeviceUtils.dpToPx(getContext(), 0);
        hitSlop = DeviceUtils.dpToPx(getContext(), 5);

        // A throwaway paint at 16 raw pixels, used only to read font metrics for the two hit
        // tolerances below.
        Paint testSize = new Paint();
        testSize.setTextSize(16);
        Paint.FontMetrics fontMetrics = testSize.getFontMetrics();

        // 10 dp plus the gap between the font's bottom and descent. updateSelection uses it to
        // push the start row forward when the handle sits this close above a row's bottom.
        bottomHitOffset = (int) (8 * density + fontMetrics.bottom - fontMetrics.descent + 2 * density);
        topHitOffset = (int) (8 * density + fontMetrics.ascent - fontMetrics.top + 2 * density);

        //回调对应的检测区域
        startSensitiveX = horizontalMargin;
        startFixY = 0;
        scrollOffset = DeviceUtils.dpToPx(getContext(), 70);
        // The first end position sits half a bubble width plus 70 dp below the start, until real
        // rows replace it through setEndPosition or setSelectionRange.
        endFixY = startFixY + bubbleWidth / 2 + scrollOffset;
        // The listener caches firstVisibleItem, item height and child top, which every
        // content-to-screen conversion depends on.
        setOnScrollListener(new ScrollTracker());
        selectionPending = false;
        highlightDrawable = new ColorDrawable(Color.parseColor("#24ffffff"));

        iconRect = new Rect();
        iconSize = DeviceUtils.dpToPx(getContext(), 23);
        iconMarginEnd = DeviceUtils.dpToPx(getContext(), 10);
        bubbleRect = new RectF(0, 0, bubbleWidth, bubbleHeight);
        bubbleRadius = DeviceUtils.dpToPx(getContext(), 77.0f / 2);
        // Width reserved for a time label, measured on an eight-character sample; lines stop at
        // this width so they do not cross the label.
        timeTextWidth = textPaint.measureText("00:00:00");
    }

    /**
     * Only showing triggers a redraw. After hiding, the overlay stays until the next draw, where
     * dispatchDraw returns early.
     */
    public void setShow(boolean show) {
        this.show = show;
        if (show) {
            invalidate();
        }
    }

    //设置起始位置
    public void setStartPosition(int position) {
        // With no laid-out children there is no row to align to, so the call does nothing.
        if (getChildCount() == 0) {
            return;
        }
        // This offset is used only for the tagged-child lookup that is logged.
        int offset = position - getFirstVisiblePosition();
        View child = getChildAt(position - getFirstVisiblePosition());
        View taggedChild = findViewWithTag("tag" + offset);

        FxLog.debug("chooselyric", "setStartPosition: child is null " + (taggedChild == null));
        if (child != null) {
            startPosition = position;

            // Centers the bubble on the row's top edge in content coordinates. Rows after the
            // first add the divider height.
            startFixY = child.getTop() + (position != 0 ? getDividerHeight() : 0)
                    - bubbleHeight / 2 + getScrollFixHeight();
            // For row 0 the handle's top is not allowed above -paddingTop.
            if (position == 0 && startFixY < -getPaddingTop()) {
                startFixY = -getPaddingTop();
            }
            scrollOffset = endFixY - startFixY;
        }


    }

    //设置结束位置
    public void setEndPosition(int position) {

        if (getChildCount() == 0) {
            return;
        }

        // A position outside the visible rows gives a null child, which leaves the end handle and
        // endPosition unchanged.
        View child = getChildAt(position - getFirstVisiblePosition());

        if (child != null) {
            endPosition = position;
            // Centers the bubble on the row's bottom edge, less the divider and 4 px.
            endFixY = child.getBottom() - getDividerHeight() - 4 - bubbleHeight / 2 + getScrollFixHeight();
            scrollOffset = endFixY - startFixY;
        }
    }


    /**
     * Rows cannot be turned into y values until the list has scrolled and laid out, so the range
     * is stored and converted by applyPendingSelection on the next dispatchDraw.
     */
    public void setSelectionRange(int from, int to) {
        this.startPosition = from;
        this.endPosition = to;
        selectionPending = true;
        // Selecting the row above makes it the first visible row, leaving one row visible above
        // the start row.
        if (from > 0) {
            setSelection(from - 1);
        } else {
            setSelection(from);
        }
    }

    /**
     * Converts the stored rows to content y, assuming equal row heights. With itemHeight 100,
     * divider 0, bubbleHeight 50, firstChildTop 0 and firstVisibleItem 2, the scroll fix is 200.
     * Start row 3 gives 0 + 100 - 25 + 200 = 275, a bubble centered on y 300. End row 5 (not last)
     * gives 275 + 300 - 25 = 550.
     */
    private void applyPendingSelection() {
        if (selectionPending) {
            selectionPending = false;
            startFixY = firstChildTop + (startPosition - firstVisibleItem)
                    * (itemHeight + getDividerHeight()) - bubbleHeight / 2
                    + getScrollFixHeight();
            // For the last row the full bubble height is subtracted, so the end bubble ends 25 px
            // higher in the example above.
            if (isLastItem(endPosition)) {
                endFixY = startFixY
                        + (endPosition + 1 - startPosition)
                                * (itemHeight + getDividerHeight()) - bubbleHeight;
            } else {
                endFixY = startFixY
                        + (endPosition + 1 - startPosition)
                                * (itemHeight + getDividerHeight()) - bubbleHeight / 2;

            }
            // If the start would sit above the padding edge, it is clamped there and the end is
            // recomputed from 0 instead of from the old start.
            if (startFixY < -getPaddingTop()) {
                startFixY = -getPaddingTop();
                if (isLastItem(endPosition)) {
                    endFixY = (endPosition + 1 - startPosition)
                            * (itemHeight + getDividerHeight()) - bubbleHeight;
                } else {
                    endFixY = (endPosition + 1 - startPosition)
                            * (itemHeight + getDividerHeight()) - bubbleHeight / 2;

                }
            }
        }
    }

    /**
     * Draws the overlay after the rows so it paints on top of them, and also drives the row and
     * callback updates once per frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!show)
            return;
        // While auto-scrolling, the dragged handle stays pinned to the visible top (start) or to
        // the visible bottom (end) as the content moves under it.
        if (autoScrollingUp) {
            startFixY = getScrollFixHeight();
        }
        if (autoScrollingDown) {
            endFixY = getHeight() + getScrollFixHeight() - bubbleHeight;
        }

        // The order matters. The pending range first sets y values, updateSelection then maps them
        // back to rows, and only after that are the labels drawn and the callback told.
        applyPendingSelection();
        prepareDraw(canvas);
        updateSelection();

        drawStartLine(canvas);
        drawEndLine(canvas);

        if (showPlayButton) {
            drawPlayButton(canvas);
        }
        notifyChooseCallback();
        // Looks up children tagged "tag" plus their adapter position and hands each one found to
        // the callback.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleCount; i++) {
            View child = findViewWithTag("tag" + i);
            if (child != null && chooseCallback != null) {
                chooseCallback.onItemDrawn(child, i);
            }
        }

    }

    private void prepareDraw(Canvas canvas) {
        int startFixY = this.startFixY + bubbleHeight / 2 - getScrollFixHeight();
        int endFixY = this.endFixY + bubbleHeight / 2 - getScrollFixHeight();
    }


    /**
     * Draws the start bubble at the left, its time label at the right, and a line joining them at
     * the bubble's center height.
     */
    private void drawStartLine(Canvas canvas) {
        int fixHeight = getScrollFixHeight();
        int startFixY = this.startFixY - fixHeight;
        bubbleRect.set(startSensitiveX, startFixY, startSensitiveX + bubbleWidth, startFixY + bubbleHeight);
        // Left edge of the time label area at the right side of the view; the label is centered in
        // it.
        float startX = getWidth() - getPaddingLeft() - timeTextWidth;
        float startY = startFixY + bubbleHeight / 2;

        String text = getLyricText(startPosition, true);
        float x = startX + timeTextWidth / 2;
        textPaint.setColor(timeTextColor);
        canvas.drawText(text, x,
                startY + textOffsetY, textPaint);
        // textPaint is shared with drawEndLine, so the color goes back to lineColor for the bubble
        // label and the next draw.
        textPaint.setColor(lineColor);

        canvas.drawLine(bubbleRect.right, startY, startX, startY, linePaint);
        // The bubble is drawn after the line so that it covers the line's end.
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, linePaint);
        FxLog.debug("chooselyric", "drawStartLine: mStartSensitiveX=" + startSensitiveX
                + ",startFixY=" + startFixY);
        canvas.drawText("开始", startSensitiveX + bubbleWidth / 2,
                startY
                        +
                        textOffsetY, textPaint);
    }

    /**
     * Returns the formatted start or end time of the row. It returns "" when the adapter is not an
     * SvLyricAdapter or the row has no item.
     */
    private String getLyricText(int position, boolean start) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SvLyricAdapter) {
            SvLyricAdapter svLyricAdapter = (SvLyricAdapter) adapter;
            SvLyricItemEntity rowEntity = svLyricAdapter.getItem(position);
            String text = "";
            if (rowEntity == null) {
                return text;
            } else {
                if (start) {
                    text = TimeUtils.formatLyricTime(svLyricAdapter.getRowStartMs(position), false);
                } else {
                    text = TimeUtils.formatLyricTime(svLyricAdapter.getRowEndMs(position), false);
                }
            }
            return text;
        } else {
            return "";
        }
    }

    /**
     * True only for the adapter's final index; an adapter of another type always gives false.
     */
    private boolean isLastItem(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SvLyricAdapter) {
            if (position == ((SvLyricAdapter) adapter).getCount() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors drawStartLine: the bubble is at the right, the time label is at the left, and the
     * line runs from the label's right edge into the bubble.
     */
    private void drawEndLine(Canvas canvas) {
        int fixHeight = getScrollFixHeight();
        int endFixY = this.endFixY - fixHeight;
        bubbleRect.set(endSensitiveX, endFixY, endSensitiveX + bubbleWidth, endFixY + bubbleHeight);

        float endY = endFixY + bubbleHeight / 2;

        String text = getLyricText(endPosition, false);

        textPaint.setColor(timeTextColor);


        canvas.drawText(text, startSensitiveX + timeTextWidth / 2,
                endY + textOffsetY, textPaint);

        textPaint.setColor(lineColor);

        canvas.drawLine(getPaddingLeft() + timeTextWidth, endY, bubbleRect.right, endY, linePaint);
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, linePaint);
        canvas.drawText("结束", endSensitiveX + bubbleWidth / 2,
                endY + textOffsetY, textPaint);
        FxLog.debug("chooselyric", "drawEndLine: mEndSensitiveX=" + endSensitiveX
                + ",endFixY=" + endFixY);
    }

    /**
     * Baseline shift set in init that centers text on a y value.
     */
    private float textOffsetY;

    /**
     * 绘制跳转歌词到某处播放的按钮
     *
     * @param canvas 画板
     */
    private void drawPlayButton(Canvas canvas) {
        //控制button纵坐标
        int fixHeight = getScrollFixHeight();
        // The button is vertically centered on the start handle's center, with its right edge
        // iconMarginEnd in from the view's right side.
        int endFixY = this.startFixY + bubbleHeight / 2 - fixHeight;
        int buttonTop = endFixY - iconSize / 2;
        int offsetRight = getWidth() - iconMarginEnd;
        int startFixX = offsetRight - iconSize;
        iconRect.set(startFixX, buttonTop, startFixX + iconSize, endFixY + iconSize / 2);
        // The background is drawn through linePaint's color filter, so it takes mainColor. The
        // filter is then cleared so the play and pause icons keep their own colors, and restored
        // afterwards for the lines.
        canvas.drawBitmap(backgroundBitmap, null, iconRect, linePaint);
        //在画动态的时候，会涉及到linePaint的设置，在这里要重置颜色过滤器，不然图片颜色变化
        linePaint.setColorFilter(null);
        if (!playing) {
            canvas.drawBitmap(playBitmap, null, iconRect, linePaint);
        } else {
            canvas.drawBitmap(pauseBitmap, null, iconRect, linePaint);
        }
        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Approximate scroll distance of the content, assuming every row has the same height. For
     * example, firstVisibleItem 3, itemHeight 100, divider 2 and firstChildTop -40 give 306 + 40 =
     * 346.
     */
    private int getScrollFixHeight() {
        return firstVisibleItem * (itemHeight + getDividerHeight())
                - firstChildTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The end handle hugs the right padding and the start handle the left padding; both depend
        // on the measured width, so they are set here.
        endSensitiveX = getMeasuredWidth() - bubbleWidth - horizontalMargin - getPaddingRight();
        startSensitiveX = getPaddingLeft() + horizontalMargin;
    }

    /**
     * lastX and lastY start at the down point, so the first move's delta is measured from the
     * touch-down.
     */
    private void saveTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastX = downX;
        lastY = downY;
    }

    /**
     * The color filter must be replaced as well as the color, because bubbles and lines are drawn
     * with the filter applied.
     */
    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        linePaint.setColor(mainColor);
        linePaint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (show) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // All three hit tests run independently, so overlapping targets can be pressed
                    // together. On move, the start handle wins over the end handle.
                    if (isInStartHandle(event.getX(), event.getY())) {
                        startHandlePressed = true;
                        saveTouchDown(event);
                    }


                    if (isInEndHandle(event.getX(), event.getY())) {
                        endHandlePressed = true;
                        saveTouchDown(event);
                    }
                    if (isInPlayButton(event.getX(), event.getY())) {
                        playIconPressed = true;
                        saveTouchDown(event);
                        // If the finger is still down when the long-press timeout elapses, the
                        // release no longer toggles playback.
                        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                // A second finger cancels every press and auto-scroll.
                case MotionEvent.ACTION_POINTER_DOWN:
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Returning true keeps the list from scrolling while a handle is being
                    // dragged.
                    if (startHandlePressed) {
                        dragStartHandle(event);
                        invalidate();
                        return true;
                    }

                    if (endHandlePressed) {
                        dragEndHandle(event);
                        invalidate();
                        return true;
                    }



                    if (playIconPressed) {
                        releasePlayHandle(event);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:

                    // A tap on the play button toggles playback on release.
                    if (playIconPressed) {
                        togglePlaying();
                    }


                    resetTouchState();

                    break;


            }
        }

        // The list still receives every event that reaches this point, so it scrolls normally when
        // no handle is held.
        return super.onTouchEvent(event);
    }

    /**
     * 处理滑块的拖动
     *
     * @param event 事件
     */
    private void dragStartHandle(MotionEvent event) {
        int fixHeight = getScrollFixHeight();
        float deltaY;

        // The delta is measured from lastY, which only advances once the movement passes
        // touchSlop. Small moves therefore add up until they cross the threshold.
        deltaY = event.getY() - lastY;

        //上一次向上滚动还没结束，那么取消它自动滚动，在handler回调中，检测这个标识结束mScrollingUp

        if (autoScrollingUp) {
            //这里要做、，不是很敏感的上下移动
            if (deltaY > touchSlop / 2) {
                autoScrollingUp = false;
            }
        }
        //拖动滑块时，要检测最小距离值
        if (Math.abs(deltaY) > touchSlop) {
            //碰撞检测(碰到了顶部)
            if (startFixY + deltaY <= fixHeight) {
                if (deltaY < 0 && !autoScrollingUp) {
                    autoScrollingUp = true;
                    post(scrollUpRunnable);
                }
                deltaY = fixHeight - startFixY;
            }
            //碰撞检测(碰到了底部 or 结束滑块)
            if (startFixY + deltaY + bubbleHeight * 2 >= getHeight()  //str + deltat + step >= range
                    + fixHeight) {
                //如果两个滑块，有一个到达了底部，或者结尾的滑块跟起始的滑块已经顶在一起了，将起始点的位置，映射到屏幕的最底部
                if (endFixY >= getHeight() + fixHeight) {  //end >= range + fix
                    if (startFixY + deltaY >= getHeight() + fixHeight
                            - bubbleHeight) { //str + delta >= range + fix - step
                        deltaY = fixHeight + getHeight() - bubbleHeight - startFixY;
                    }
                    //如果结尾的滑块跟起始的滑块已经顶在一起了，将起始点，远离结尾滑块，并把起始点映射到屏幕的最底部
                } else if (endFixY - (startFixY + deltaY) <= bubbleHeight) {
                    deltaY = endFixY - bubbleHeight - startFixY;
                }
            }
            //不可拖动过屏
            if (clampToContent) {
                // This returns without moving either handle or updating lastY.
                if (this.endFixY + deltaY >= contentHeight) {
                    return;
                }
                this.endFixY += deltaY;
            }
            this.scrollOffset -= deltaY;
            this.startFixY += deltaY;
            // The two bubbles never overlap: the end is pushed down to stay at least one bubble
            // height below the start.
            if (endFixY - this.startFixY < bubbleHeight) {
                endFixY = this.startFixY + bubbleHeight;
            }
            this.lastX = event.getX();
            this.lastY = event.getY();
            // Moving a handle stops playback.
            stopPlaying();
        }


    }

    /**
     * 处理滑块的拖动
     *
     * @param event 事件
     */
    private void dragEndHandle(MotionEvent event) {

        // Same delta and slop rules as dragStartHandle, but with downward auto-scroll.
        float deltaY = event.getY() - lastY;
        int fixHeight = getScrollFixHeight();


        //拖动中上一次向下滚动还没结束，如果拖动方向又是向上了，那么取消它自动滚动，在handler回调中，检测这个标识结束mScrollingDown
        if (autoScrollingDown) {
            //这里要做、，不是很敏感的上下移动
            if (deltaY < -touchSlop / 2) {
                autoScrollingDown = false;
            }
        }
        //拖动结束的滑块时，要检测最小距离值
        if (Math.abs(deltaY) > touchSlop) {
            //碰撞检测(碰到了底部)
            if (endFixY + deltaY + bubbleHeight >= getHeight() + fixHeight) {
                //拖动中如果过屏，直接映射到屏幕底部，并触发自动滚动
                if (deltaY > 0 && !autoScrollingDown) {
                    autoScrollingDown = true;
                    post(scrollDownRunnable);
                }
                deltaY = getHeight() + fixHeight - bubbleHeight - endFixY;
            }

            //不可拖动过屏
            if (contentHeight <= getHeight()) {
                if (endFixY + deltaY >= contentHeight - bubbleHeight) {
                    endFixY = (int) (contentHeight - deltaY - bubbleHeight);
                }
            }

            // If the start bubble lies entirely above the visible top, the end may rise to the
            // visible top. Otherwise it stops one bubble height below the start.
            if (endFixY + deltaY - bubbleHeight <= fixHeight) {
                //碰撞检测(碰到了顶部 or 起始滑块)
                if (startFixY <= -bubbleHeight + fixHeight) {
                    //如果起始值至少有一半在屏幕内，那么就给结束点拖动区域
                    if (endFixY + deltaY <= fixHeight) {
                        deltaY = fixHeight - endFixY;
                    }
                } else if (endFixY + deltaY - startFixY <= bubbleHeight) {
                    deltaY = startFixY + bubbleHeight - endFixY;
                }
            }
            //顶到头了则不可再拖
            if (clampToContent) {
                // Stops the block move once the start would reach the top padding.
                if (this.startFixY + deltaY - getPaddingTop() <= 0) {
                    return;
                }
                this.startFixY += deltaY;
            }
            this.endFixY += deltaY;
            scrollOffset += deltaY;
            // Keeps the bubbles from overlapping by pulling the start up.
            if (endFixY - this.startFixY < bubbleHeight) {
                startFixY = endFixY - bubbleHeight;
            }
            this.lastY = event.getY();
            this.lastX = event.getX();
            stopPlaying();
        }
    }


    /**
     * 手指移出播放按钮时取消按下状态
     *
     * @param event 事件
     */
    private void releasePlayHandle(MotionEvent event) {
        // Sliding off the button cancels the press, so the release does not toggle.
        if (!isInPlayButton(event.getX(), event.getY())) {
            playIconPressed = false;
        }
    }

    /**
     * This does not redraw; the drag handlers invalidate after calling it.
     */
    private void stopPlaying() {
        if (playing) {
            playing = !playing;
        }
    }

    /**
     * 点击切换播放状态
     */
    private void togglePlaying() {
        // Only a short tap toggles; after a long press the release is ignored.
        if (playIconPressed) {
            if (!longPressed) {
                playing = !playing;
                invalidate();
            }
        }
    }


    /**
     * Ends upward auto-scroll once the first row is flush with the top padding.
     */
    private boolean isAtTop() {
        return firstVisibleItem == 0 && firstChildTop == getPaddingTop();
    }


    /**
     * Ends downward auto-scroll once the last row is visible and its bottom touches the bottom
     * padding.
     */
    private boolean isAtBottom() {
        return firstVisibleItem + visibleCount == totalItemCount
                && getChildAt(getChildCount() - 1).getBottom() == getHeight()
                - getPaddingBottom();
    }

    //根据滑块位置更新起止行，返回是否有变化
    private boolean updateSelection() {
        // Maps each bubble center to a row, using lastX as the probe x. If the start center is at
        // or just above a row's bottom, it counts as the next row. For example, a bottom at 300
        // and a center at 290 give distance 10, which becomes the next row if bottomHitOffset is
        // at least 10.
        int startCenterY = startFixY - getScrollFixHeight() + bubbleHeight / 2;
        int start = pointToPosition((int) lastX, startCenterY);
        if (start != -1) {
            View child = getChildAt(start - getFirstVisiblePosition());
            if (child != null) {
                int distance = child.getBottom() - startCenterY;
                if (distance <= bottomHitOffset && distance >= 0) {
                    start++;
                }
            }
        }
        boolean changed = startPosition != start;
        // A probe that hits no row (-1) keeps the previous start, but still counts as a change.
        startPosition = start == -1 ? startPosition : start;

        int endCenterY = endFixY - getScrollFixHeight() + bubbleHeight / 2;
        int end = pointToPosition((int) lastX, endCenterY);
        if (end != -1) {
            View child = getChildAt(end - getFirstVisiblePosition());
            if (child != null) {
                // An end center at or just below a row's top, within topHitOffset, counts as the
                // row before.
                int distance = endCenterY - child.getTop();
                if (distance <= topHitOffset && distance >= 0) {
                    end--;
                }
            }
        }
        changed |= endPosition != end;
        endPosition = end == -1 ? endPosition : end;
        return changed;
    }

    //列表静止时回调当前选中的起止行
    private void notifyChooseCallback() {
        // Fires on every idle frame, so the listener can receive the same range many times;
        // nothing is sent while the list is moving.
        if (chooseCallback != null && startPosition >= 0 && endPosition >= 0
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            chooseCallback.onRangeChanged(startPosition, endPosition);
        }
    }

    /**
     * Clearing the auto-scroll flags makes any posted scroll runnable stop after its next run.
     */
    private void resetTouchState() {
        removeCallbacks(longPressRunnable);
        startHandlePressed = false;
        endHandlePressed = false;
        playIconPressed = false;
        downX = 0;
        downY = 0;
        lastX = 0;
        lastY = 0;
        longPressed = false;
        autoScrollingDown = false;
        autoScrollingUp = false;
    }


    /**
     * Caches the list's scroll state and visible range; getScrollFixHeight and the drag limits all
     * read these fields.
     */
    class ScrollTracker implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ChooseLyricListView.this.scrollState = scrollState;
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (getChildCount() > 0) {
                // The first child's height stands for every row.
                itemHeight = getChildAt(0).getHeight();
                firstChildTop = getChildAt(0).getTop();
            }
            // This reads the total count cached by the previous callback, because the field is
            // updated below.
            contentHeight = ChooseLyricListView.this.totalItemCount
                    * (itemHeight + getDividerHeight()) + bubbleHeight / 2
                    + getPaddingTop();
            ChooseLyricListView.this.firstVisibleItem = firstVisibleItem;
            ChooseLyricListView.this.visibleCount = visibleItemCount;
            ChooseLyricListView.this.totalItemCount = totalItemCount;
        }
    }


    /**
     * Posted on touch-down over the play button and removed in resetTouchState.
     */
    private Runnable longPressRunnable = new Runnable() {
        public void run() {
            longPressed = true;
        }
    };
    private Runnable scrollUpRunnable = new Runnable() {
        public void run() {
            if (isAtTop()) {
                //在顶部
                autoScrollingUp = false;
                return;
            }
            //不在顶部
            smoothScrollBy(-20, 8 * density);
            if (autoScrollingUp) {
                //还在自动滚动中，就去请求下一次的滚动
                postDelayed(this, 30);
            }
        }
    };
    private Runnable scrollDownRunnable = new Runnable() {
        public void run() {
            if (isAtBottom()) {
                autoScrollingDown = false;
                return;
            }
            smoothScrollBy(20, 8 * density);
            if (autoScrollingDown) {
                postDelayed(this, 30);
            }
        }
    };

    /**
     * Only y is tested, with hitSlop on both sides, so a touch anywhere across the view at the
     * handle's height grabs it.
     */
    public boolean isInStartHandle(float downX, float downY) {
        int top = startFixY - getScrollFixHeight();
        if (top - hitSlop < downY && downY <= top + bubbleHeight + hitSlop) {
            return true;
        }

        return false;
    }

    public boolean isInEndHandle(float downX, float downY) {
        int top = endFixY - getScrollFixHeight();
        if (top - hitSlop < downY && downY <= top + bubbleHeight + hitSlop) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same geometry as drawPlayButton, widened by hitSlop. It always returns false while
     * showPlayButton is off.
     */
    public boolean isInPlayButton(float downX, float downY) {
        int endFixY = this.startFixY + bubbleHeight / 2;
        int buttonTop = endFixY - iconSize / 2 - getScrollFixHeight();
        int offsetRight = getWidth() - iconMarginEnd;
        int startFixX = offsetRight - iconSize;
        boolean inButton = startFixX - hitSlop < downX
                && downX <= startFixX + iconSize + hitSlop
                && buttonTop - hitSlop < downY
                && downY <= buttonTop + iconSize + hitSlop;
        return showPlayButton && inButton;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    /**
     * 设置歌词点击区域时的监听
     *
     * @param chooseCallback 回调监听
     */
    public void setChooseCallBack(ChooseCallback chooseCallback) {
        this.chooseCallback = chooseCallback;
    }


    /**
     * 歌词点击区域可以拖动 回调接口
     */
    public interface ChooseCallback {
        /**
         * 起始点的改变
         */
        void onRangeChanged(int begin, int end);

        /**
         * Called for each visible tagged row on every draw, after onRangeChanged.
         */
        void onItemDrawn(View child, int position);
    }

    /**
     * This does not redraw; the icon updates at the next draw.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
