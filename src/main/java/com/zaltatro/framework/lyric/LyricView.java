package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a LyricData at the play position LyricManager moves it to. Without rows it
 * draws its message instead; with rows the subclass draws them, the current word lit up to the
 * part already sung.
 */
public abstract class LyricView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected LyricData lyricData;
    protected String message = LyricConstants.DEFAULT_MESSAGE;
    protected int normalColor = Color.WHITE;
    protected int highlightColor = Color.parseColor("#FFD600");
    protected float fontHeight;
    protected float textHeight;
    protected int lineHeight;
    protected int rowSpacing;
    protected int leftPadding;
    protected int rightPadding;
    protected float topPadding;
    protected float bottomPadding;
    /**
     * Makes the next refreshLyric redraw the whole view.
     */
    protected boolean forceRefresh;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rowSpacing = (int) (6 * getResources().getDisplayMetrics().density);
        setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        initDimensions();
        forceRefresh = true;
        requestLayout();
        invalidate();
    }

    /**
     * Text and padding sizes from the paint and the view's padding.
     */
    protected void initDimensions() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        fontHeight = fm.descent - fm.ascent;
        textHeight = fm.bottom - fm.top;
        lineHeight = (int) Math.ceil(textHeight);
        leftPadding = getPaddingLeft();
        rightPadding = getPaddingRight();
        topPadding = getPaddingTop();
        bottomPadding = getPaddingBottom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initDimensions();
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        forceRefresh = true;
        postInvalidate();
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricData data = lyricData;
        if (data == null || data.getWords() == null || data.getWords().length == 0) {
            drawMessage(canvas);
            return;
        }
        String[] row = data.getWords()[data.getRowIndex()];
        String word = row.length > data.getWordIndex() ? row[data.getWordIndex()] : "";
        data.setOffsetX(paint.measureText(word) * data.getWordRemain());
        drawLyric(canvas);
    }

    /**
     * Starts the drawing over, as after a seek back to the beginning.
     */
    public void reset() {
        forceRefresh = true;
        postInvalidate();
    }

    public boolean canScroll() {
        return true;
    }

    public void setMessage(String msg, boolean reDraw) {
        message = msg;
        if (reDraw) {
            postInvalidate();
        }
    }

    protected abstract void drawLyric(Canvas canvas);

    protected abstract void drawMessage(Canvas canvas);

    /**
     * Redraws after the play position moved.
     */
    public abstract void refreshLyric();
}
