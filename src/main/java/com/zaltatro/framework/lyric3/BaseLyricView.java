/*
 * Shows timed lyric rows as a vertical stack of LyricLine cells, keeps the row matching the
 * playback time at a fixed start offset, and draws the rows with optional fading, enlargement of
 * the playing row and color overrides. setLyricData runs buildCells, which makes one cell per row
 * and, once the view has been laid out, stacks them by giving each a top and bottom offset;
 * onLayout does the same stacking if the lyrics arrive before the first layout. updatePlayTime and
 * syncLyric turn a play time into currentIndex through findCellIndex, then either redraw or start
 * a Scroller animation. onDraw derives the visible index range from startOffset and scrollOffset
 * and draws each cell, while the flags scrolling, touching, dragging, postScroll and flingLocked
 * decide whether the view follows currentIndex or the cell under the start offset. Subclasses
 * change behavior through the empty protected hooks and the overridable predicates near the end.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.zaltatro.framework.lyric.LyricConstants;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView2;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.LyricViewCallback;
import com.zaltatro.framework.lyric2.render.util.PaintMetrics;
import com.zaltatro.framework.lyric3.line.CellBackground;
import com.zaltatro.framework.lyric3.line.CellHeader;
import com.zaltatro.framework.lyric3.line.LyricLine;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.splitter.CellSplitter;
import com.zaltatro.framework.lyric3.splitter.DefaultCellSplitter;
import com.zaltatro.framework.lyric3.util.DrawerMode;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseLyricView extends View implements LyricView2, LyricViewCallback {

	/**
	 * Message codes for the handler below: MSG_TICK is posted by updatePlayTime and clears
	 * waitingTick, MSG_START_FLING carries a "cellIndex" and enlarges that cell, and MSG_END_FLING
	 * clears flingLocked.
	 */
	public final int MSG_TICK = 0x123;
	public final int MSG_START_FLING = 0x124;
	public final int MSG_UNUSED_293 = 293;
	public final int MSG_END_FLING = 0x126;
	public final int MSG_UNUSED_295 = 295;
	/**
	 * Durations in milliseconds: the two scroll lengths go to Scroller.startScroll, and
	 * HIGHLIGHT_DURATION is how long the playing row takes to grow to full size in drawCells.
	 */
	public final int NORMAL_SCROLL_DURATION = 500;
	public final int FAST_SCROLL_DURATION = 60;
	public final int HIGHLIGHT_DURATION = 300;
	public final String defaultMsgText = LyricConstants.DEFAULT_MESSAGE;

	protected LyricData lyricData;
	protected Paint paint;
	protected TextPaint textPaint;
	protected String defaultMsg;
	/**
	 * View-wide colors that applyColors copies into every cell: playFrontColor goes to
	 * inactiveColor, playedColor to passedColor and notPlayColor to activeColor.
	 */
	protected int playFrontColor;
	protected int notPlayColor;
	protected int playedColor;
	protected int highLightPlayColor;
	protected int defaultMsgColor;
	protected int gravity;
	protected float textSize;
	protected float textHeight;
	/** 绘图起始偏移 */
	protected float startOffset;
	/**
	 * Content-space Y of the scroll position; a cell whose content top is T is drawn at screen Y
	 * startOffset + T - scrollOffset.
	 */
	protected float scrollOffset;
	/**
	 * Only used when startOffsetMode is CUSTOM.
	 */
	protected float customStartOffset;
	protected long currentPlayTime;
	/** 当前歌词索引 */
	protected int currentIndex;
	/**
	 * Cell lying under the start offset on screen, worked out in drawOffset while the user
	 * touches, drags or a scroll is running.
	 */
	protected int offsetIndex;
	/** 可视范围起始行索引 */
	protected int firstVisibleIndex;
	/** 可视范围结束行索引 */
	protected int lastVisibleIndex;
	protected int reservedIndex;
	protected int playCellIndex;
	protected int prevCellIndex;
	/**
	 * Inclusive limits on the drawn row range; -1 in either one turns the limit off.
	 */
	protected int rangeStart;
	protected int rangeEnd;
	protected int endCellIndex;
	protected int startCellIndex;
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Highlight window in play time; -1 means unset. buildCells turns these times into rangeStart
	 * and rangeEnd.
	 */
	protected long highlightStartTime;
	protected long highlightEndTime;
	protected StartOffsetMode startOffsetMode;
	protected Matrix scaleMatrix;
	/**
	 * Keyed by row index from 0, in the same order as the lyric arrays, so key i is also the i-th
	 * stacked row.
	 */
	protected SparseArray<LyricLine> cells;
	protected Scroller scroller;
	protected CellBackground cellBackground;
	protected CellHeader cellHeader;
	protected CellSplitter cellSplitter;
	protected CellDrawer drawer;
	protected OnKtvScrollListener ktvScrollListener;
	protected boolean hasData;
	/**
	 * scrolling is true while the Scroller animates; postScroll makes computeScroll run scrollTask
	 * once that animation ends; flingLocked stops scrollToOffset until MSG_END_FLING arrives;
	 * waitingTick makes syncLyric ignore time updates.
	 */
	protected boolean scrolling;
	protected boolean postScroll;
	protected boolean touching;
	protected boolean dragging;
	protected boolean playCellBig;
	protected boolean needRender;
	protected boolean needScrollAnimation;
	protected boolean fastScroll;
	protected boolean needRenderInTouch;
	protected boolean waitingTick;
	protected boolean flingLocked;
	protected boolean showPlayedColor;
	protected boolean fadeMode;
	protected boolean showHighLightPlayColor;
	/**
	 * -1 turns this off; otherwise clampVisibleRange draws exactly maxRow rows starting at
	 * currentIndex.
	 */
	private int maxRow;
	/**
	 * Used by onMeasure to size the view to this many rows when the height is AT_MOST; -1 or 0
	 * leaves the measurement alone.
	 */
	private int maxCellLine;
	/**
	 * Drawing time at which the playing row began to grow; 0 makes the growth appear already
	 * complete.
	 */
	private long scaleStartTime;
	private Interpolator interpolator;
	private boolean laidOut = false;
	private boolean needRelayout = false;
	private boolean breakLine = true;
	private boolean scrollToCellLine = false;
	private boolean scrollToHead = false;
	private boolean highTextContrast = false;
	protected float rowMargin = 0f;
	protected float cellMargin = 50f;
	/**
	 * How much the playing row is enlarged; buildCells and onLayout divide the wrap width by it so
	 * the enlarged text still fits.
	 */
	private float fontScale = 1.16f;
	private float currentScale = 0f;
	protected Language language = Language.Origin;
	/**
	 * dispatchMessage is overridden, so every message is handled in this switch and unknown codes
	 * are ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case MSG_TICK:
					waitingTick = false;
					break;
				case MSG_START_FLING:
					// Bundle.getInt gives 0 when the key is missing, so a message without data
					// enlarges the first row.
					int cellIndex = msg.getData().getInt("cellIndex");
					setPlayCell(cellIndex, true, false, "startFling");
					break;
				case MSG_END_FLING:
					flingLocked = false;
					break;
			}
		}
	};
	/**
	 * Run by computeScroll after a scroll ends while postScroll is set; its cell field is null
	 * here, so it does nothing until one is assigned.
	 */
	protected CellScrollTask scrollTask = new CellScrollTask();

	public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// onInitialized is called from inside this constructor, so an overriding subclass runs it
		// before its own field initializers have been applied.
		initPaints();
	}

	public BaseLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sets every default that drawing and layout depend on; textHeight is derived from textPaint,
	 * so the text size has to be set before it is measured.
	 */
	private void initPaints() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#ff2312"));
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.WHITE);
		playFrontColor = Color.parseColor("#ff2312");
		notPlayColor = Color.parseColor("#23ddee");
		playedColor = Color.parseColor("#e3eedd");
		defaultMsgColor = Color.WHITE;
		scrolling = false;
		touching = false;
		hasData = false;
		fastScroll = false;
		playCellBig = true;
		needRender = true;
		needRenderInTouch = false;
		showPlayedColor = false;
		waitingTick = false;
		needScrollAnimation = true;
		showHighLightPlayColor = false;
		postScroll = false;
		fadeMode = true;
		flingLocked = false;
		textSize = 42f;
		defaultMsg = defaultMsgText;
		prevCellIndex = -1;
		playCellIndex = 0;
		rangeStart = -1;
		rangeEnd = -1;
		maxRow = -1;
		maxCellLine = -1;
		startCellIndex = -1;
		endCellIndex = -1;
		highlightStartTime = -1;
		highlightEndTime = -1;
		gravity = Gravity.CENTER;
		textPaint.setTextSize(42f);
		textHeight = PaintMetrics.getTextHeight(textPaint);
		cells = new SparseArray<LyricLine>();
		interpolator = new DecelerateInterpolator();
		// The same decelerating interpolator drives both the Scroller and the growth of the
		// playing row in drawCells.
		scroller = new Scroller(getContext(), interpolator);
		cellSplitter = new DefaultCellSplitter();
		cellBackground = new CellBackground();
		scaleMatrix = new Matrix();
		// SECOND places the playing row one normal row height below the top padding.
		startOffsetMode = StartOffsetMode.SECOND;
		highTextContrast = isHighTextContrastEnabled(getContext());
		// If the display cannot be read, the width falls back to 480 and screenHeight stays 0;
		// buildCells and onLayout use screenWidth only when the padded width comes out negative.
		try {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			screenWidth = 480;
		}
		onInitialized();
	}

	/**
	 * Looks up isHighTextContrastEnabled by name through reflection and calls it; if the method is
	 * missing, the call throws, or the result is not a Boolean, the answer is false. The value is
	 * read once, during initialization.
	 */
	private boolean isHighTextContrastEnabled(Context context) {
		AccessibilityManager mAccessibilityManager =
				(AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (mAccessibilityManager == null) {
			return false;
		}
		try {
			Method method = mAccessibilityManager.getClass().getDeclaredMethod("isHighTextContrastEnabled");
			if (method != null) {
				method.setAccessible(true);
				Object ret = method.invoke(mAccessibilityManager);
				if (ret instanceof Boolean) {
					return (boolean) ret;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void onInitialized() {
	}

	/**
	 * Falls back to the default message when there is no lyric data or no cells, as happens after
	 * release, which clears lyricData but keeps the cells.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lyricData == null || cells.size() <= 0) {
			drawDefaultMessage(canvas);
		} else {
			drawLyrics(canvas);
		}
	}

	/**
	 * High contrast overwrites the stored defaultMsgColor itself, so a color set later is replaced
	 * on the next draw. Only CENTER and LEFT gravity draw anything.
	 */
	protected void drawDefaultMessage(Canvas canvas) {
		if (isHighTextContrast()) {
			defaultMsgColor = Color.WHITE;
		}
		textPaint.setColor(defaultMsgColor);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		if (gravity == Gravity.CENTER) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			if (metrics != null) {
				// Subtracting half of (ascent + descent) centers the glyphs vertically; for
				// example ascent -40 and descent 10 put the baseline at height/2 + 15.
				canvas.drawText(defaultMsg, getWidth() / 2, getHeight() / 2 - (metrics.ascent + metrics.descent) / 2f, textPaint);
			}
		} else if (gravity == Gravity.LEFT) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			if (metrics != null) {
				canvas.drawText(defaultMsg, getPaddingLeft(), getHeight() / 2 - (metrics.ascent + metrics.descent) / 2f, textPaint);
			}
		}
	}

	/**
	 * When nothing is moving, the start offset and the visible rows are recomputed around
	 * currentIndex; during a scroll or drag the previous values stay, and drawOffset replaces
	 * them.
	 */
	protected void drawLyrics(Canvas canvas) {
		if (!(scrolling || dragging || postScroll)) {
			updateStartOffset();
			firstVisibleIndex = findRowAbove(currentIndex);
			lastVisibleIndex = findRowBelow(currentIndex);
		}
		scrollToCurrentCell();
		if (!(touching || postScroll)) {
			updatePlayCellScale();
		}
		drawOffset(canvas);
	}

	/**
	 * Starts the growth animation when the current row changes; setPlayCell ignores a repeated
	 * index, so this does not restart the animation on every frame.
	 */
	private void updatePlayCellScale() {
		if (playCellBig && playCellIndex != currentIndex) {
			setPlayCell(currentIndex, true, false, "scaleBigIfNeed");
		}
	}

	/**
	 * Sets where the top of the current row sits on screen. With textHeight 50, cellMargin 50 and
	 * Origin language, SECOND gives 100; MIDDLE in a 600-pixel view gives 300 - 25 - 25 = 250. Any
	 * other mode leaves startOffset unchanged.
	 */
	private void updateStartOffset() {
		if (startOffsetMode == StartOffsetMode.FIRST) {
			startOffset = getLyricPaddingTop() + 0;
		} else if (startOffsetMode == StartOffsetMode.SECOND) {
			startOffset = getNormalCellHeight() + getLyricPaddingTop();
		} else if (startOffsetMode == StartOffsetMode.MIDDLE) {
			startOffset = getHeight() / 2 - textHeight / 2f - cellMargin / 2f + getLyricPaddingTop();
		} else if (startOffsetMode == StartOffsetMode.CUSTOM) {
			startOffset = customStartOffset;
		}
	}

	public void setStartOffsetMode(StartOffsetMode startOffsetMode) {
		this.startOffsetMode = startOffsetMode;
		updateStartOffset();
	}

	/**
	 * While the user interacts or content scrolls, the visible window is centered on the cell
	 * under the start offset instead of on currentIndex, so rows follow the content rather than
	 * playback.
	 */
	private void drawOffset(Canvas canvas) {
		if (touching || dragging || scrolling || postScroll || flingLocked) {
			firstVisibleIndex = findRowAbove(offsetIndex = getCellIndexAt(0f, startOffset));
			lastVisibleIndex = findRowBelow(offsetIndex);
		}
		clampVisibleRange();
		drawCellRect(canvas);
		drawCells(canvas);
	}

	/**
	 * The range limits are applied first, and then a set maxRow replaces lastVisibleIndex. For
	 * example currentIndex 4 with maxRow 3 draws rows 4 to 6; indices past the end find no cell in
	 * drawCells and are skipped.
	 */
	private void clampVisibleRange() {
		if (rangeEnd != -1 && rangeStart != -1) {
			if (firstVisibleIndex < rangeStart) {
				firstVisibleIndex = rangeStart;
			}
			if (lastVisibleIndex > rangeEnd) {
				lastVisibleIndex = rangeEnd;
			}
		}
		if (maxRow != -1) {
			lastVisibleIndex = currentIndex + maxRow - 1;
		}
	}

	/**
	 * y is the screen top of the first visible row, so the header is drawn with its bottom
	 * touching that row.
	 */
	private void drawCellHeader(Canvas canvas, float y) {
		if (hasCellHeader()) {
			cellHeader.draw(canvas, y - cellHeader.getHeight(), this);
		}
	}

	private boolean hasCellHeader() {
		return cellHeader != null && cellHeader.getHeight() > 0;
	}

	private void drawCellRect(Canvas canvas) {
		if (hasCellRect()) {
			// The background's top is in content coordinates, so it scrolls along with the rows.
			float top = cellBackground.getTop() + startOffset - scrollOffset;
			cellBackground.draw(canvas, getPaddingLeft(), top, getWidth() - getPaddingLeft() - getPaddingRight(), paint);
		}
	}

	/**
	 * Draws the rows from firstVisibleIndex to lastVisibleIndex, keeping y as the content Y of the
	 * current row's top and moving it down by each drawn cell's height.
	 */
	private void drawCells(Canvas canvas) {
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Content Y of the first visible row's top: getCellDistance returns 0 for index -1 and the
		// bottom of the previous row otherwise.
		float y = getCellDistance(0, firstVisibleIndex - 1);
		drawCellHeader(canvas, startOffset + y - scrollOffset);
		for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
			// save and restore limit the scale matrix and any paint changes to this one cell.
			canvas.save();
			LyricLine cell = cells.get(i);
			if (cell != null) {
				boolean isCurrentCell = i == currentIndex;
				// 播放行的放大动画
				if (playCellIndex == i && playCellBig) {
					// Elapsed drawing time divided by 300 ms, clamped to 0 to 1. At 150 ms it is
					// 0.5; the decelerate curve 1 - (1 - t)^2 turns that into 0.75, so the scale
					// is 1 + 0.16 * 0.75 = 1.12.
					float progress = (float) (getDrawingTime() - scaleStartTime) * 1f / HIGHLIGHT_DURATION;
					if (progress >= 1) {
						progress = 1;
					}
					if (progress <= 0) {
						progress = 0;
					}
					float t = interpolator.getInterpolation(progress);
					// The row grows around its vertical middle and around the horizontal anchor
					// that matches the gravity, so the text stays in place against its alignment.
					if (gravity == Gravity.CENTER) {
						scaleCell(cell, getWidth() / 2, startOffset + y - scrollOffset + cell.getTextHeight() / 2f, t);
					} else if (gravity == Gravity.LEFT) {
						scaleCell(cell, getPaddingLeft(), startOffset + y - scrollOffset + cell.getTextHeight() / 2f, t);
					} else if (gravity == Gravity.RIGHT) {
						scaleCell(cell, getWidth() - getPaddingRight(), startOffset + y - scrollOffset + cell.getTextHeight() / 2f, t);
					}
					canvas.concat(scaleMatrix);
				}
				float cellTop = startOffset + y - scrollOffset;
				// The rectangle is filled with the color value held in the cell's paddingTop field
				// before the text is drawn; the one for paddingBottom is drawn after the text.
				if (cell.selected) {
					drawColorRect(canvas, getPaddingLeft(), cellTop, getWidth() - getPaddingRight(), cellTop + cell.getTextHeight(), cell.paddingTop);
				}
				// Color changes made here are undone after drawLyricCell, because cells keep their
				// colors between frames; the highlight is undone by resetting to notPlayColor, not
				// to the previous value.
				if (isCurrentCell && this.showHighLightPlayColor) {
					cell.activeColor = this.highLightPlayColor;
				}
				// Lets a subclass give each cell its own colors through the getCell...Color hooks,
				// using the same field mapping as applyColors; afterwards the view-wide colors are
				// put back.
				if (isFastScrollEnabled()) {
					cell.passedColor = getCellPlayedColor(cell);
					cell.activeColor = getCellNotPlayColor(cell);
					cell.inactiveColor = getCellPlayFrontColor(cell);
				}
				// The white set here is not undone, so cells stay white for as long as high
				// contrast is on.
				if (isHighTextContrast()) {
					cell.passedColor = Color.WHITE;
					cell.activeColor = Color.WHITE;
				}
				if (fadeMode) {
					// The distance is the row's content Y minus the scroll offset, so rows fade as
					// they move away from the start offset.
					cell.alpha = calcFadeAlpha(y - scrollOffset);
				}
				updateDrawerMode(cell);
				drawLyricCell(canvas, cell, cellTop, isCurrentCell);
				if (isFastScrollEnabled()) {
					cell.passedColor = playedColor;
					cell.activeColor = notPlayColor;
					cell.inactiveColor = playFrontColor;
				}
				if (fadeMode) {
					// The text paint is shared by all cells, so its alpha must go back to opaque
					// before the next row is drawn.
					cell.alpha = 255;
					getPen().setAlpha(255);
				}
				if (isCurrentCell && this.showHighLightPlayColor) {
					cell.activeColor = notPlayColor;
				}
				if (cell.visible) {
					drawColorRect(canvas, getPaddingLeft(), cellTop, getWidth() - getPaddingRight(), cellTop + cell.getTextHeight(), cell.paddingBottom);
				}
				canvas.restore();
				// Called after restore, so the hook draws without this row's scale.
				onDrawCell(canvas, cell, startOffset + y - scrollOffset);
				y += cell.getTextHeight();
			}
		}
	}

	/**
	 * Alpha falls linearly with the distance: in a 600-pixel view a distance of 150 gives 255 *
	 * 0.75 = 191, and a distance equal to the view height gives 0.
	 */
	private int calcFadeAlpha(float y) {
		y = Math.abs(y);
		float d = y / getHeight();
		return (int) (255 * (1 - d));
	}

	private void scaleCell(LyricLine cell, float focusX, float focusY, float t) {
		currentScale = fontScale;
		if (cell.getTextWidth() * currentScale > cell.getTextHeight()) {
			currentScale = cell.getTextHeight() / cell.getTextWidth();
		}
		// Builds a scale about (focusX, focusY): move the focus to the origin, scale between 1 and
		// currentScale by t, then move it back.
		scaleMatrix.reset();
		scaleMatrix.preTranslate(-focusX, -focusY);
		scaleMatrix.postScale(1 + (currentScale - 1) * t, 1 + (currentScale - 1) * t);
		scaleMatrix.postTranslate(focusX, focusY);
	}

	private void drawColorRect(Canvas canvas, float left, float top, float right, float bottom, int color) {
		paint.setColor(color);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * This class always reports wrapping as on, so it picks NORMAL; CUSTOM is used only if a
	 * subclass sets it.
	 */
	protected void updateDrawerMode(LyricLine cell) {
		if (isWrapEnabled()) {
			cell.drawerMode = DrawerMode.NORMAL;
		} else {
			cell.drawerMode = DrawerMode.MARQUEE;
		}
	}

	/**
	 * cellDistance is the row's screen top; CUSTOM rows are drawn by the drawer passed to
	 * setDrawer.
	 */
	protected void drawLyricCell(Canvas canvas, LyricLine cell, float cellDistance, boolean isCurrentCell) {
		switch (cell.drawerMode) {
			case NORMAL:
				cell.drawLyric(canvas, getPaddingLeft(), getPaddingRight(), cellDistance
						, currentPlayTime, this, isCurrentCell);
				break;
			case MARQUEE:
				cell.drawLyricWithSlide(canvas, getPaddingLeft(), getPaddingRight(), cellDistance
						, currentPlayTime, this, isCurrentCell);
				break;
			case CUSTOM:
				cell.drawWithRenderer(canvas, getPaddingLeft(), getPaddingRight(), cellDistance
						, currentPlayTime, this, isCurrentCell, drawer);
				break;
			default:
				cell.drawLyric(canvas, getPaddingLeft(), getPaddingRight(), cellDistance
						, currentPlayTime, this, isCurrentCell);
				break;
		}
	}

	/**
	 * Moves the Scroller forward and copies its Y into scrollOffset, reporting old minus new
	 * (scrolling from 100 to 120 reports -20). Posting another frame keeps the animation going and
	 * also draws one frame after it ends.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scrolling) {
			scroller.computeScrollOffset();
			float oldOffset = scrollOffset;
			if (scroller.isFinished()) {
				scrolling = false;
				setScrollOffset(scroller.getCurrY());
			} else {
				scrolling = true;
				setScrollOffset(scroller.getCurrY());
			}
			notifyScroll(oldOffset - scrollOffset);
			ViewCompat.postInvalidateOnAnimation(this);
		}
		// Runs the queued task only once the animation has finished, and clears postScroll first
		// so the task runs a single time.
		if (postScroll && !scrolling) {
			postScroll = false;
			if (scrollTask != null) {
				scrollTask.run();
			}
		}
	}

	/**
	 * When scrollTo is true, offset is a distance to scroll, animated from the current position;
	 * when false, it is the new absolute position, applied at once. Both cases do nothing while a
	 * fling lock is held.
	 */
	public void scrollToOffset(float offset, boolean scrollTo) {
		if (flingLocked) {
			return;
		}
		if (scrollTo) {
			// A zero distance does nothing, and a running animation is not replaced unless
			// fastScroll is on.
			if (offset != 0
					&& (!scrolling || fastScroll)) {
				// Before an animation is cut short, scrollOffset is brought to where the Scroller
				// has reached, so the new animation starts where the content is and not at an old
				// position.
				if (!scroller.isFinished()) {
					scrolling = false;
					float oldOffset = scrollOffset;
					scroller.computeScrollOffset();
					setScrollOffset(scroller.getCurrY());
					notifyScroll(oldOffset - scrollOffset);
					scroller.abortAnimation();
				}
				scrolling = true;
				// The Scroller works in ints, so fractions are dropped: scrollOffset 120.7 and
				// offset 80.4 start at 120 and move by 80.
				scroller.startScroll(0, (int) scrollOffset, 0, (int) offset,
						fastScroll ? FAST_SCROLL_DURATION : NORMAL_SCROLL_DURATION);
				invalidateView();
			}
		} else {
			float oldOffset = scrollOffset;
			setScrollOffset(offset);
			notifyScroll(oldOffset - scrollOffset);
			invalidateView();
		}
	}

	protected boolean isNeedScrollAnimation() {
		return needScrollAnimation;
	}

	/**
	 * Origin is always offered; the other languages are added only when the data has arrays for
	 * them.
	 */
	public List<Language> getCanUseType() {
		ArrayList<Language> languages = new ArrayList<Language>(3);
		languages.add(Language.Origin);
		if (lyricData != null) {
			if (lyricData.getTranslationWords() != null) {
				languages.add(Language.Translation);
			}
			if (lyricData.getTransliterationWords() != null) {
				languages.add(Language.Transliteration);
			}
		}
		return languages;
	}

	/**
	 * When enlargement is off, playCellIndex becomes -1 so no row grows. Without animation
	 * scaleStartTime is 0, which makes the elapsed time large and the growth complete on the first
	 * frame.
	 */
	public void setPlayCell(int index, boolean withAnimation,
							boolean forceUpdate, String callFrom) {
		if (!playCellBig) {
			playCellIndex = -1;
		} else {
			if (!forceUpdate && (playCellIndex == index)) {
				return;
			} else {
				playCellIndex = index;
				if (withAnimation) {
					scaleStartTime = getDrawingTime();
				} else {
					scaleStartTime = 0;
				}
			}
		}
	}

	/**
	 * Passes the gravity on to the header so it stays aligned with the rows.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		if (cellHeader != null) {
			cellHeader.setGravity(gravity);
		}
	}

	public int getGravity() {
		return gravity;
	}

	/**
	 * Looks for the cell whose window [start time, scroll time) contains time, scanning forward
	 * from the clamped currentIndex. Times at or before the first row's start give 0, times at or
	 * past the last row's end give the last index, and no cells give 0.
	 */
	public int findCellIndex(long time) {
		int start = currentIndex;
		if (start < 0) {
			start = 0;
		}
		if (start >= cells.size()) {
			start = cells.size() - 1;
		}
		if (cells.size() == 0) {
			return 0;
		}
		if (time <= cells.get(0).getStartTime()) {
			return 0;
		}
		for (int i = start; i < cells.size(); i++) {
			LyricLine row = cells.get(i);
			if (row != null) {
				if (row.getStartTime() <= time && time < row.getScrollTime()) {
					return i;
				}
			}
		}
		// Checked between the two scans, so a time after the last row skips the backward scan.
		long lastRowEnd = cells.get(cells.size() - 1).getEndTime();
		if (time >= lastRowEnd) {
			return cells.size() - 1;
		}
		// The backward scan covers seeks to earlier times. If time lies in a gap that no cell's
		// window covers, the result is -1.
		for (int i = start; i >= 0; i--) {
			LyricLine row = cells.get(i);
			if (row != null) {
				if (row.getStartTime() <= time && time < row.getScrollTime()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the first cell whose start is strictly before time and whose scroll or end time is at
	 * or after time. If none matches, it returns 0, or the last index once time reaches the last cell's
	 * end. It is used for the end of a highlight range.
	 */
	public int findCellIndexNear(long time) {
		if (cells.size() <= 0) {
			return -1;
		}
		int index;
		boolean found = false;
		for (index = 0; index < cells.size(); index++) {
			LyricLine row = cells.get(index);
			// The end is inclusive, unlike findCellIndex, so a time equal to one row's scroll time
			// and the next row's start picks the earlier row, which suits the end of a highlight.
			if (row.getStartTime() < time && (time <= row.getScrollTime()
					|| time <= row.getEndTime())) {
				found = true;
				break;
			}
		}
		if (!found) {
			index = 0;
			if (time > cells.get(0).getStartTime()) {
				index = 0;
			}
			if (time >= cells.get(cells.size() - 1).getEndTime()) {
				index = cells.size() - 1;
			}
		}
		return index;
	}

	/**
	 * Returns the first cell that starts exactly at time and ends after it. If none matches, it falls
	 * back the same way as findCellIndexNear. It is used for the start of a highlight range.
	 */
	public int findCellIndexExact(long time) {
		if (cells.size() <= 0) {
			return -1;
		}
		int index;
		boolean found = false;
		for (index = 0; index < cells.size(); index++) {
			LyricLine row = cells.get(index);
			// The start must match exactly, so a highlight start that falls between row start
			// times ends up in the fallback.
			if (row.getStartTime() == time && (time < row.getEndTime())) {
				found = true;
				break;
			}
		}
		if (!found) {
			index = 0;
			if (time > cells.get(0).getStartTime()) {
				index = 0;
			}
			if (time >= cells.get(cells.size() - 1).getEndTime()) {
				index = cells.size() - 1;
			}
		}
		return index;
	}

	/**
	 * Stored only; it takes effect when the next frame runs clampVisibleRange.
	 */
	public void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
	}

	public void setMaxRow(int max) {
		maxRow = max;
	}

	/**
	 * Walks upward from cellIndex, subtracting row heights from startOffset. With startOffset 100,
	 * 60-pixel rows and cellIndex 5, the remainder is 40 after row 5 and -20 after row 4, so it
	 * returns 3, the row that is cut off at the top. With startOffset 0 it returns cellIndex.
	 */
	protected int findRowAbove(int cellIndex) {
		float dis = startOffset;
		if (dis == 0) {
			return (cellIndex < 0) ? 0 : cellIndex;
		}
		if (cellIndex < 0) {
			cellIndex = 0;
		}
		for (int i = cellIndex; i > 0; i--) {
			if (dis < 0) {
				return i;
			}
			dis -= cells.get(i).getTextHeight();
		}
		return 0;
	}

	/**
	 * Walks downward from index, adding row heights to startOffset until the total reaches the
	 * view height. In a 300-pixel view with startOffset 100 and 60-pixel rows it returns index +
	 * 4. When the rows run out first it returns the last index, and with no cells it returns -1.
	 */
	protected int findRowBelow(int index) {
		int done = cells.size() - 1;
		float y = startOffset;
		if (index < 0) {
			index = 0;
		}
		for (int i = index; i < cells.size(); i++) {
			if (y >= getHeight()) {
				return i;
			}
			y += cells.get(i).getTextHeight();
		}
		return done;
	}

	/**
	 * Screen y above the first row gives 0, and y below every row gives the last index.
	 */
	public int getCellIndexAt(float x, float y) {
		int index = cells.size() - 1;
		if (y < startOffset - scrollOffset) {
			index = 0;
		} else {
			index = findCellAtY(x, y);
			if (index < 0) {
				index = cells.size() - 1;
			}
		}
		return index;
	}

	/**
	 * Linear scan over the stacked rows, each covering [top, bottom) on screen; returns -1 when no
	 * row covers y.
	 */
	protected int findCellAtY(float x, float y) {
		float cellStartY = 0;
		for (int i = 0; i < cells.size(); i++) {
			LyricLine cell = cells.get(i);
			if (startOffset + cellStartY - scrollOffset <= y
					&& y < cell.getTextHeight() + cellStartY + startOffset
					- scrollOffset) {
				return i;
			}
			cellStartY += cell.getTextHeight();
		}
		return -1;
	}

	/**
	 * Height from startIndex's top to endIndex's bottom; endIndex 0 gives the bottom of row 0, and
	 * a missing cell such as index -1 gives 0.
	 */
	public float getCellDistance(int startIndex, int endIndex) {
		if (endIndex == 0) {
			return cells.get(0).getBottomY();
		}
		LyricLine startCell, endCell;
		startCell = cells.get(startIndex);
		endCell = cells.get(endIndex);
		if (startCell == null || endCell == null) {
			return 0;
		}
		return endCell.getBottomY() - startCell.getTopY();
	}

	/**
	 * Moves scrollOffset straight to the current row, without animation, and only when nothing
	 * else is moving it.
	 */
	private void scrollToCurrentCell() {
		if (!canAutoScroll()) {
			return;
		}

		int index = currentIndex;
		if (index < 0) {
			index = 0;
		}
		LyricLine cell = cells.get(index);

		if (cell == null) {
			return;
		}
		float y;
		if (scrollToCellLine) {
			// Follows the line being sung inside a wrapped row instead of the row's top.
			y = cell.getCurrentLineY(currentPlayTime);
		} else {
			y = cell.getTopY();
		}
		float oldScrollOffset = scrollOffset;
		setScrollOffset(y);
		notifyScroll(oldScrollOffset - scrollOffset);
	}

	/**
	 * Animates to the row when scroll animation is on; rows that last 500 ms or less do not
	 * scroll, though onPlayTimeChanged still receives their start time.
	 */
	protected void scrollToCell(int index) {
		LyricLine cell = cells.get(index);
		if (cell != null) {
			float y;
			if (scrollToCellLine) {
				y = cell.getCurrentLineY(currentPlayTime);
			} else {
				y = cell.getTopY();
			}
			onPlayTimeChanged(cell.getStartTime());
			if (cell.getDuration() > NORMAL_SCROLL_DURATION) {
				scrollToOffset(y - scrollOffset, isNeedScrollAnimation());
			}
		}
	}

	protected void updateCell(int index) {
		scrollToCell(index);
	}

	protected boolean canAutoScroll() {
		return !scrolling && !dragging && !postScroll && !flingLocked && !touching;
	}

	/**
	 * A subclass can ignore every change, Scroller updates included, by returning true from
	 * isScrollBlocked. With scrollToHead on and a header 80 high, any offset of 0 or less becomes
	 * -80 so the header is visible.
	 */
	protected void setScrollOffset(float offset) {
		if (isScrollBlocked()) {
			return;
		}
		if (scrollToHead && offset <= 0 && hasCellHeader()) {
			scrollOffset = -cellHeader.getHeight();
		} else {
			scrollOffset = offset;
		}
	}

	/**
	 * The same size does nothing. With deferRebuild the paint, textHeight and header change, but
	 * the cells keep their old layout until buildCells runs again.
	 */
	public void applyTextSize(float textSize, boolean deferRebuild) {
		if (this.textSize == textSize) {
			return;
		}
		textPaint.setTextSize(textSize);
		textHeight = PaintMetrics.getTextHeight(textPaint);
		this.textSize = textSize;
		if (cellHeader != null) {
			cellHeader.setTextSize(textSize);
		}
		if (!deferRebuild) {
			buildCells();
			applyColors();
			scrollToCurrentCell();
		}
	}

	public void setTextSize(float textSize) {
		applyTextSize(textSize, true);
	}

	public void setRowMargin(float cellTopMargin) {
		rowMargin = cellTopMargin;
	}

	public void setCellMargin(float padding) {
		this.cellMargin = padding;
	}

	public float getRowMargin() {
		return rowMargin;
	}

	public float getCellMargin() {
		return cellMargin;
	}

	public void setScrollToHead(boolean scrollToHead) {
		this.scrollToHead = scrollToHead;
	}

	/**
	 * The language is stored before updateStartOffset because getNormalCellHeight, used in SECOND
	 * mode, depends on it. Each cell is then resized and the stack is rebuilt from 0.
	 */
	public void setLanguage(Language type) {
		if (language == type) {
			return;
		}
		language = type;
		updateStartOffset();
		if (hasData && cells != null && cells.size() > 0) {
			float offset = 0;
			for (int i = 0; i < cells.size(); i++) {
				LyricLine cell = cells.get(i);
				if (cell != null) {
					cell.displayLanguage = type;
					cell.updateSize();
					float finalY = offset + cell.getTextHeight();
					cell.setOffset(offset, finalY);
					offset = finalY;
				}
			}
			scrollToCurrentCell();
			onCellsChanged();
		}
	}

	/**
	 * Gives every cell the same height; the running offset is truncated to an int after each row.
	 */
	protected void setCellHeight(float height) {
		if (hasData && cells != null && cells.size() > 0) {
			int offset = 0;
			for (int i = 0; i < cells.size(); i++) {
				LyricLine cell = cells.get(i);
				if (cell != null) {
					cell.setHeight(height);
					float startY = offset;
					cell.setOffset(startY, startY + height);
					offset = (int) (startY + cell.getTextHeight());
				}
			}
		}
	}

	public void setPlayFrontColor(int color) {
		playFrontColor = color;
		if (hasData && cells != null && cells.size() > 0) {
			for (int i = 0; i < cells.size(); i++) {
				LyricLine cell = cells.get(i);
				if (cell != null) {
					cell.inactiveColor = color;
				}
			}
		}
	}

	public void setPlayedColor(int color) {
		playedColor = color;
		if (hasData && cells != null && cells.size() > 0) {
			for (int i = 0; i < cells.size(); i++) {
				LyricLine cell = cells.get(i);
				if (cell != null) {
					cell.passedColor = color;
				}
			}
		}
	}

	public void setNotPlayColor(int color) {
		notPlayColor = color;
		if (hasData && cells != null && cells.size() > 0) {
			for (int i = 0; i < cells.size(); i++) {
				LyricLine cell = cells.get(i);
				if (cell != null) {
					cell.activeColor = color;
				}
			}
		}
	}

	/**
	 * hasData becomes true even for null data, in which case buildCells leaves the cells empty and
	 * endCellIndex becomes -1. onCellsChanged runs here only after the first layout, because
	 * before that cells have no offsets and onLayout calls it later.
	 */
	private void setInternalLyricData(LyricData data) {
		lyricData = data;
		hasData = true;
		buildCells();
		applyColors();
		if (laidOut) {
			onCellsChanged();
		}
		startCellIndex = 0;
		endCellIndex = cells.size() - 1;
	}

	/**
	 * Rebuilds every cell from the parallel arrays, which are indexed by row and must be at least
	 * as long as the source words array. Each row also receives the next row's start time, or
	 * Integer.MAX_VALUE for the last row.
	 */
	private void buildCells() {
		cells.clear();

		if (lyricData == null) {
			return;
		}

		String[][] srcLyrics = lyricData.getWords();
		String[][] trsLyrics = lyricData.getTranslationWords();
		String[][] trsnLyrics = lyricData.getTransliterationWords();
		long[] rowDurations = lyricData.getRowDurations();
		long[] rowBeginTimes = lyricData.getRowBeginTimes();
		long[][] srcWordsStartTimes = lyricData.getWordBeginTimes();
		long[][] srcWordsDurations = lyricData.getWordDurations();

		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (viewWidth < 0) {
			viewWidth = screenWidth;
		}
		// The wrap width is reduced so enlarged text still fits: 1000 pixels / 1.16 gives about
		// 862, and 862 * 1.16 is about 1000.
		float scaledWidth = playCellBig ? viewWidth / fontScale : viewWidth;

		float y = 0;
		for (int i = 0; i < srcLyrics.length; i++) {
			String[] trsLyric = null;
			String[] trsnLyric = null;

			if (trsLyrics != null && i < trsLyrics.length) {
				trsLyric = trsLyrics[i];
			}
			if (trsnLyrics != null && i < trsnLyrics.length) {
				trsnLyric = trsnLyrics[i];
			}

			LyricLine cell = new LyricLine(srcLyrics[i], trsLyric, trsnLyric,
					rowDurations[i], rowBeginTimes[i],
					i < srcLyrics.length - 1 ? rowBeginTimes[i + 1] : Integer.MAX_VALUE,
					srcWordsStartTimes[i], srcWordsDurations[i], textPaint, language);
			cell.lineIndex = i;
			cell.effectDrawer = cellSplitter;
			cell.wrapEnabled = isWrapEnabled();
			cells.put(i, cell);

			// Offsets are assigned only after the first layout; before that, onLayout stacks the
			// cells.
			if (laidOut) {
				cell.setLayout(cellMargin / 2f, cellMargin / 2f,
						rowMargin, scaledWidth, viewWidth, getWidth());
				float finalY = y + cell.getTextHeight();
				cell.setOffset(y, finalY);
				y = finalY;
			}
		}
		// A highlight that spans the whole song turns the range limits off instead of being looked
		// up.
		if (highlightEndTime == Integer.MAX_VALUE && highlightStartTime == 0) {
			setRange(-1, -1);
			return;
		}
		if (highlightEndTime != -1 && highlightStartTime != -1) {
			setRange(findCellIndexExact(highlightStartTime), findCellIndexNear(highlightEndTime));
		}
	}

	private void applyColors() {
		setPlayFrontColor(playFrontColor);
		setPlayedColor(playedColor);
		setNotPlayColor(notPlayColor);
	}

	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * invalidate must run on the UI thread, so calls from other threads use postInvalidate.
	 */
	public void invalidateView() {
		if (isMainThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void invalidateRect(int l, int t, int r, int b) {
		if (isMainThread()) {
			invalidate(l, t, r, b);
		} else {
			postInvalidate(l, t, r, b);
		}
	}

	/**
	 * Lays the cells out on the first layout that has data, or when needRelayout is set,
	 * refreshing their text first. laidOut is set even without data, so lyrics set later are laid
	 * out inside buildCells.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if ((!laidOut || needRelayout) && hasData && cells.size() > 0) {
			float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			if (viewWidth < 0) {
				viewWidth = screenWidth;
			}
			float scaledWidth = playCellBig ? viewWidth / fontScale : viewWidth;
			float y = 0;
			updateCellText();
			for (int i = 0; i < cells.size(); i++) {
				LyricLine cell = cells.get(i);
				cell.setLayout(cellMargin / 2f, cellMargin / 2f,
						rowMargin, scaledWidth, viewWidth, getWidth());
				float finalY = y + cell.getTextHeight();
				cell.setOffset(y, finalY);
				y = finalY;
			}
			onCellsChanged();
		}
		laidOut = true;
		needRelayout = false;
	}

	/**
	 * Sends each existing cell its row's text and timings again from the current lyricData; rows
	 * without a cell are skipped.
	 */
	private void updateCellText() {
		if (hasData && cells.size() > 0) {
			String srcLyrics[][] = lyricData.getWords();
			String trsLyrics[][] = lyricData.getTranslationWords();
			String trsnLyrics[][] = lyricData.getTransliterationWords();
			long rowBeginTimes[] = lyricData.getRowBeginTimes();
			long srcWordsStartTimes[][] = lyricData.getWordBeginTimes();
			long srcWordsDurations[][] = lyricData.getWordDurations();
			for (int i = 0; i < srcLyrics.length; i++) {
				LyricLine cell = cells.get(i);
				if (cell != null) {
					String[] trsLyric = null;
					String[] trsnLyric = null;
					if (trsLyrics != null && i < trsLyrics.length)
						trsLyric = trsLyrics[i];
					if (trsnLyrics != null && i < trsnLyrics.length)
						trsnLyric = trsnLyrics[i];
					cell.setLines(
							srcLyrics[i], trsLyric, trsnLyric, rowBeginTimes[i],
							srcWordsStartTimes[i], srcWordsDurations[i]);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Only for an AT_MOST height with maxCellLine above 0. With a normal row height of 100 and
		// 3 rows, the height is 300, or 200 + 116 = 316 when the playing row is enlarged; either
		// is capped at the spec size.
		if (heightMode == MeasureSpec.AT_MOST) {
			if (maxCellLine > 0) {
				int desired = (int) (getNormalCellHeight()
						* maxCellLine);
				int playCellHeight = (int) (getNormalCellHeight() * (maxCellLine - 1) + getNormalCellHeight() * fontScale);
				desired = isPlayCellBig() ? playCellHeight : desired;
				desired = Math.min(desired, height);
				setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desired, MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * The header's gravity and text size are not set here; only later setGravity and applyTextSize
	 * calls pass them on.
	 */
	public void setCellHeader(CellHeader cellHeader) {
		this.cellHeader = cellHeader;
	}

	/**
	 * Sets the index at once, then makes syncLyric ignore time updates until MSG_TICK arrives
	 * after animationDuration. Removing the pending tick means each new call restarts the wait.
	 */
	public void updatePlayTime(long currentPlayTime, long animationDuration) {
		if (currentPlayTime < 0) {
			throw new IllegalArgumentException(
					"currentPlayTime can not be below 0");
		}
		this.currentPlayTime = currentPlayTime;
		currentIndex = findCellIndex(currentPlayTime);
		waitingTick = true;
		handler.removeMessages(MSG_TICK);
		handler.sendEmptyMessageDelayed(MSG_TICK, animationDuration);
	}

	public int getCellViewCount() {
		return cells.size();
	}

	public void setMaxCellLine(int max) {
		maxCellLine = max;
	}

	public void setNeedScrollAnimation(boolean value) {
		needScrollAnimation = value;
	}

	public void setFastScroll(boolean fastScroll) {
		this.fastScroll = fastScroll;
	}

	@Override
	public Paint getPen() {
		return textPaint;
	}

	@Override
	public void setLyricData(LyricData lyricData) {
		setInternalLyricData(lyricData);
	}

	@Override
	public LyricData getLyricData() {
		return lyricData;
	}

	@Override
	public void refresh() {
		invalidateView();
	}

	/**
	 * The cells are kept, but with lyricData null, onDraw shows the default message, and with
	 * hasData false, color and language setters skip the cells.
	 */
	@Override
	public void release() {
		hasData = false;
		lyricData = null;
		invalidateView();
	}

	public void setDefaultMsg(String msg) {
		defaultMsg = msg;
	}

	@Override
	public float getTextSize() {
		return textSize;
	}

	/**
	 * Does nothing while data is missing or a tick is pending. A new row causes a full redraw; on
	 * Lollipop and later the same row redraws only its own rectangle, found with the drawing
	 * formula startOffset + top - scrollOffset. currentIndex is updated even while the user is
	 * touching.
	 */
	@Override
	public void syncLyric(long currentPlayTime) {
		if (!hasData || lyricData == null || waitingTick || cells.size() <= 0) {
			return;
		}
		this.currentPlayTime = currentPlayTime;
		int index = findCellIndex(currentPlayTime);
		if (!scrolling && !touching && !dragging) {
			// A -1 result from a gap in the timings takes the full-redraw branch, and updateCell
			// then finds no cell.
			if (!(currentIndex >= 0 && currentIndex == index)) {
				invalidateView();
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					invalidateView();
				} else {
					LyricLine cell = cells.get(index);
					int cellTop = (int) (cell.getTopY() + startOffset - scrollOffset);
					int cellBottom = (int) (cellTop + cell.getTextHeight());
					invalidateRect(0, cellTop, getWidth(), cellBottom);
				}
			}
			updateCell(index);
		}
		currentIndex = index;
	}

	public boolean isTouching() {
		return touching;
	}

	/**
	 * needRenderInTouch makes a touch count as not blocking rendering.
	 */
	public boolean isTouchingWithoutRender() {
		if (needRenderInTouch) {
			return false;
		}
		return touching;
	}

	public boolean canRender() {
		return !isTouchingWithoutRender();
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isNeedRender() {
		return needRender;
	}

	public boolean isHighTextContrast() {
		return highTextContrast;
	}

	public void setShowHighLightPlayColor(boolean value) {
		this.showHighLightPlayColor = value;
	}

	public void setHighLightPlayColor(int value) {
		this.highLightPlayColor = value;
	}

	public void setDefaultMsgColor(int value) {
		this.defaultMsgColor = value;
	}

	public void setNeedRender(boolean value) {
		this.needRender = value;
	}

	public void setNeedRenderInTouch(boolean value) {
		this.needRenderInTouch = value;
	}

	public void setScrollToCellLine(boolean scrollToCellLine) {
		this.scrollToCellLine = scrollToCellLine;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public boolean isShowPlayedColor() {
		return showPlayedColor;
	}

	public void setShowPlayedColor(boolean value) {
		this.showPlayedColor = value;
	}

	public boolean isFadeMode() {
		return fadeMode;
	}

	public boolean isPostScroll() {
		return postScroll;
	}

	public void setPlayCellBig(boolean playCellBig) {
		this.playCellBig = playCellBig;
	}

	public void setFadeMode(boolean fadeMode) {
		this.fadeMode = fadeMode;
	}

	public boolean isPlayCellBig() {
		return playCellBig;
	}

	public float getFontScale() {
		return fontScale;
	}

	protected int getCellNotPlayColor(LyricLine cell) {
		return notPlayColor;
	}

	protected int getCellPlayFrontColor(LyricLine cell) {
		return playFrontColor;
	}

	protected int getCellPlayedColor(LyricLine cell) {
		return playedColor;
	}

	/**
	 * Origin rows are textHeight + cellMargin; with a second language the height doubles the text
	 * and adds rowMargin. For example 50 + 50 = 100, or 100 + 50 + 0 = 150.
	 */
	public float getNormalCellHeight() {
		if (language != Language.Origin) {
			return textHeight * 2f + cellMargin + rowMargin;
		}
		return textHeight + cellMargin;
	}

	public void setCustomStartOffset(float offset) {
		customStartOffset = offset;
	}

	/**
	 * Same formula as drawCellRect, so callers get the background's current screen Y.
	 */
	public float getCellRectLocationInView() {
		return cellBackground.getTop() + startOffset - scrollOffset;
	}

	public float getCellRectHeight() {
		return cellBackground.getHeight();
	}

	public void setDrawer(CellDrawer drawer) {
		this.drawer = drawer;
	}

	public void setBreakLine(boolean breakLine) {
		this.breakLine = breakLine;
	}

	/**
	 * True when the row's baseline lies more than 2 pixels below the bottom of the view.
	 */
	public boolean isBelowScreen(float cellY, LyricLine cell) {
		return cellY + cell.getBaseline() > getHeight() + 2;
	}

	public boolean needsScroll(float cellY, LyricLine cell) {
		return isBreakLine() && !isDragging() && isBelowScreen(cellY, cell);
	}

	public boolean isBreakLine() {
		return breakLine;
	}

	public boolean hasCellRect() {
		return cellBackground != null
				&& cellBackground.getHeight() > 0
				&& cellBackground.enabled;
	}

	public void setOnKtvScrollListener(OnKtvScrollListener listener) {
		this.ktvScrollListener = listener;
	}

	/**
	 * delta is the old offset minus the new one; the listener is told before the subclass hook.
	 */
	public void notifyScroll(float delta) {
		if (ktvScrollListener != null) {
			ktvScrollListener.onScroll(delta);
		}
		onScrollOffsetChanged(delta);
	}

	/**
	 * Returns the live array, so changes made by the caller affect drawing.
	 */
	public SparseArray<LyricLine> getAllCellView() {
		return cells;
	}

	protected void onAnimateCell(long startTime, boolean withAnimation) {
	}

	public void onDrawCell(Canvas canvas, LyricLine cell, float cellTop) {
	}

	public void drawCellExtra(Canvas canvas, LyricLine cell, int left, int right, float top, float bottom) {
	}

	protected void onScrollOffsetChanged(float delta) {
	}

	protected void onPlayTimeChanged(long startTime) {
	}

	/**
	 * Because this returns true, buildCells marks every cell as wrapping and updateDrawerMode
	 * picks NORMAL; overriding it to return false switches rows to MARQUEE.
	 */
	@Override
	public boolean isWrapEnabled() {
		return true;
	}

	@Override
	public void reset() {
	}

	@Override
	public float getContentWidth() {
		return 0;
	}

	public String getCurrentLyrics() {
		return null;
	}

	public int getLyricPaddingTop() {
		return 0;
	}

	@Override
	public float getRowHeight() {
		return 0;
	}

	/**
	 * Returning true freezes scrollOffset, because setScrollOffset ignores every change, including
	 * those from the Scroller.
	 */
	protected boolean isScrollBlocked() {
		return false;
	}

	/**
	 * Returning true makes drawCells use the per-cell color hooks for every row.
	 */
	protected boolean isFastScrollEnabled() {
		return false;
	}

	protected void onCellsChanged() {
	}

	/**
	 * Passes the assigned cell's start time to onAnimateCell, with animation.
	 */
	class CellScrollTask implements Runnable {
		LyricLine cell;

		@Override
		public void run() {
			if (cell != null) {
				onAnimateCell(cell.getStartTime(), true);
			}
		}
	}

	/**
	 * Receives every scroll change as the old offset minus the new one.
	 */
	public interface OnKtvScrollListener {
		void onScroll(float delta);
	}

}
