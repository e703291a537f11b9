package com.zaltatro.shortvideo.widget;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.RecyclerPresenter;

import java.lang.ref.WeakReference;

/**
 * Passes RecyclerView scroll events to a presenter held through a WeakReference, so the listener
 * does not keep the presenter alive. Each callback asks isPresenterInactive before using the
 * presenter. Scroll start calls setLoading(true), scroll idle calls setLoading(false) when
 * canLoadMore is true, and each item scroll calls onBindItem.
 */
public class PresenterRecyclerListener<P extends RecyclerPresenter> extends BaseRecyclerListener {
	private WeakReference<P> presenterRef;

	public PresenterRecyclerListener(Activity activity, P presenter){
		super(activity);
		
		this.presenterRef = new WeakReference<P>(presenter);
	}

	@Override
	protected void onItemScrolled(RecyclerView recyclerView, int position) {
		P presenter = presenterRef.get();
		if(!isPresenterInactive()){
			presenter.onBindItem(recyclerView, position);
		}
	}
	
	@Override
	protected void onScrollIdle(){
		P presenter = presenterRef.get();
		if(!isPresenterInactive() && presenter.canLoadMore()) {
			presenter.setLoading(false);
		}
	}
	
	public boolean isPresenterInactive(){
		if(presenterRef == null){
			return true;
		}
		P presenter = presenterRef.get(); 
		// Reports inactive when the presenter has been collected or when its isValid() returns
		// true.
		return presenter == null || presenter.isValid(); 
	}

	@Override
	protected void onScrollStart() {
		if(!isPresenterInactive()) {
			P presenter = presenterRef.get();
			presenter.setLoading(true);
		}
	
	}

	

}
