/*
 * Draws a maskColor overlay over the whole view with a centred rounded-rectangle hole of
 * innerWidth by innerHeight. Attributes are read at construction; onMeasure makes a full-size ARGB
 * bitmap once the view first has a non-zero size, and onDraw rebuilds the mask in that bitmap each
 * frame before copying it to screen. The bitmap is made only once, so a later size change keeps
 * the first buffer's dimensions.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;

public class CornerMaskView extends View {
    private int maskColor;
    private int radius;
    private int innerHeight;
    private int innerWidth;

    private Paint bitmapPaint;
    private Paint roundPaint;
    private Paint clearPaint;
    private Canvas bufferCanvas;
    private Bitmap buffer;
    private RectF innerRect;
    private int viewWidth;
    private int viewHeight;

    public CornerMaskView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CornerMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerMaskView);
        // Indexes are positions in the CornerMaskView styleable array; the fallbacks are pixel
        // values.
        maskColor = a.getColor(2, getResources().getColor(R.color.qj));
        radius = a.getDimensionPixelSize(3, 4);
        innerHeight = a.getDimensionPixelSize(0, 747);
        innerWidth = a.getDimensionPixelSize(1, 420);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        // Under SRC_OUT only this paint's alpha matters: with maskColor at half alpha the hole
        // keeps a quarter alpha of mask (0.5 × (1 − 0.5)) against half alpha outside.
        roundPaint.setColor(maskColor);
        roundPaint.setStyle(Paint.Style.FILL);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(maskColor);
        clearPaint.setStyle(Paint.Style.FILL);
        // SRC_OUT keeps the source only where the destination is empty, so the full-size fill
        // covers everything except what was drawn first.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clearPaint.setXfermode(porterDuffXfermode);
        a.recycle();
        //整体宽高按视图大小设定，中间区域获取自定义属性中大小，并居中显示
        //bufferCanvas通过buffer连接，所以需要在onDraw方法中动态设定innerRect大小及位置
        innerRect = new RectF();
    }

    /**
     * Centres the hole: in a 1080 by 1920 view a 420 by 747 hole gets left 330 and top 586.5. A
     * hole larger than the view gets negative offsets and extends past its edges.
     */
    private void updateInnerRect() {
        float innerLeft = (getMeasuredWidth() - innerWidth) / 2f;
        float innerTop = (getMeasuredHeight() - innerHeight) / 2f;
        innerRect.set(innerLeft, innerTop, innerLeft + innerWidth, innerTop + innerHeight);
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    /**
     * Only invalidates; the rectangle is recomputed from these values in onDraw.
     */
    public void setInnerSize(int width, int height) {
        innerWidth = width;
        innerHeight = height;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The null check keeps the buffer from being reallocated on each measure pass.
        if (bufferCanvas == null && viewWidth != 0 && viewHeight != 0) {
            buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until measured with a non-zero size, since the buffer does not exist before
        // then.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The buffer is cleared and the mask rebuilt in it before it is drawn to screen.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Recomputed each frame so setInnerSize and new measurements take effect.
        updateInnerRect();
        // This order is required: the rounded rect must already be in the buffer for the SRC_OUT
        // fill to leave it clear.
        bufferCanvas.drawRoundRect(innerRect, radius, radius, roundPaint);
        bufferCanvas.drawRect(0, 0, viewWidth, viewHeight, clearPaint);
        canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
    }
}
