/*
 * A pull-to-refresh header view that shows a still image while idle and plays an animated image,
 * loaded through Fresco, while a refresh runs. The pull-to-refresh frame drives it through the
 * PtrUIHandler callbacks. Reset and prepare stop any running animation and restore the default
 * image. Refresh begin loads the animated resource and starts it once it has loaded, keeping the
 * Animatable so later callbacks can stop it. Refresh complete stops it and, if a key was set,
 * saves the current time in private shared preferences under that key.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.Date;

public class DkAnimationPtrUIHandler extends FrameLayout implements PtrUIHandler{
	private boolean refreshing = true;
	private long lastUpdateTime = -1;
	
	/**
	 * Preference key for the completion timestamp; it stays null until a non-empty key is set, and
	 * while it is null nothing is saved.
	 */
	private String lastUpdateTimeKey;
	
	/**
	 * Assigned later from the Fresco listener once the image has loaded, so it is null before the
	 * first load finishes.
	 */
	private Animatable animatable;
	
	private SimpleDraweeView imageView;
	
	private Context context;
	
	public DkAnimationPtrUIHandler(Context context,
			AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		// initViews inflates from the context field, so the field has to be assigned before this
		// call.
		initViews();
	}
	public DkAnimationPtrUIHandler(Context context,
			AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initViews();
	}
	public DkAnimationPtrUIHandler(Context context){
		super(context);
		this.context = context;
		initViews();
	}
	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		
	}
	@Override
	public void onUIReset(PtrFrameLayout frame) {
		resetAnimation();//停止动画
	}
	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		resetAnimation();//停止动画
	}
	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		refreshing = true;
		// startAnimation returns before the image has loaded; the animation actually starts in the
		// listener callback.
		startAnimation();//开始动画
	}
	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		refreshing = false;
		stopAnimation();//动画停止
		
		final SharedPreferences sharedPreferences = getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE);
		
		// The time is saved only when a key was supplied; commit writes synchronously on the
		// calling thread.
		if(!TextUtils.isEmpty(lastUpdateTimeKey)){
			// Milliseconds since the epoch.
			lastUpdateTime = new Date().getTime();
			sharedPreferences.edit().putLong(lastUpdateTimeKey, lastUpdateTime).commit();
		}
	}
	/**
	 * 初始化
	 */
	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.jd, this);
		// The inflated layout must contain this view, because every animation method dereferences
		// imageView.
		imageView = (SimpleDraweeView) findViewById(R.id.a_2);
	}
	
	/**
	 * 重置动画状态
	 */
	private void resetAnimation(){
		setViewVisibility(imageView, true);
		// The reference is kept across refreshes, so an animation from an earlier load is stopped
		// here before the default image is shown.
		if(animatable != null && animatable.isRunning()){
			animatable.stop();
		}
		imageView.setImageResource(R.drawable.a4b);//设置默认
	}
	
	/**
	 * 开始动画
	 */
	private void startAnimation(){
		setViewVisibility(imageView, true);
		// The image is loaded asynchronously at a 60dp square, converted to pixels for the device.
		FrescoImageLoader.loadResourceSized(imageView, R.drawable.fz, new BaseControllerListener(){
			@Override
			public void onFinalImageSet(String id, Object imageInfo,
					Animatable animatable){
				super.onFinalImageSet(id, imageInfo, animatable);
				// Fresco passes a null Animatable when the loaded image is not animated; in that
				// case nothing is started.
				if(animatable != null)
					animatable.start();
				// Assigned even when null, which replaces any earlier reference.
				DkAnimationPtrUIHandler.this.animatable = animatable;
			}
		}, DeviceUtils.dpToPx(getContext(), 60), DeviceUtils.dpToPx(getContext(), 60));
	}
	
	/**
	 * 停止动画
	 */
	private void stopAnimation(){
		if(animatable != null){
			animatable.stop();
		}
		imageView.setImageResource(R.drawable.a4b);//设置默认
	}
	
	/**
	 * 设置view的显示状况
	 */
	private void setViewVisibility(View view, boolean visibility){
		if(visibility){
			// Only GONE is switched to VISIBLE; a view set to INVISIBLE stays as it is.
			if(view.getVisibility() == View.GONE){
				view.setVisibility(View.VISIBLE);
			}
		}else{
			if(view.getVisibility() == View.VISIBLE){
				view.setVisibility(View.GONE);
			}
		}
	}
	
	public void setLastUpdateTimeKey(String lastupdateKey){
		// A null or empty key is ignored, and the key set earlier is kept.
		if(!TextUtils.isEmpty(lastupdateKey))
			lastUpdateTimeKey = lastupdateKey;
	}
	
	public void setLastUpdateTimeRelateObject(Object object){
		// The key is the fully qualified class name, so every instance of the same class shares
		// one saved timestamp.
		setLastUpdateTimeKey(object.getClass().getName());
	}
}
