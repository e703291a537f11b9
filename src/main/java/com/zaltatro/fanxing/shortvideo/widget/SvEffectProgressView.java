/*
 * Draws an effect track: a rounded background bar across the full width, then one coloured segment
 * per EffectParam, placed by its start and end time scaled against maxValue. Callers must set a
 * nonzero maxValue and the list; neither setter invalidates, so the change shows on the next
 * redraw. onMeasure fills the corner radii that onDraw uses for segments touching either end of
 * the track.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

/**
 * Description: 视频编辑特效轨View
 */
public class SvEffectProgressView extends View {
    private Paint paint;
    private List<EffectParam> effectParams;
    private long maxValue; //时间最大值
    private int viewWidth;
    private int viewHeight;
    /**
     * rect and path are reused for every segment in onDraw, so drawing allocates no new shapes per
     * frame.
     */
    private RectF rect;
    private Path path;
    /**
     * Eight-value corner arrays in Path order (top-left, top-right, bottom-right, bottom-left,
     * each x then y); onMeasure sets only the left or the right corners to half the height.
     */
    private float[] leftRadii;
    private float[] rightRadii;
    /**
     * Maps an effect type to a colour resource id; onDraw falls back to R.color.ae for any type
     * not in the map.
     */
    private SparseIntArray colorMap;

    public SvEffectProgressView(Context context) {
        super(context);
        init();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        rect = new RectF();
        path = new Path();
        leftRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        rightRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        if (colorMap == null) {
            colorMap = new SparseIntArray();
            colorMap.put(1, R.color.qk);
            colorMap.put(5, R.color.ql);
            colorMap.put(3, R.color.qm);
            colorMap.put(0, R.color.qn);
            colorMap.put(4, R.color.qo);
            colorMap.put(2, R.color.qp);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setParam(List<EffectParam> effectParams) {
        this.effectParams = effectParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //计算宽高
        this.viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        this.viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // Half the height as radius makes a segment's end a full semicircle, matching the
        // background pill; indices 0, 1, 6 and 7 are the top-left and bottom-left corners.
        leftRadii[0] = viewHeight / 2f;
        leftRadii[1] = viewHeight / 2f;
        leftRadii[6] = viewHeight / 2f;
        leftRadii[7] = viewHeight / 2f;

        // Indices 2 to 5 are the top-right and bottom-right corners.
        rightRadii[2] = viewHeight / 2f;
        rightRadii[3] = viewHeight / 2f;
        rightRadii[4] = viewHeight / 2f;
        rightRadii[5] = viewHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a duration or a measured width nothing can be scaled, and returning here also
        // avoids the division by maxValue below.
        if (maxValue == 0 || viewWidth == 0) {
            return;
        }
        //先画底色
        paint.setColor(getResources().getColor(R.color.ka));
        rect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);
        if (effectParams == null || effectParams.isEmpty()) {
            return;
        }
        for (EffectParam param : effectParams) {
            FxLogger.debug("SvEffectProgressView", "onDraw: ");
            int colorId = colorMap.get(param.getmEffectType(), R.color.ae);
            paint.setColor(getResources().getColor(colorId));
            // Times map linearly onto pixels: with maxValue 10000 and width 500, a segment from
            // 2000 to 5000 covers x 100 to 250.
            float startLeft = param.getmStartTime() * viewWidth / maxValue;
            float startTop = 0;
            float stopRight = param.getmEndTime() * viewWidth / maxValue;
            // An end within 30 time units of maxValue snaps to the right edge, so with maxValue
            // 10000 an end of 9980 draws to x 500 and gets the rounded right end.
            if (maxValue - param.getmEndTime() <= 30) {
                stopRight = viewWidth;
            }
            float stopBottom = viewHeight;
            rect.set(startLeft, startTop, stopRight, stopBottom);

            //全部圆角,两边圆角,保留圆角
            if (startLeft == 0 && stopRight == viewWidth) {
                canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);
            } else if (startLeft == 0 || stopRight == viewWidth) {
                path.reset();
                if (startLeft == 0.0f) {
                    path.addRoundRect(rect, leftRadii, Path.Direction.CW);
                } else {
                    path.addRoundRect(rect, rightRadii, Path.Direction.CW);
                }
                canvas.drawPath(path, paint);
            } else {
                //过渡不圆角
                canvas.drawRect(rect, paint);
            }
        }
    }
}
