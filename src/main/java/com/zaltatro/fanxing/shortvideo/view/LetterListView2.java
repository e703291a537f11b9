/*
 * Draws a vertical strip of letters in equal-height rows, A to Z plus "#" by default, and maps the
 * finger's height to a row. onMeasure fixes row height, top padding, text size and baseline, and
 * onDraw uses them to paint each row, with a filled circle behind the selected one.
 * dispatchTouchEvent consumes every event: down and move go to handleTouch, which updates the
 * selection and calls onTouchingLetterChanged, while up and cancel go to release, which calls
 * onTouchingLetterReleased only if the selection changed at least twice in the gesture.
 * selectLetter highlights a letter from code.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class LetterListView2 extends View {

    OnTouchingLetterChangedListener listener;
    public static final String[] LETTERS = new String[]{"A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};

    /**
     * Set on the second selection change since the last release; gates onTouchingLetterReleased.
     */
    private boolean pendingCallback = false;

    /**
     * Static, so one value is shared by every instance of this view.
     */
    private static boolean isTouching = false;
    /**
     * Selection changes since the last release; release sets it back to 0.
     */
    private int moveCount;


    /**
     * Picks pressedCircleColor over circleColor in onDraw; selectLetter sets it and every touch
     * event clears it.
     */
    private boolean pressed = false;
    /**
     * When true, the next onMeasure recomputes textSize and clears the flag.
     */
    private boolean remeasureText = false;

    private String[] letters = null;
    Paint textPaint = new Paint();
    Rect bounds = new Rect();

    Paint bgPaint = new Paint();
    Paint circlePaint = new Paint();
    /**
     * -1 means no row is highlighted.
     */
    int selectedIndex = -1;

    private int contentWidth, contentHeight;
    private int centerX;
    private int pressedCircleColor;
    private int itemHeight, baselineOffset, topPadding;
    RectF ovalRect = new RectF();

    private int circleColor;
    private int paddingLeft, paddingRight;
    /**
     * -1 means not yet computed, which makes onMeasure derive it.
     */
    private float textSize = -1;
    /**
     * Reference text size of 1, used to read the font height per unit of size.
     */
    private float measureScale = 1;

    public LetterListView2(Context context){
        super(context);
        init();
    }

    public LetterListView2(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }

    public LetterListView2(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        init();
    }

    /**
     * In the layout editor this returns before colours and letters are set. letters keeps any
     * array already assigned and falls back to LETTERS otherwise.
     */
    private void init(){
        if(isInEditMode())
            return;

        bgPaint.setColor(getResources().getColor(R.color.qt));
        circleColor = getResources().getColor(R.color.sa);
        pressedCircleColor = getResources().getColor(R.color.sa);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);

        if(letters == null)
            letters = LETTERS;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        // Horizontal padding is taken out of the width, while the height is used in full.
        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight;
        contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        centerX = contentWidth / 2;

        // Integer division leaves a remainder; e.g. height 1000 over 27 letters gives itemHeight
        // 37 and 1 px left, split by topPadding below. A row is no taller than the strip is wide,
        // so a few letters sit centred at a letter's size.
        itemHeight = Math.min(contentHeight / letters.length, contentWidth);
        topPadding = (contentHeight - letters.length * itemHeight) / 2;

        measureScale = 1;
        // Font height grows in step with text size, so itemHeight over the height at size 1 is the
        // size whose text exactly fills a row. With height 1.17 at size 1 and itemHeight 37 that
        // is about 31.6, times 2/3 on screens at least 480 high gives about 21.1; smaller screens
        // use 7/8.
        if (textSize <= 0 || remeasureText) {
            textPaint.setTextSize(measureScale);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float height = fm.descent - fm.ascent;
            int sceenH = DeviceUtils.getScreenHeight(getContext());
            if (sceenH >= 480) {
                textSize = (float) itemHeight / height / 3f * 2f;
            } else {
                float scaleSize = (float) itemHeight / height / 8f * 7f;
                textSize = scaleSize;
            }
            remeasureText = false;
        }

        // text相关的初始化
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) (fm.descent - fm.ascent);
        // Distance from a row's bottom up to the baseline: descent plus half the spare room. With
        // itemHeight 37, text height 25 and descent 5 this is 5 + 6 = 11.
        baselineOffset = (int) (Math.abs(fm.descent) + (itemHeight - textHeight) / 2.0F);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // y is advanced before each draw, so at drawText it is the bottom edge of row i.
        float y = topPadding;
        for(int i = 0; i < letters.length; i++){
            if(i == selectedIndex){
                if (pressed) {
                    circlePaint.setColor(pressedCircleColor);
                } else {
                    circlePaint.setColor(circleColor);
                }

                // The circle is a square of side itemHeight centred across contentWidth; the min()
                // in onMeasure keeps it no wider than the strip.
                int top = topPadding + selectedIndex * itemHeight,
                        left = (contentWidth - itemHeight) / 2;
                ovalRect.set(left, top, left + itemHeight, top + itemHeight);
                canvas.drawOval(ovalRect, circlePaint);

                // The paint is shared across rows, so colour and boldness are set again for every
                // letter.
                textPaint.setColor(getResources().getColor(R.color.u4));
                textPaint.setFakeBoldText(true);
            }else{
                textPaint.setColor(getResources().getColor(R.color.qt));
                textPaint.setFakeBoldText(false);
            }

            // Centres the glyph horizontally by half its measured width.
            float x = paddingLeft + centerX - textPaint.measureText(letters[i]) / 2;
            y += itemHeight;
            canvas.drawText(letters[i], x, y - baselineOffset, textPaint);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Cleared on every event, so a selection made by touch is drawn with circleColor.
        pressed = false;
        final int action = event.getAction();

        // Every path returns true without calling super, so this view consumes all gestures that
        // reach it.
        switch(action){
            case MotionEvent.ACTION_DOWN:
                handleTouch(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                return true;

            case MotionEvent.ACTION_UP:
                release();
                return true;

            case MotionEvent.ACTION_CANCEL:
                release();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Only the callback state is reset; selectedIndex is kept, so the last letter stays
     * highlighted after the finger lifts.
     */
    private void release(){
        isTouching = false;
        invalidate();

        if(pendingCallback && listener != null){
            listener.onTouchingLetterReleased();
        }

        pendingCallback = false;
        moveCount = 0;
    }


    /**
     * Row index from the finger height: with topPadding 0 and itemHeight 37, y 100 gives
     * floor(2.7) = 2, which is "C". Above the strip the touch is ignored; below it the index is
     * clamped to the last row.
     */
    private synchronized void handleTouch(MotionEvent event){
        isTouching = true;

        // 索引
        int index = (int) Math.floor((event.getY() - topPadding) / itemHeight);
        // 手指往上滑出了边缘
        if (index < 0){
            return;
        }
        // 手指往下滑出了边缘
        if (index >= letters.length) {
            index = letters.length - 1;
        }

        // 选中索引改变
        if (selectedIndex != index) {
            selectedIndex = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }

            postInvalidate();

            // The first change in a gesture leaves moveCount at 1 without setting pendingCallback;
            // the second and later changes set it.
            if(moveCount++ > 0)
                pendingCallback = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener){
        this.listener = listener;
    }


    /**
     * letter must not be null; it is upper-cased and trimmed, then compared exactly, and no match
     * leaves the selection unchanged.
     */
    public void selectLetter(String letter) {
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(letter.toUpperCase().trim())) {
                pressed = true;
                selectedIndex = i;
                invalidate();
                break;
            }
        }
    }

    public String[] getLetters() {
        return letters;
    }

    /**
     * Neither remeasures nor redraws; row height and padding follow the new length only after the
     * next measure pass.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
    }


    public void setReMeasureTextSize(boolean remeasureText){
        this.remeasureText = remeasureText;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
        void onTouchingLetterReleased();
    }
}
