/*
 * Shows two lyric rows stacked and alternating: even rows are drawn in the top half with the next
 * row below, odd rows in the bottom half with the next row above, so the sung line switches
 * halves. The current row is highlighted by clipping a second draw to the lit width, and it jumps
 * left in steps when it overflows. Near the end of a row's last word, drawLyric calls a listener
 * once per row, tracked by triggeredRow, and refreshLyric redraws only highlightRect after one
 * full redraw.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 两行交替显示的歌词
 */
public class StarLyricView extends LyricView {

	/**
	 * Only Gravity.CENTER and Gravity.RIGHT change alignment; any other value keeps rows at the
	 * left padding.
	 */
	private int gravity;
	/**
	 * Total left shift of the current row, grown by computeDrawX and zeroed on each row change.
	 */
	private int scrolledWidth;
	/**
	 * Text size of the upcoming row; 0 means textSize is used.
	 */
	private float secondaryTextSize;
	private OnRowChangedListener rowChangedListener;
	/**
	 * Half of the inner area holding the current row, set each frame and used by refreshLyric for
	 * partial redraws.
	 */
	private Rect highlightRect = new Rect();
	private boolean partialRedraw = false;
	private float textSize;
	/**
	 * Window in ms around a row's end time within which the row-change callback fires.
	 */
	private long refreshStep = 500;
	// 用于分界点的刷新位置处理
	private int triggeredRow = -1;

	public StarLyricView(Context context) {
		super(context);
	}

	public StarLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRowChangedListener(OnRowChangedListener rcl) {
		rowChangedListener = rcl;
	}

	@Override
	protected void drawMessage(Canvas canvas) {
		// Draws a fixed prompt at the left padding, vertically centered using textHeight and the
		// font descent.
		paint.setTextSize(textSize);
		paint.setColor(normalColor);
		int viewHeight = getHeight();
		float textY = (viewHeight * 1f / 2f) + (textHeight * 1f / 2f) - paint.getFontMetrics().descent;
		canvas.drawText("音乐总有新玩法", getPaddingLeft(), textY, paint);
	}

	@Override
	protected synchronized void drawLyric(Canvas canvas) {
		if (lyricData == null) {
			return;
		}
		if (canvas == null) {
			return;
		}
		paint.setColor(normalColor);
		// Text size is reset each frame because the upcoming row's draw may leave
		// secondaryTextSize on the paint.
		paint.setTextSize(textSize);
		// 整个View大小
		int width, height;
		width = getWidth();
		height = getHeight();
		int innerWidth, innerHeight, criticalWidth;
		innerWidth = width - getPaddingLeft() - getPaddingRight();
		innerHeight = height - getPaddingTop() - getPaddingBottom();
		// Jump threshold: 75% of the inner width, e.g. 300 px for 400 px.
		criticalWidth = (int) (innerWidth * 0.75f);
		int rowIndex = lyricData.getRowIndex(), wordIndex = lyricData.getWordIndex();
		boolean isFirstRow = rowIndex % 2 == 0;

		if (lyricData.isRowChanged()) {
			scrolledWidth = 0;
			// If the previous row's callback never fired, so triggeredRow is still two rows back,
			// it fires now for rowIndex - 1. E.g. triggeredRow 3 and arrival at row 5 sets 4 and
			// notifies; after reset, row 1 fires for row 0.
			if (rowIndex != 0 && triggeredRow == rowIndex - 2) {
				triggeredRow = rowIndex - 1;
				notifyRowChanged();
			}
		}

		String[] rowWords = lyricData.getWords()[rowIndex];
		int wordLength = rowWords.length;
		StringBuilder rowWordSB = new StringBuilder(), lightWordSB = new StringBuilder();
		for (int i = 0; i < wordLength; i++) {
			String word = rowWords[i];
			rowWordSB.append(word);
			if (i <= wordIndex) {
				lightWordSB.append(word);
			}
		}
		String rowWord = rowWordSB.toString();
		String lightWord = lightWordSB.toString();
		float rowWidth = paint.measureText(rowWord), lightWidth = paint.measureText(lightWord);

		// Fires once per row while its last word is lit. End time is row begin + word begin + word
		// duration capped at 5000 ms; e.g. 10000 + 2000 + 8000 becomes 17000, and any current time
		// within refreshStep of it notifies.
		if ((wordIndex == (wordLength - 1)) && rowIndex != triggeredRow) {
			long wordBt = lyricData.getWordBeginTimes()[rowIndex][wordIndex];
			long duration = lyricData.getWordDelayTimes()[rowIndex][wordIndex];
			long rowBt = lyricData.getRowBeginTimes()[rowIndex];
			if (duration > 5000) {
				duration = 5000;
			}
			long handledTime = lyricData.getCurrentTime() - (wordBt + duration + rowBt);
			// 刷新的时机
			if (Math.abs(handledTime) < refreshStep) {
				triggeredRow = rowIndex;
				notifyRowChanged();
			}
		}
		// Stays empty on the last row, so nothing is drawn for the upcoming line.
		String comingRow = "";
		int length = lyricData.getWords().length;
		if (rowIndex < length - 1) {
			String[] nextRowWords = lyricData.getWords()[rowIndex + 1];
			wordLength = nextRowWords.length;
			StringBuilder nextRowWordSB = new StringBuilder();
			for (int i = 0; i < wordLength; i++) {
				String word = nextRowWords[i];
				nextRowWordSB.append(word);
			}
			comingRow = nextRowWordSB.toString();
		}
		float startingX = 0, startingY = 0, comingX = 0, comingY = 0;

		if (isFirstRow) {
			// 当前行在上方
			highlightRect.set(0, 0, innerWidth, innerHeight / 2);
			startingX = getPaddingLeft();
			// Top-half baseline: rowSpacing/2 above the center, raised by the descent so
			// descenders stay above the midline; height / 2 is integer division.
			startingY = height / 2 - rowSpacing / 2f - paint.getFontMetrics().descent;
			startingX = computeDrawX(innerWidth, criticalWidth, rowWidth, lightWidth, startingX);

			// 下一行在下方
			comingX = getPaddingLeft();
			float comingRowLength = paint.measureText(comingRow);
			// Bottom baseline sits one descent above the view's bottom edge.
			comingY = height - paint.getFontMetrics().descent;
			if (gravity == Gravity.CENTER) {
				comingX += (innerWidth - comingRowLength) / 2f;
			} else if (gravity == Gravity.RIGHT) {
				comingX += innerWidth - comingRowLength;
			}

			// 文字输出
			canvas.drawText(rowWord, startingX, startingY, paint);

			canvas.save();
			// The clip's right edge is the lit width minus the jump shift and the data's x offset,
			// counted from x 0.
			canvas.clipRect(0, 0, lightWidth - scrolledWidth - lyricData.getOffsetX(), innerHeight / 2);
			paint.setColor(highlightColor);
			// 高亮显示
			canvas.drawText(lightWord, startingX, startingY, paint);
			canvas.restore();

			paint.setColor(normalColor);
			// This size stays on the paint until the next frame resets it.
			paint.setTextSize(secondaryTextSize == 0.0f ? textSize : secondaryTextSize);
			canvas.drawText(comingRow, comingX, comingY, paint);

		} else {
			// 下一行在上方
			highlightRect.set(0, innerHeight / 2, innerWidth, innerHeight);
			startingX = getPaddingLeft();
			startingY = height / 2 - rowSpacing / 2f - paint.getFontMetrics().descent;
			float comingRowLength = paint.measureText(comingRow);
			if (gravity == Gravity.CENTER) {
				startingX += (innerWidth - comingRowLength) / 2f;
			} else if (gravity == Gravity.RIGHT) {
				startingX += innerWidth - comingRowLength;
			}

			// 当前行在下方
			comingX = getPaddingLeft();
			comingY = height - paint.getFontMetrics().descent;
			comingX = computeDrawX(innerWidth, criticalWidth, rowWidth, lightWidth, comingX);

			canvas.drawText(rowWord, comingX, comingY, paint);

			canvas.save();
			// Clip covers the bottom half, from height / 2 to height.
			canvas.clipRect(0, height / 2, lightWidth - scrolledWidth - lyricData.getOffsetX(), height);
			paint.setColor(highlightColor);
			canvas.drawText(lightWord, comingX, comingY, paint);
			canvas.restore();

			// 下一行
			paint.setColor(normalColor);
			paint.setTextSize(secondaryTextSize == 0.0f ? textSize : secondaryTextSize);
			canvas.drawText(comingRow, startingX, startingY, paint);
		}
	}

