/*
 * A TextView that can draw a small red dot near its top-right corner after its normal text. Its
 * dot offsets and radius are worked out once from dp values in the constructor.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 未读消息红点布局
 */

public class MsgView extends TextView {
    private boolean showDot = false;
    private int dotTextSize = 8;
    private Paint paint;

    public MsgView(Context context, AttributeSet attr) {
        super(context, attr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setTextSize(dotTextSize * getResources().getDisplayMetrics().scaledDensity);
        dotOffsetX = DeviceUtils.dpToPx(getContext(), 4f);
        dotOffsetY = DeviceUtils.dpToPx(getContext(), 3f);
        dotRadius = DeviceUtils.dpToPx(getContext(), 3f);
    }

    private int dotOffsetX;
    private int dotOffsetY;
    private int dotRadius;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot)
            canvas.drawCircle(getWidth() - dotOffsetX, dotOffsetY, dotRadius, paint);

    }

    @Override
    public int getPaddingTop() {
        // The top padding always reports 2 px, whatever padding is set in XML or code.
        return 2;
    }
}
