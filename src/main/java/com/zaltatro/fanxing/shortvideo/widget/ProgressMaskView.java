/*
 * Draws effect ranges as coloured bands. Each EffectParam passed to setParam becomes a band whose
 * horizontal span is its start and end time scaled against the value from setMaxValue. The bands
 * are painted into an offscreen bitmap, which is then copied onto the view. onMeasure must have
 * run before onDraw so that the bitmap and its canvas exist.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

public class ProgressMaskView extends View{

	/**
	 * Maps an effect type to a colour resource id. Types not in the map fall back to R.color.ae
	 * when onDraw looks them up.
	 */
	private SparseIntArray colorMap;
	private Paint paint;
	private PorterDuffXfermode srcOverMode;
	private PorterDuffXfermode clearMode;
	private List<EffectParam> params;
	private int width;
	private int height;
	/**
	 * Offscreen buffer created at the first measure and kept afterwards, even if a later measure
	 * gives the view a different size.
	 */
	private Bitmap maskBitmap;
	private Canvas maskCanvas;
	private int maxValue;
	
	public ProgressMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ProgressMaskView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		if(colorMap == null){
			colorMap = new SparseIntArray();
			colorMap.put(1, R.color.qk);
			colorMap.put(5, R.color.ql);
			colorMap.put(3, R.color.qm);
			colorMap.put(0, R.color.qn);
			colorMap.put(4, R.color.qo);
			colorMap.put(2, R.color.qp);
		}
		if(paint == null){
			paint = new Paint();
			srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
			clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			paint.setXfermode(srcOverMode);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if(maskBitmap == null){
        	maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	maskCanvas = new Canvas(maskBitmap);
        }
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// maxValue is the divisor in the x scaling below, so nothing is drawn until setMaxValue
		// sets a nonzero value.
		if(maxValue == 0){
			return ;
		}
		// The mask is cleared and refilled with the bands of the current params, then drawn.
		paint.setXfermode(clearMode);
		maskCanvas.drawPaint(paint);
		paint.setXfermode(srcOverMode);
		if(null != params && !params.isEmpty()){
			for(EffectParam param : params){
				paint.setColor(getResources().getColor(colorMap.get(param.getmEffectType(), R.color.ae)));
				// Times are scaled by width / maxValue. For example, with a measured width of
				// 1000, maxValue 10000 and a param running from 2000 to 5000, the band covers x
				// 200 to 500 and y 0 to getBottom().
				float left = param.getmStartTime() * getMeasuredWidth() / maxValue;
				float right = (float) getBottom();
				float top = param.getmEndTime() * getMeasuredWidth() / maxValue;
				float bottom = (float) 0;
				maskCanvas.drawRect(left, bottom, top, right, paint);
			}
		}
		// The paint is back in SRC_OVER here, so the mask is composited over whatever the view has
		// already drawn.
		canvas.drawBitmap(maskBitmap, 0, 0, paint);
	}

	public void setMaxValue(int value){
		this.maxValue = value;
	}
	
	public void setParam(List<EffectParam> params){
		this.params = params;
	}
}
