package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Centers the left or top compound drawable together with the text by shifting the canvas before
 * TextView draws.
 */
public class DrawableCenterTextView extends TextView {
	 /**
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
	public DrawableCenterTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public DrawableCenterTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// Shift the canvas so the left/top drawable and the text are centered together
    	Drawable[] drawables = this.getCompoundDrawables();
    	if (drawables != null) {
    	    Paint textPaint = this.getPaint();
    	    int drawablePadding =  this.getCompoundDrawablePadding();
    	    Drawable drawableLeft = drawables[0];
    	    if (drawableLeft != null) {
        	    float textWidth = textPaint.measureText(getText().toString());
        	    float drawableWidth = drawableLeft.getIntrinsicWidth();
        	    float bodyWidth = textWidth + drawableWidth + drawablePadding+getPaddingLeft()+getPaddingRight();
        	    // The shift is half the unused width, with padding counted in the body: a 300 px
        	    // view with a 200 px body moves right by 50 px.
        	    canvas.translate((getWidth() - bodyWidth) / 2, 0);
    	    }
    	    // Index 1 is the top drawable, so the left and top shifts can both apply.
    	    Drawable drawableTop = drawables[1];
    	    if (drawableTop != null) {
    	    	Paint.FontMetrics textPaintFontMetrics = textPaint.getFontMetrics();
    	    	float textHeight = textPaintFontMetrics.descent - textPaintFontMetrics.ascent;
    	    	float drawableHeight = drawableTop.getIntrinsicHeight();
    	    	float boodHeight = textHeight + drawableHeight + drawablePadding+getPaddingTop()+getPaddingBottom();
        	    canvas.translate(0, (getHeight() - boodHeight) / 2);
    	    }
    	}
    	// The translation must happen before super.onDraw so that both the text and the drawables
    	// are drawn shifted.
    	super.onDraw(canvas);
    }

}
