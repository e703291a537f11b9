/*
 * Draws one lyric row karaoke style: the whole row in the normal color, then the same text clipped
 * to the sung width in the highlight color. When the row is wider than the view and the lit part
 * passes splitRatio of the content width, the text slides left over a fraction of the row's
 * remaining time until its end shows. Each drawLyric stores a redraw band in the clip fields, and
 * refreshLyric invalidates only that band after one full redraw. Gradient overlay, stroke border,
 * shadow and centering are switched on through the setters.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zaltatro.coolchild.R;

/**
 * 单行歌词
 */
public class SingleRowLyricView extends LyricView {

	/**
	 * Compared with lit width divided by content width; e.g. content 400 px and lit 310 px gives
	 * 0.775, so scrolling starts.
	 */
	private float splitRatio = 0.75f;// 单行歌词临界比例
	/**
	 * E.g. 2000 ms from the current word to the last word gives a 600 ms slide.
	 */
	private float scrollDurationRatio = 0.3f;// 单行歌词翻滚时间占当前行剩余时间的比例
	private boolean highLight = false, textBorder = false, partialRedraw = false;// 单行歌词是否有高亮效果，文字描边效果，可部分重绘
	/**
	 * Kept across frames: recorded on the first scrolling frame of a row and reused by every later
	 * frame of that row.
	 */
	private float highlightStartTime, highlightDuration, maxScrollOffset, scrollOffset;// 单行歌词高亮开始时间，单行歌词高亮持续时间，单行歌词最大滑动距离，单行歌词滑动距离
	private boolean gravityCenter;
	/**
	 * Band around the current line, written by each drawLyric and read by refreshLyric for partial
	 * invalidation.
	 */
	private int clipLeft, clipTop, clipRight, clipBottom;

	public SingleRowLyricView(Context context) {
		this(context, null);
	}

