/*
 * Draws a full-width overlay of one colour with a transparent circle cut out near its lower left,
 * by way of an offscreen mask bitmap. onMeasure creates the bitmap once, sized to the view width
 * and to the display height minus the status bar. onDraw clears the bitmap, paints the circle,
 * paints the colour only where the circle is not, and then copies the result to the screen.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 带圆形挖空部分的遮罩
 */
public class HollowView extends View {

    private Paint clearPaint;
    private Paint xferPaint;
    private Paint fillPaint;
    private Bitmap maskBitmap;
    private int circleRadius;
    private Canvas maskCanvas;
    private int viewWidth, viewHeight;
    private int holeOffset;


    public HollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public HollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        if (clearPaint == null) {
            clearPaint = new Paint();
            circleRadius = DeviceUtils.dpToPx(context, 40.0f);
            // The mask height comes from the display and the status bar, not from the measured
            // height of the view.
            holeOffset = DeviceUtils.getDisplayHeight(context) - DeviceUtils.getStatusBarHeightByResource(context);
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(context.getResources().getColor(R.color.dv));
            xferPaint = new Paint();
            xferPaint.setAntiAlias(true);
            xferPaint.setColor(context.getResources().getColor(R.color.js));
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
            xferPaint.setXfermode(porterDuffXfermode);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = holeOffset;
        // Allocated only once; later measures keep the first bitmap and canvas.
        if (viewHeight != 0 && viewWidth != 0 && maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }
        // The mask is cleared and rebuilt before it is drawn to screen.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The circle touches the left edge and its top sits 124dp above the mask bottom, so with
        // the 40dp radius it spans from 124dp to 44dp above the bottom.
        maskCanvas.drawCircle(circleRadius, viewHeight - (DeviceUtils.dpToPx(getContext(), 124.0f)) + circleRadius, circleRadius, clearPaint);
        // SRC_OUT keeps the rectangle's colour only where the mask is still transparent, so the
        // circle's pixels end up cleared.
        maskCanvas.drawRect(0, 0, viewWidth, viewHeight, xferPaint);
        canvas.drawBitmap(maskBitmap, 0, 0, clearPaint);
    }
}
