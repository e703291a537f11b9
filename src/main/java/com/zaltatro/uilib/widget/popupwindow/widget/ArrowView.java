/*
 * A view that fills a solid triangle across its whole bounds, pointing one of four ways chosen by
 * orientation, in arrowColor. The path is rebuilt on each draw from the current width and height.
 */
package com.zaltatro.uilib.widget.popupwindow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {

    private Paint paint;
    private Path path;
    /**
     * 0 points left, 1 right, 2 up and 3 down; the default 4 matches no case, so the path stays
     * empty and nothing is drawn until setOri is called.
     */
    private int orientation = 4;
    private int arrowColor = 0xff000000;

    public ArrowView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ArrowView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arrowColor);
        // The path is reset each time, because it is rebuilt from the current size.
        path.reset();
        switch (orientation) {
            case 0:
                // Tip at the left middle: at 20 by 10 the points are (0,5), (20,0) and (20,10).
                path.setLastPoint(0F, getHeight() / 2F);
                path.lineTo(getWidth(), 0F);
                path.lineTo(getWidth(), getHeight());
                break;

            case 1:
                path.setLastPoint(0F, 0F);
                path.lineTo(0F, getHeight());
                // Tip at the right middle.
                path.lineTo(getWidth(), getHeight() / 2F);
                break;

            case 2:
                path.setLastPoint(0F, getHeight());
                // Tip at the top centre: at 20 by 10 the points are (0,10), (10,0) and (20,10).
                path.lineTo(getWidth() / 2F, 0F);
                path.lineTo(getWidth(), getHeight());
                break;

            case 3:
                path.setLastPoint(0F, 0F);
                // Tip at the bottom centre.
                path.lineTo(getWidth() / 2F, getHeight());
                path.lineTo(getWidth(), 0F);
                break;
        }
        path.close();

        canvas.drawPath(path, paint);
    }

    public void setArrowColor(int color) {
        // Only stores the value; it shows on the next draw.
        arrowColor = color;
    }

    public void setOri(int direction) {
        // Takes the 0 to 3 codes used in onDraw; any other value leaves the view blank.
        orientation = direction;
    }
}
