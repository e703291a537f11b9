/*
 * Draws a waveform-like strip of thin rounded bars and recolors the bars that fall inside each
 * sound effect's time span. Callers set the total duration with setMaxValue and the effect list
 * with setParam, then invalidate, because neither setter redraws. onMeasure fixes the view size
 * and the bar count. onDraw renders every bar into an offscreen bitmap, then copies that bitmap to
 * the screen canvas. Effect times and maxValue must use the same unit, since a time becomes a
 * pixel position as time * viewWidth / maxValue.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

public class SvAudioTrackView extends View {

    /**
     * Offscreen buffer sized to the view on the first draw that gets past the early-return checks;
     * it is not recreated afterwards.
     */
    private Bitmap bitmap;

    private Canvas bufferCanvas;

    private Paint paint;
    private List<EffectParam> params;
    private RectF effectRect;
    /**
     * Maps an effect type to a color resource ID, not a color value; types with no entry fall back
     * to the track color resource.
     */
    private SparseIntArray colorMap; // 音效播放区域的颜色

    /**
     * Total timeline length; while it is zero, nothing is drawn.
     */
    private long maxValue; // 最大时间長度

    private int trackColor; // 音效轨道的默认颜色
    private float barHeight; // 轨道bar的高度
    private float barWidth; // 轨道bar的宽度
    private int barSpacing; // 轨道bar之间的间隙
    private RectF barRect;
    private float cornerRadius;
    /**
     * Set in onMeasure as viewWidth / barWidth, rounded; drawBars loops one past this count.
     */
    private int barCount; // 总轨道bar数量
    private int viewHeight, viewWidth; // 该view的高度、宽度

    public SvAudioTrackView(Context context) {
        super(context);
        init();
    }

    public SvAudioTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SvAudioTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SvAudioTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        effectRect = new RectF();
        trackColor = getResources().getColor(R.color.rg);
        cornerRadius = getResources().getDimension(R.dimen.hy);
        barRect = new RectF();
        barHeight = DeviceUtils.dpToPx(getContext(), 10f);
        barWidth = DeviceUtils.dpToPx(getContext(), 1f);
        barSpacing = DeviceUtils.dpToPx(getContext(), 4f);
        if (colorMap == null) {
            colorMap = new SparseIntArray();
            colorMap.put(3, R.color.qn);
            colorMap.put(2, R.color.qo);
            colorMap.put(0, R.color.qk);
            colorMap.put(1, R.color.ql);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
        }
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setParam(List<EffectParam> params) {
        this.params = params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // For example, with barWidth at 1dp on a 3px-per-dp screen and a view 900px wide, this
        // gives 300.
        barCount = Math.round(viewWidth * 1.0f / barWidth);
        FxLog.debug("SvAudioTrackView", "onMeasure: " + barCount + ",mWidth=" + viewWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a duration there is no scale from time to pixels, and before measuring there is
        // no size for the buffer bitmap.
        if (maxValue == 0 || viewWidth == 0) {
            return;
        }
        if (bufferCanvas == null) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bitmap);
        }
        // The buffer still holds the previous frame, so it is cleared to fully transparent before
        // the bars are redrawn.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Gives drawBars a cleared paint with antialiasing and dithering restored before it sets
        // the color of each bar.
        resetPaint();
        // The bars are drawn into the buffer, which is then drawn onto the screen.
        drawBars(bufferCanvas);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    private void drawBars(Canvas canvas) {
        float paddingLeft = getPaddingLeft();
        float barTop;
        // Half the full bar height, which is the most a bar can be shortened by.
        float maxBarHeight = barHeight / 2;

        int color = trackColor;
        if (barRect == null) {
            barRect = new RectF();
        }
        boolean hasEffect = params != null && !params.isEmpty();
        int barCount = getBarCount();
        for (int i = 0; i < barCount + 1; i++) {
            float bargLeft = paddingLeft + barSpacing * i;
            // bar heights repeat in a pattern of seven
            int heightLevel = 0;
            // Across each group of seven bars, i % 7 = 0..6 gives levels 0,1,3,2,1,2,0; a higher
            // level means a smaller offset, so a taller bar.
            switch (i % 7) {
                case 1:
                case 4:
                    heightLevel = 1;
                    break;
                case 3:
                case 5:
                    heightLevel = 2;
                    break;
                case 2:
                    heightLevel = 3;
                    break;
            }
            // The bar height is barHeight - offset. With barHeight at 10dp, level 0 gives 5dp,
            // level 1 gives 7.5dp, level 2 gives 8.75dp and level 3 gives the full 10dp.
            float offset = maxBarHeight;
            switch (heightLevel) {
                case 1:
                    offset = maxBarHeight / 2;
                    break;
                case 2:
                    offset = maxBarHeight / 4;
                    break;
                case 3:
                    offset = 0f;
                    break;
            }
            // Centers the bar vertically; for example, a view 30px tall and a bar 20px tall give a
            // top of 5px.
            barTop = (viewHeight - (barHeight - offset)) / 2;
            barRect.set(bargLeft, barTop, bargLeft + barWidth, barTop + (barHeight - offset));
            // The base track color is drawn first, so any effect color drawn below paints over it.
            paint.setColor(color);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);

            if (hasEffect) {
                for (EffectParam param : params) {
                    // The color is resolved again for every bar and every effect on each draw,
                    // because this lookup sits inside the bar loop.
                    int colorRes = colorMap.get(param.getmEffectType(), R.color.rg);
                    int effectColor = getResources().getColor(colorRes);
                    // Converts the effect's start and end times to x positions. With maxValue
                    // 15000 and viewWidth 300, a span from 3000 to 6000 maps to pixels 60 through
                    // 120.
                    float left = Math.round(param.getmStartTime() * viewWidth * 1.0f / maxValue);
                    float right = viewHeight;
                    float top = Math.round(param.getmEndTime() * viewWidth * 1.0f / maxValue);
                    // The rectangle covers the whole view height, so when the view is at least
                    // barHeight tall, only horizontal position decides whether it contains a bar.
                    effectRect.set(left, 0, top, right);
                    // Only bars lying entirely within the span are recolored, so a bar crossing an
                    // edge keeps the track color; when effects overlap, the last matching one in
                    // the list wins.
                    if (effectRect.contains(barRect)) {
                        paint.setColor(effectColor);
                        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
                    }
                }
            }
        }
    }

    private int getBarCount() {
        return barCount;
    }

    private void resetPaint() {
        paint.reset();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }
}
