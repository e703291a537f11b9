/*
 * A PtrFrameLayout that, in each constructor, builds a PtrClassicDefaultHeader, installs it as the
 * header view and registers it for refresh callbacks. The last-update setters forward to that
 * header.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class OldPtrClassicFrameLayout extends PtrFrameLayout{

	private PtrClassicDefaultHeader header;
	
	public OldPtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initHeader();
	}
	public OldPtrClassicFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		initHeader();
	}

	private void initHeader(){
		header = new PtrClassicDefaultHeader(getContext());
		// Setting the header view only places it; addPtrUIHandler is what makes it receive the
		// refresh state callbacks.
		setHeaderView(header);
		addPtrUIHandler(header);
	}

	public PtrClassicDefaultHeader getHeader() {
		return header;
	}
	
	public void setLastUpdateTimeKey(String timeKey){
		if(header != null)
			header.setLastUpdateTimeKey(timeKey);
	}
	
	public void setLastUpdateTimeRelateObject(Object object){
		if(header != null)
			header.setLastUpdateTimeRelateObject(object);
	}
}
