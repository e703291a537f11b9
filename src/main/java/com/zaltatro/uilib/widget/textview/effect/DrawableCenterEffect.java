/*
 * Centers a left compound drawable together with its text by shifting the canvas right by half the
 * width not taken by the text, the drawable's intrinsic width and the drawable padding.
 */
package com.zaltatro.uilib.widget.textview.effect;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

public class DrawableCenterEffect<T extends TextView> extends BaseDecorator<T> {

    @Override
    public void onDrawBackground(Canvas canvas) {
        Drawable[] drawables = view.getCompoundDrawables();
        //如果设置了drawleft
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = view.getPaint().measureText(view.getText().toString());
                int drawablepadding = view.getCompoundDrawablePadding();
                float drawablewidth;
                drawablewidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawablewidth + drawablepadding;

                // A 300-wide view with text 100, drawable 24 and padding 8 gives a body of 132 and
                // a shift of 84; text is measured as one unbroken line.
                float translateX = (view.getWidth() - bodyWidth) / 2.0f;
                canvas.translate(translateX, 0);
            }
        }
        super.onDrawBackground(canvas);
    }
}