	public SingleRowLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleRowLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int gradientDown = context.getResources().getColor(R.color.bw);
		int gradientUp = context.getResources().getColor(R.color.bv);
		gradientColors = new int[] { gradientDown, gradientUp };
		message = "";
	}

	/**
	 * Colors of the front gradient laid over the lit part when highLight is on, paired with stops
	 * 0.2 and 1.
	 */
	int[] gradientColors;

	/**
	 * Shares the view's lock with refreshLyric, so the scroll and clip fields are not changed
	 * while a refresh reads them.
	 */
	@Override
	protected synchronized void drawLyric(Canvas canvas) {
		if (lyricData == null) {
			return;
		}
		if (canvas == null) {
			return;
		}
		// A NullPointerException anywhere below is printed and ends this frame's drawing early.
		try {
			int viewWidth = getWidth(), viewHeight = getHeight();
			float contentWidth = viewWidth - leftPadding - rightPadding, textX, textY;
			// Baseline sits half a font height below the vertical center, then moves down by the
			// row spacing plus 2 px.
			textY = (viewHeight / 2f) + (fontHeight / 2f);
			textY += (1f * rowSpacing) + 2;
			int gradientColor = highlightColor;
			// 高亮颜色(渐变颜色)
			int highLightColorTop = -1, highLightColorBottom = normalColor;
			// 高亮颜色(渐变颜色)
			int[] shaderColors = new int[] { gradientColor, normalColor };
			// 背景渐变颜色
			int[] backShaderColors = new int[] { highLightColorTop, highLightColorBottom };
			// 歌词绘制
			long lastBeginTime = lyricData.getCurrentTime();
			int rowLength = lyricData.getWords().length;
			int rowIndex = lyricData.getRowIndex(), wordIndex = lyricData.getWordIndex();
			// Subtracted from the highlight's right edge, pulling the clip edge left of the
			// measured lit width.
			float bufferX = lyricData.getOffsetX();
			// Zeroing scrollOffset also makes the scroll block below record a fresh start time,
			// duration and range for the new row.
			boolean isToNewRow = lyricData.isRowChanged();
			// 新的一行，从头开始滑动
			if (isToNewRow) {
				scrollOffset = 0;
			}
			float[] shaderPos = new float[] { 0.2f, 1f };
			// 获取文本及文本宽度
			String[] rowWords = lyricData.getWords()[rowIndex];
			int wordLength = rowWords.length;
			StringBuilder rowWordSB = new StringBuilder(), lightWordSB = new StringBuilder();
			for (int i = 0; i < wordLength; i++) {
				String word = rowWords[i];
				rowWordSB.append(word);
				// Lit text is every word up to and including wordIndex.
				if (i <= wordIndex) {
					lightWordSB.append(word);
				}
			}
			String rowWord = rowWordSB.toString(), lightWord = lightWordSB.toString();
			float rowWidth = paint.measureText(rowWord), lightWidth = paint.measureText(lightWord);
			float drawDistance = 0;
			// drawDistance is 0, so text starts at leftPadding, which initDimensions sets to 0.
			textX = leftPadding + drawDistance;

			// 判断是否需要滚动歌词了, 如果是总长度小等于于view的宽度，是不需要滚动的
			if (rowWidth > viewWidth) {
				// 已高亮部分超过临界比例时开始滚动
				if ((lightWidth / contentWidth) > splitRatio) {
					// 当前行开始的时间
					long[] rowWordBtList = lyricData.getRowBeginTimes();
					long rowBeignTime = rowWordBtList[rowIndex];
					// 当前行每个字开始滚动的时间
					long[] singleWordBtList = lyricData.getWordBeginTimes()[rowIndex];
					// 当前行需时间(这里是滚过剩余时间）
					float duration = singleWordBtList[singleWordBtList.length - 1] - singleWordBtList[wordIndex];
					// 第一次进入
					if (scrollOffset == 0) {
						// 记录滚动开始时间
						highlightStartTime = singleWordBtList[wordIndex] + rowBeignTime;
						// 记录滚动剩余时间
						highlightDuration = scrollDurationRatio * duration;
						// 记录滚动范围
						maxScrollOffset = rowWidth - viewWidth;
					}
					// Linear slide: 300 ms into a 600 ms slide with range 300 gives offset 150;
					// before the start or after the duration the offset is the full range.
					float lastTime = lastBeginTime - highlightStartTime;
					if (lastTime > 0 && lastTime < highlightDuration) {
						scrollOffset = (lastTime / highlightDuration) * maxScrollOffset;
					} else {
						scrollOffset = maxScrollOffset;
					}
					if (scrollOffset > maxScrollOffset) {
						scrollOffset = maxScrollOffset;
					}
					textX -= scrollOffset;
				}
			} else {
				if (gravityCenter) {
					textX = (viewWidth - rowWidth) / 2f;
				}
			}
			// highEDX is the right edge of the lit text; the clip band reaches 10 px above the
			// line top and 10 px below the baseline.
			float highTop = textY - lineHeight, highEDX = textX + lightWidth - bufferX, highBottom = textY;
			clipLeft = 0;
			clipTop = (int) (highTop - 10);
			clipRight = getWidth();
			clipBottom = (int) (textY + 10);

			// First pass draws the whole row plainly, so the unsung part keeps the normal color.
			paint.setShader(null);
			paint.setColor(normalColor);
			canvas.drawText(rowWord, textX, textY, paint);

			if (highLight) {
				Shader highLightShaderBack = new LinearGradient(textX, highTop, textX, highBottom, backShaderColors, null,
						Shader.TileMode.MIRROR);
				paint.setShader(highLightShaderBack);
				canvas.drawText(rowWord, textX, textY, paint);
			}

			if (textBorder) {
				drawTextBorder(canvas, textX, textY, rowWord);
			}

			// save and restore bracket the clip so only the lit part of the second pass shows and
			// later drawing is not clipped.
			canvas.save();
			// The bottom extends half a line below the baseline so descenders stay highlighted.
			canvas.clipRect(textX, highTop, highEDX, highBottom + (lineHeight / 2f));

			paint.setShader(null);
			paint.setColor(highlightColor);
			canvas.drawText(rowWord, textX, textY, paint);
			if (highLight) {
				canvas.drawText(rowWord, textX, textY, paint);
				Shader highLightShaderFront = new LinearGradient(textX, highTop, textX, highBottom, gradientColors,
						shaderPos, Shader.TileMode.MIRROR);
				paint.setShader(highLightShaderFront);
				canvas.drawText(rowWord, textX, textY, paint);
			}

			if (textBorder) {
				drawTextBorder(canvas, textX, textY, rowWord);
			}

			canvas.restore();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initDimensions() {
		super.initDimensions();
		leftPadding = 0;
		rightPadding = 0;
	}

	@Override
	public boolean canScroll() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			viewHeight = (int) (topPadding + bottomPadding + 2 * lineHeight);
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void drawMessage(Canvas canvas) {
		this.paint.setColor(highlightColor);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float textWidth = this.paint.measureText(message);
		float textX = (viewWidth - textWidth) / 2f;
		float textY = (viewHeight / 2f) + (fontHeight / 2f);
		textY += rowSpacing + 2;
		// 使用画笔的颜色
		this.paint.setShader(null);
		canvas.drawText(message, textX, textY, this.paint);
		if (textBorder) {
			drawTextBorder(canvas, textX, textY, message);
		}
	}

	public void setHightLight(boolean isHightLight) {
		this.highLight = isHightLight;
	}

	/**
	 * 设置是否有文字描边效果
	 */
	public void setTextBorder(boolean isTextBorder) {
		this.textBorder = isTextBorder;
	}

	public void setShadowLayer(boolean showShadowLayer) {
		// Turning it off passes radius 0, which clears the paint's shadow layer.
		if (showShadowLayer) {
			paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		} else {
			paint.setShadowLayer(0, 1f, 1f, Color.BLACK);
		}
	}

	/** 设置文本背景阴影 **/
	public void setShadowStyle(float radius, float dx, float dy, int color) {
		paint.setShadowLayer(radius, dx, dy, color);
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
					invalidate(clipLeft, clipTop, clipRight, clipBottom);
				}
			}
		}
	}

	/**
	 * Saves the paint's shader, color, style, stroke width and fake-bold flag, draws a 2 px bold
	 * stroke in a fixed dark color, then restores them and draws the fill on top so the outline
	 * sits behind the text.
	 */
	private void drawTextBorder(Canvas canvas, float textX, float textY, String text) {
		Shader shader = paint.getShader();
		int color = paint.getColor();
		Paint.Style style = paint.getStyle();
		float strokeWidth = paint.getStrokeWidth();
		boolean isFakeBoldText = paint.isFakeBoldText();
		paint.setShader(null);
		paint.setColor(Color.parseColor("#A0212121"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setFakeBoldText(true);
		canvas.drawText(text, textX, textY, paint);
		paint.setShader(shader);
		paint.setColor(color);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		paint.setFakeBoldText(isFakeBoldText);
		canvas.drawText(text, textX, textY, paint);
	}

	public void setGravityCenter(boolean gravityCenter) {
		this.gravityCenter = gravityCenter;
	}

	@Override
	public void setMessage(String msg, boolean reDraw) {
		if (msg != null) {
			message = msg;
			if (reDraw) {
				postInvalidate();
			}
		}
	}
}
