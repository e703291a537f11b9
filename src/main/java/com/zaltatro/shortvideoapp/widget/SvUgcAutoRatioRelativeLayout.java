package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * The type Sv ugc auto ratio relative layout.
 */
public class SvUgcAutoRatioRelativeLayout extends RelativeLayout {
    private float cornerRadius;
    private RectF bounds;
    private Path clipPath;
    private int width;
    private int height;

    /**
     * Instantiates a new Sv ugc auto ratio relative layout.
     *
     * @param context the context
     */
    public SvUgcAutoRatioRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Sv ugc auto ratio relative layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Sv ugc auto ratio relative layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Instantiates a new Sv ugc auto ratio relative layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public SvUgcAutoRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // fixed size relative to the screen: 92% of its width, 38% of its height
        width = (int) (DeviceUtils.getScreenWidth(context) * 0.92);
        height = (int) (DeviceUtils.getScreenHeight(context) * 0.38);
        cornerRadius = DeviceUtils.dip2px(context, 4.0F);
        bounds = new RectF(0, 0, width, height);
        clipPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are discarded: the layout always measures to the precomputed screen
        // fraction, e.g. 1080 px wide screen gives 993 px.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The clip rectangle follows the measured size so the rounded corners match whatever
        // super.onMeasure settled on.
        bounds.top = 0;
        bounds.left = 0;
        bounds.right = getMeasuredWidth();
        bounds.bottom = getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current bounds; children are clipped to a
        // rounded rectangle with a 4 dp radius, while the layout's own background is drawn before
        // this and is not clipped.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }
}
