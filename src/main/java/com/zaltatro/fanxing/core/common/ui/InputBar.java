/*
 * Abstract text input bar living in a given root view: the constructor finds its views and hides
 * it, showWithHint reveals it with the soft keyboard, submit hands trimmed non-empty text to
 * onSubmit, and hide clears and conceals it before calling onHide. Clicks on the root, the edit
 * text and the submitting view all route to onClick.
 */
package com.zaltatro.fanxing.core.common.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 输入框
 */
public abstract class InputBar implements View.OnClickListener{

	protected Activity activity;
	protected Handler handler;
	protected View rootView, hintPanel;
	protected EditText editText;
	protected int resultCode;
	
	protected Activity getActivity(){
		return activity;
	}
	public InputBar(Activity activity, View rootView, Handler handler){
		this.activity = activity;
		this.handler = handler;
		this.rootView = rootView;
		// initViews runs inside this constructor, so a subclass override runs before the
		// subclass's own fields are initialised.
		initViews();
	}
	
	protected void initViews(){
		hintPanel = findView(R.id.dt);
		editText = findViewAndBind(R.id.dx, this);
		findViewAndBind(R.id.dw, this);
		rootView.setVisibility(View.GONE);
		hintPanel.setVisibility(View.GONE);
		rootView.setOnClickListener(this);
	}
	
	protected <T extends View> T findView(int id){
		return (T) rootView.findViewById(id);
	}
	
	protected <T extends View> T findViewAndBind(int viewId, View.OnClickListener listener){
		T view = (T) findView(viewId);
		view.setOnClickListener(listener);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ds){
			// resultCode -3 only hides the keyboard and keeps the bar open; any other value closes
			// the bar through handleBack.
			if(resultCode==-3){
				DeviceUtils.hideSoftInput(getActivity());
			} else {
				handleBack();
			}
		} else if(id == R.id.dx){
			editText.requestFocus();
			DeviceUtils.showSoftInput(getActivity(), editText);
		} else if(id == R.id.dw){
			submit();
		}
	}
	
	/**
	 * 提交数据
	 */
	protected void submit() {
		editText.clearFocus();
		DeviceUtils.hideSoftInput(getActivity());
		// Whitespace-only text is dropped after the keyboard is already hidden, and it stays in
		// the field.
		String text = editText.getText().toString().trim();
		if(TextUtils.isEmpty(text)){
			 return;
		}
		onSubmit(text);
	}
	
	public void show(){
		showWithHint("");
	}
	
	/**
	 * 显示输入条
	 */
	public void showWithHint(String hint) {
		// An already visible bar is skipped, so a second call keeps the first hint; the hint is
		// parsed as HTML.
		if(rootView != null && !rootView.isShown()){
			rootView.setVisibility(View.VISIBLE);
			hintPanel.setVisibility(View.VISIBLE);
			editText.setHint(Html.fromHtml(hint));
			editText.requestFocus();
			DeviceUtils.showSoftInput(getActivity(), editText);
		}
	}
	
	/**
	 * 隐藏输入条
	 */
	public void hide() {
		if (rootView != null && rootView.isShown()) {
			// Cleared so the next show starts empty; onHide fires only when the bar was actually
			// visible.
			editText.setText("");
			editText.clearFocus();
			DeviceUtils.hideSoftInput(getActivity());
			rootView.setVisibility(View.GONE);
			hintPanel.setVisibility(View.GONE);
			onHide();
		}
	}
	
	public boolean handleBack(){
		// Returns true when the back press was consumed by hiding the bar.
		if(rootView.isShown()){
			hide();
			return true;
		}
		return false;
	}
	
	/**
	 * Only resultCode is kept; userIdx is ignored.
	 */
	public void setResultCode(int resultcode,int userIdx) {
		this.resultCode=resultcode;

	}
	
	/**
	 * 实现此方法处理点击发送的事件
	 * @param text 待发送的文本
	 */
	protected abstract void onSubmit(String text);

	/**
	 * 隐藏时触发
	 */
	protected abstract void onHide();

}
