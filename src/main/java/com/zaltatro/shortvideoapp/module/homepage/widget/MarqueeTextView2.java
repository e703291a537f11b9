/*
 * Draws a one-line label set through `setData`, plus the left compound drawable, as two copies
 * that scroll left in turn. `onDraw` does not call the `TextView` implementation, so only this
 * custom drawing appears. `updateMetrics` recomputes content width, thresholds and baseline on
 * each `setData` and `onMeasure`. While not paused, `run` requests a redraw about every 16 ms, and
 * each `onDraw` advances the offsets. `startMarquee` starts this frame loop and `stopMarquee` ends
 * it.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;

/**
 * 跑马灯文字View
 */
public class MarqueeTextView2 extends TextView implements Runnable{

    private static final String TAG = MarqueeTextView2.class.getSimpleName();

    private Paint textPaint;

    private Drawable drawable;

    private String text;
    private float textSize;

    /**
     * The first copy is drawn at x = -scrollX, so a growing value moves it left.
     */
    private float scrollX = 0;

    /**
     * Starts at -(viewWidth + startThreshold), which places the second copy beyond the right edge
     * so that it trails the first.
     */
    private float secondScrollX = 0;

    private float speed = 2.4f;

    /**
     * Once the first copy has scrolled this far, the second copy may wrap around after leaving the
     * screen.
     */
    private float startThreshold = 0f;

    private volatile boolean paused = false;

    private float contentWidth;

    private int viewWidth;

    private float baselineY;

    /**
     * `speed` plus `contentWidth`: the offset at which a copy has fully left the left edge.
     */
    private float loopDistance;

    /**
     * When true, the text scrolls even if it fits the view. When false, it scrolls only if
     * `contentWidth` exceeds the measured width.
     */
    private boolean alwaysMarquee = true;

    public MarqueeTextView2(Context context) {
        super(context);
        applyAttributes(null);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public void applyAttributes(AttributeSet attrs){
        float density = getContext().getResources().getDisplayMetrics().density;
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MarqueeTextView2, 0, 0);
        try {

            // Text size comes from styleable index 0 and defaults to 12sp.
            textSize = array.getDimension(0, DisplayUtil.sp2px(getContext(), 12.0f));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }

        // Speed is in pixels per frame: at density 3 it is 3.6px, about 216px per second at 60
        // frames.
        speed = 1.2f * density;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xffffffff);

        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        // Index 0 of `getCompoundDrawables` is the left drawable, which may be null.
        if (getCompoundDrawables() != null&& getCompoundDrawables().length >= 1) {
            drawable = getCompoundDrawables()[0];
        }
    }

    /**
     * Before the first measure, the measured width and height are 0. `onMeasure` reruns
     * `updateMetrics` with the real size.
     */
    public void setData(String data){
        this.text = data;
        updateMetrics();
        postInvalidate();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if(screenState == SCREEN_STATE_ON){
            startMarquee();
        }else{
            stopMarquee();
        }
    }

    private void updateMetrics(){
        // Empty or null text leaves every metric at its previous value.
        if(!TextUtils.isEmpty(text)){
            viewWidth = getMeasuredWidth();

            int viewHeight = getMeasuredHeight();

            LogUtil.debug(TAG, text+":height=" + viewHeight);
            LogUtil.debug(TAG, text+":width=" + viewWidth);

            float measureText = textPaint.measureText(text);
            float initialWidth =measureText + getPaddingLeft() + getPaddingRight();

            if(drawable != null){
                initialWidth += drawable.getIntrinsicWidth() + getCompoundDrawablePadding() * 2;
            }

            this.contentWidth = initialWidth;

            loopDistance = speed + this.contentWidth;

            // With content 300 and view 200, `startThreshold` is 300 - 100 = 200 and
            // `secondScrollX` is -400. With content 100 and view 200, they are 50 and -250.
            // `viewWidth/2` uses integer division.
            if(contentWidth > viewWidth){
                startThreshold = contentWidth - viewWidth/2;
            }else{
                startThreshold = contentWidth / 2;
            }

            scrollX = 0;
            secondScrollX = -(viewWidth +startThreshold);


            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // This centers the font's top-to-bottom box on half the view height.
            baselineY = viewHeight/2 + (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom;

            LogUtil.debug(TAG, text+": baseLineY=" + baselineY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no text, nothing is drawn and no further offsets advance.
        if (canvas == null || TextUtils.isEmpty(text)){
            return;
        }

        if (drawable != null) {
            canvas.save();
            // The drawable moves with the first copy and is centered vertically.
            canvas.translate(-scrollX + getCompoundDrawablePadding(), (getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2);
            drawable.draw(canvas);
            canvas.restore();
        }


        float x = -scrollX;

        if (drawable != null) {
            x += drawable.getIntrinsicWidth() + getCompoundDrawablePadding() * 2;
        }

        canvas.drawText(text, x, baselineY, textPaint);


        // Removing the posted callbacks here ends the frame loop; `startMarquee` is needed to
        // resume it.
        if(paused || !(alwaysMarquee || isOverflowing())){

            removeCallbacks(this);
            return;
        }else{

            // When the first copy has fully left, it holds still until `drawScrolling` moves it
            // back to the right edge.
            if(scrollX >= loopDistance) {

                drawScrolling(canvas);

            }else if(scrollX >= startThreshold){
                //一次滚动完
                scrollX+=speed;
                // When the second copy has fully left, it restarts at -viewWidth, which draws it
                // at x = viewWidth, just beyond the right edge.
                if(secondScrollX >= loopDistance){
                    secondScrollX = -viewWidth;
                }
                drawScrolling(canvas);

            }else {
                scrollX+=speed;
                drawScrolling(canvas);
            }
        }

    }

    /**
     * This compares with the current measured width rather than the cached `viewWidth`.
     */
    private boolean isOverflowing(){

        if(contentWidth > getMeasuredWidth()){
            return true;
        }

        return false;
    }



    public void setAlwaysMarquee(boolean alwaysMarquee){
        this.alwaysMarquee = alwaysMarquee;
    }

    /**
     * Draws the second copy with the same drawable-then-text layout as the first copy, then
     * advances it.
     */
    private void drawScrolling(Canvas canvas){

        if (drawable != null) {
            canvas.save();
            canvas.translate(-secondScrollX + getCompoundDrawablePadding(), (getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2);
            drawable.draw(canvas);
            canvas.restore();
        }


        float x = -secondScrollX;
        if (drawable != null) {
            x += drawable.getIntrinsicWidth() + getCompoundDrawablePadding() * 2;
        }

        canvas.drawText(text, x, baselineY, textPaint);

        //第二次回到起点
        if(secondScrollX >= loopDistance){

            // A second copy that has left the screen stops advancing. The first copy is brought
            // back only if it has left as well.
            if(scrollX >= loopDistance){
                scrollX = -viewWidth;
            }
        }else if(secondScrollX >= startThreshold){
            // Once the second copy passes `startThreshold`, a first copy that has left the screen
            // re-enters from the right edge.
            if(scrollX >= loopDistance){
                scrollX = -viewWidth;
            }

            secondScrollX+=speed;
        }else{
            secondScrollX+=speed;
        }
    }

    public void startMarquee() {
        paused = false;
        // Removing before posting keeps repeated starts from running several frame loops at once.
        removeCallbacks(this);
        post(this);
    }

    public void stopMarquee() {
        paused = true;
        removeCallbacks(this);
    }

    @Override
    public void run() {

        postInvalidate();

        if(!paused){

            // 1000/60 is integer division, so frames are 16 ms apart, about 60 per second.
            postDelayed(this, 1000/60);
        }
    }
}
