/*
 * Draws a horizontal row of dots from an int array in which 1 marks a selected dot and any other
 * value an unselected one. Callers fill the array through selectIndex or setCirclePoints, and each
 * of them triggers a redraw. onDraw then places the row by the view's gravity. Measuring sets the
 * dot radius from the height, so the radius, the spacing and the optional stretch length from XML
 * together fix the row's total width, and that width positions the first dot.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.shortvideoapp.R;

/**
 * Draws a row of indicator circles; a selected one may be stretched into a rounded bar.
 */
public class CircleIndicator extends View {
    /**
     * Lets the view read the framework android:gravity attribute from its own XML tag; the default
     * Gravity.CENTER centres the row on both axes.
     */
    private static final int[] gravityAttrs = new int[]{
            android.R.attr.gravity
    };
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int spacing;
    private int[] circlePoints;
    private int gravity;
    private RectF rect = new RectF();
    private float selectedLength;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res;
        final DisplayMetrics dm;

        res = context.getResources();
        dm = res.getDisplayMetrics();

        radius = TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        spacing = (int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 10, dm);

        strokePaint.setColor(0xff00a35f);
        fillPaint.setColor(0xfff5f5f5);

        // Retrieve styles attributes
        TypedArray a =
                context.obtainStyledAttributes(attrs, gravityAttrs);
        gravity = a.getInt(0, Gravity.CENTER);
        a.recycle();
        a =
                context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

        // This replaces the dp spacing computed above; when the attribute is absent the fallback
        // is 10 pixels, not 10 dp. A stretch length of 0 keeps the selected dot a plain circle.
        spacing = (int) a.getDimension(1, 10);
        selectedLength = a.getDimension(0, 0);
        a.recycle();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * The value holds only until the next measure pass, because onMeasure derives the radius from
     * the height; invalidate alone does not remeasure.
     */
    public void setRadius(int legnth) {
        radius = legnth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec) + getPaddingBottom() + getPaddingTop();
        } else {
            // Without an exact height, the view asks for one dot diameter plus vertical padding.
            height = (int) (2 * radius + getPaddingTop() + getPaddingBottom());
        }

        // Integer division: a content height of 7 gives a radius of 3, so the dots can be a pixel
        // short of the content height.
        radius = ((height - getPaddingTop() - getPaddingBottom())) / 2;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circlePoints == null || circlePoints.length == 0)
            return;
        final int count = circlePoints.length;
        final float twoRadius = radius * 2;
        // Row width: with 3 dots, radius 3, spacing 10 and selectedLength 12, the width is 3*6 +
        // 12 + 2*10 = 50 pixels.
        final int totalLength = (int) (count * twoRadius + selectedLength + (count - 1) * spacing);
        final int paddingLeft = getPaddingLeft();
        int cx;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                cx = (int) (getWidth() - totalLength - getPaddingRight() + radius);
                break;
            case Gravity.CENTER_HORIZONTAL:
                // cx starts as the centre of the first dot: in a 200-pixel view the 50-pixel row
                // above gives 100 - 25 + 3 = 78.
                cx = (int) (getWidth() / 2 - totalLength / 2 + radius);
                break;
            case Gravity.LEFT:
            default:
                cx = (int) (paddingLeft + radius);
                break;
        }

        int cy;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                // Bottom and top placement use only the radius, with no padding.
                cy = (int) (getHeight() - radius);
                break;
            case Gravity.CENTER_VERTICAL:
                cy = getHeight() / 2;
                break;
            default:
                cy = (int) radius;
                break;
        }

        for (int i = 0; i < count; i++) {
            final int flag = circlePoints[i];
            Paint accessPaint;
            if (flag == 1) {
                accessPaint = strokePaint;
            } else {
                accessPaint = fillPaint;
            }
            // The selected dot becomes a rounded bar that is selectedLength wider than a circle.
            // cx moves on by that extra length so the dots after it keep their spacing.
            if (flag == 1 && selectedLength > 0) {
                rect.left = cx - radius;
                rect.top = cy - radius;
                rect.right = cx + selectedLength + radius;
                rect.bottom = cy + radius;
                canvas.drawRoundRect(rect, radius, radius, accessPaint);
                cx += selectedLength;
            } else {
                canvas.drawCircle(cx, cy, radius, accessPaint);
            }
            cx += twoRadius + spacing;
        }
    }

    /**
     * An out-of-range selectedIndex leaves every dot unselected; a totalCount of 0 gives an empty
     * array, which onDraw skips.
     */
    public void selectIndex(int totalCount, int selectedIndex) {

        int[] circles = new int[totalCount];

        for (int index = 0; index < totalCount; index++) {
            circles[index] = index == selectedIndex ? 1 : 0;
        }
        this.circlePoints = circles;
        invalidate();
    }

    /**
     * The array is kept by reference, so later changes by the caller show on the next draw.
     */
    public void setCirclePoints(int[] circles) {
        this.circlePoints = circles;
        invalidate();
    }
}