	/**
	 * Jump scrolling: each time the lit part past the last jump reaches the critical width, the
	 * row moves left by the overflow or by the critical width, whichever is smaller. E.g. inner
	 * 400, critical 300, row 900: first jump is 300. Since scrolledWidth is a field, each frame
	 * past the threshold adds again, up to the overflow.
	 */
	private float computeDrawX(int innerWidth, int criticalWidth, float rowWidth, float lightWidth, float startingX) {
		if (rowWidth > innerWidth) {
			if (lightWidth - scrolledWidth >= criticalWidth) {
				float differenceWidth = rowWidth - innerWidth - scrolledWidth;
				if (differenceWidth <= criticalWidth) {
					scrolledWidth += differenceWidth;
				} else {
					scrolledWidth += criticalWidth;
				}
				startingX -= scrolledWidth;
			} else if (scrolledWidth > 0) {
				startingX -= scrolledWidth;
			}
		} else {
			// Rows that fit are placed by gravity and never shift.
			if (gravity == Gravity.CENTER) {
				startingX += (innerWidth - rowWidth) / 2f;
			} else if (gravity == Gravity.RIGHT) {
				startingX += innerWidth - rowWidth;
			}
		}
		return startingX;
	}

	@Override
	public synchronized void refreshLyric() {
		if (lyricData != null) {
			if (lyricData.isDataChanged() || lyricData.isPositionChanged() || forceRefresh) {
				invalidate();
				partialRedraw = false;
				forceRefresh = false;
			} else {
				if (partialRedraw == false) {
					invalidate();
					partialRedraw = true;
				} else {
					invalidate(highlightRect);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			// Unless the height is exact, it becomes the padding plus two line heights and the row
			// spacing between them.
			viewHeight = (int) (topPadding + bottomPadding + 2 * lineHeight + rowSpacing);
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		// Clearing triggeredRow lets the row-end callbacks fire again from the first row.
		triggeredRow = -1;
	}

	public interface OnRowChangedListener {

		public void onRowChanged();

	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void notifyRowChanged() {
		if (rowChangedListener != null) {
			rowChangedListener.onRowChanged();
		}
	}

	@Override
	public void setTextSize(float size) {
		// Keeps its own copy because drawLyric reapplies it every frame after the upcoming row may
		// change the paint's size.
		super.setTextSize(size);
		textSize = size;
	}

	public void setSecondaryTextSize(float textSize) {
		secondaryTextSize = textSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setShadowLayer(boolean showShadowLayer) {
		if (showShadowLayer) {
			paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		} else {
			paint.setShadowLayer(0, 1f, 1f, Color.BLACK);
		}
	}

	public void setRefreshStep(long refreshStep) {
		this.refreshStep = refreshStep;
	}
}
