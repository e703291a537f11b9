package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideo.R;

/**
 * Draws one line of text repeated end to end across the view, shifted left by offsetX. onDraw
 * moves offsetX by speed times the time since lastFrameTime and wraps it by textWidth. Frame times
 * are recorded only when scrollMode is 0. In that mode run() invalidates the view and posts itself
 * again every frameDelay ms. setText resets the offset and the frame time and asks for a new
 * layout.
 */
public class MarqueeView extends View implements Runnable{

	private TextPaint paint;
	private long lastFrameTime;
	private String text = "";
	/**
	 * Scroll speed in pixels per second, read as a dimension from the view's attributes.
	 */
	private float speed = 50f;
	private float textWidth;
	private float offsetX;
	/**
	 * 0 is the mode in which onDraw records frame times and run() reschedules itself.
	 */
	private int scrollMode;
	int frameDelay = 100; 
	
	public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		
	}
	
	public MarqueeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		paint = new TextPaint();
		paint.setAntiAlias(true);

		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
		
		text = a.getString(R.styleable.MarqueeView_txt);
		speed = a.getDimension(R.styleable.MarqueeView_speed, 50);
		int txtColor = a.getColor(R.styleable.MarqueeView_txt_color, 0);
		int txtShadow = a.getColor(R.styleable.MarqueeView_txt_shadow, 0);
		// The text size is in pixels, with a default of 14 px.
		float  size    = a.getDimensionPixelSize(R.styleable.MarqueeView_txt_size, 14);
		a.recycle();
		paint.setTextSize(size);
		paint.setColor(txtColor);
		paint.setShadowLayer(1, 1, 1, txtShadow);//设置阴影
		scrollMode = 2;
		// An empty or missing attribute makes setText return at once, so the text field keeps the
		// attribute value, which may be null; onDraw checks for that with isEmpty.
		setText(text);
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(!TextUtils.isEmpty(text) && speed != 0){
			long nowTime = SystemClock.uptimeMillis();
			if(lastFrameTime > 0){
				// For example, speed 50 and 40 ms since the last frame move the text 2 px left;
				// the remainder step keeps offsetX between -textWidth and 0.
				offsetX -= speed * (nowTime - lastFrameTime) / 1000f;
				offsetX %= textWidth;
			}
			if(scrollMode == 0){
				lastFrameTime = nowTime;
			}
			// Copies are drawn every textWidth pixels until the right edge is covered: width 300,
			// textWidth 120 and offsetX -50 draw copies at -50, 70 and 190.
			for(float rel = 0f; rel < getMeasuredWidth() - offsetX; rel += textWidth){
				// A baseline of -ascent puts the top of the glyphs at the top of the view.
				canvas.drawText(text, rel + offsetX, -paint.ascent(), paint);
			}
	        }
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = (int) (paint.descent() - paint.ascent());
		int measuredWidth = specSize;
		// When the width is not exact, the view grows to fit one full copy of the text.
		if(mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED){
			measuredWidth = (int) Math.max(specSize, textWidth);
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	public void setText(String text){
		if(TextUtils.isEmpty(text)){
			return;
		}
		//保证字符串之间有一部分间隙
		this.text = text + "    ";
		textWidth = paint.measureText(this.text);
		offsetX = 0;
		lastFrameTime = 0;
		requestLayout();
	}

	@Override
	public void run() {
		// Invalidating triggers onDraw, which advances the offset based on the elapsed time.
		invalidate();
		if(scrollMode == 0){
			removeCallbacks(this);
			postDelayed(this, frameDelay);
		}
		
	}
	
	
}
