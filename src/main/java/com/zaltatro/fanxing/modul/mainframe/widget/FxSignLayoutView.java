/*
 * A vertical sign-in panel of seven FxSignItemView cells, an action button, a tip and a detail
 * trigger. setData fills as many cells as the entity has items, hides the unused cells and stores
 * the activity id. It also disables the button when no item has receiveState 1. onClick then
 * forwards that id to the callback set through setFxSignLayoutCallBack.
 */
package com.zaltatro.fanxing.modul.mainframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FxCornerTextView;
import com.zaltatro.fanxing.modul.signin.entity.NewSignEntity;

import java.util.List;

public class FxSignLayoutView extends LinearLayout implements View.OnClickListener {

	public interface SignLayoutCallback{
		void onReceiveClick(String actId);
		void onDetailClick(String actId);
	}
	
	private FxSignItemView[] itemViews;
	private FxCornerTextView actionButton;
	private View tipView;
	private View footerView;
	private SignLayoutCallback callback;
	private String actId;
	/**
	 * Index of the last item with receiveState 1, or -1 when there is none; only setData writes
	 * it.
	 */
	private int selectedIndex = -1;

	public FxSignLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FxSignLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public void setFxSignLayoutCallBack(SignLayoutCallback have) {
		this.callback = have;
	}

	private void initViews() {
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.me, this);
		// The seven-slot array fixes the largest number of days shown; items past the seventh are
		// ignored.
		itemViews = new FxSignItemView[7];
		itemViews[0] = (FxSignItemView) findViewById(R.id.ako);
		itemViews[1] = (FxSignItemView) findViewById(R.id.akp);
		itemViews[2] = (FxSignItemView) findViewById(R.id.akq);
		itemViews[3] = (FxSignItemView) findViewById(R.id.akr);
		itemViews[4] = (FxSignItemView) findViewById(R.id.aks);
		itemViews[5] = (FxSignItemView) findViewById(R.id.akt);
		itemViews[6] = (FxSignItemView) findViewById(R.id.aku);
		actionButton = (FxCornerTextView) findViewById(R.id.akv);
		tipView = findViewById(R.id.akw);
		footerView = findViewById(R.id.aky);
		actionButton.setOnClickListener(this);
		// The akx view has no field and is wired only for detail clicks.
		findViewById(R.id.akx).setOnClickListener(this);
	}
	
	public void setData(NewSignEntity data) {
		// Null data, a null list or an empty list leaves every view and the stored actId
		// unchanged.
		if(data != null && data.actGiftList != null && data.actGiftList.size() > 0) {
			List<NewSignEntity.SignActItem> signItems = data.actGiftList;
			selectedIndex = -1;
			// With fewer items than slots, for example 5, slots 0 to 4 are filled and slots 5 and
			// 6 are set to GONE. Seven or more items fill all slots. setData never sets a slot
			// back to VISIBLE.
			if(signItems.size() < itemViews.length) {
				for (int i = 0; i < signItems.size(); i++) {
					NewSignEntity.SignActItem item = signItems.get(i);
					itemViews[i].setData(item);
					// The item is also kept as the cell's tag.
					itemViews[i].setTag(item);
					if(item.receiveState == 1) {
						// The last item with receiveState 1 wins. selectedIndex is reset at the
						// start of each call.
						selectedIndex = i;
					}
				}
				for(int i = signItems.size(); i< itemViews.length; i++) {
					itemViews[i].setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < itemViews.length; i++) {
					NewSignEntity.SignActItem item = signItems.get(i);
					itemViews[i].setData(item);
					itemViews[i].setTag(item);
					if(item.receiveState == 1) {
						selectedIndex = i;
					}
				}
			}
			// The tip is shown only when actType is 1.
			tipView.setVisibility(data.actType == 1 ? View.VISIBLE : View.GONE);
			actId = data.actId;
			// With no item in receiveState 1, the button gets fixed text and the hl colour and
			// stops taking clicks. setData has no branch that makes it clickable again.
			if(selectedIndex == -1) {
				actionButton.setText("\u5df2\u9886\u53d6");
				actionButton.setCorBackgroundColor(getResources().getColor(R.color.hl));
				actionButton.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.akv:
			// Both branches pass the actId stored by the last setData, which is null before any
			// data has arrived. When no callback is set, the click does nothing.
			SignLayoutCallback receiveCallback = callback;
			if(null != receiveCallback) {
				receiveCallback.onReceiveClick(actId);
			}
			break;
		case R.id.akx:
			SignLayoutCallback detailCallback = callback;
			if(null != detailCallback) {
				detailCallback.onDetailClick(actId);
			}
			break;
		default:
			break;
		}
	}
}
