/*
 * Shows a row of menu items in a focusable popup and reports the tapped item to a listener. The
 * constructor builds the menu, inflates the popup layout, then adds one inflated item view per
 * menu entry and tags each view with its index. A click turns the tag back into that index,
 * dismisses the popup, and passes the menu item to the listener along with the position and anchor
 * view that the caller stored through the setters.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class MenuPopupWindow extends PopupWindow implements View.OnClickListener {

	private ViewGroup itemContainer;

	private Context context;

	/**
	 * position and anchorView are not used by the popup itself; they are only handed back to the
	 * listener on click, so the caller must set them before the user taps.
	 */
	private int position;
	private View anchorView;
	private Menu menu;

	private int padding = 0;
	private int margin = 0;
	private View contentView;

	private MenuItemClickListener itemClickListener;
	private LayoutInflater inflater;

	/**
	 * The order matters: the menu must exist and the inflater must be ready before populateItems
	 * reads menu.size() and inflates the item views.
	 */
	public MenuPopupWindow(Context context, MenuItemClickListener itemClickListener, int type) {
		super(context);
		this.context = context;
		this.menu = createMenu(context, type);
		this.itemClickListener = itemClickListener;
		inflater = LayoutInflater.from(this.context);
		initContentView();
		populateItems();
	}

	private void initContentView() {
		contentView = inflater.inflate(R.layout.nm, null);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets this focusable, outside-touchable popup close when
		// the user touches outside it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	private void populateItems() {
		itemContainer = (ViewGroup) contentView.findViewById(R.id.aou);
		int width = DeviceUtils.dpToPx(context, 70.0f);
		// The container gets a fixed 70dp per item, and the weight-1 children split that width
		// evenly; for example, two items on a density-3 screen give 2 × 210 = 420px.
		itemContainer.getLayoutParams().width = width * menu.size();
		for (int i = 0; i < menu.size(); i++) {
			View iv = inflater.inflate(R.layout.nl, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
			lp.weight  = 1;
			itemContainer.addView(iv, lp);
			// The index is stored as the tag so that onClick can map the view back to
			// menu.getItem(index).
			iv.setTag(i);
			bindItem((View) iv, menu.getItem(i));
			iv.setOnClickListener(this);
		}
	}

	private void bindItem(View view, final MenuItem menuItem) {
		TextView textView = (TextView) view.findViewById(R.id.aot);
		textView.setText(menuItem.getTitle());
		Drawable drawable = menuItem.getIcon();
		// setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
		// are set here to its minimum size; the icon then sits above the title.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
	}

	private Menu createMenu(Context context, int type) {
		Menu menu = MenuFactory.createMenu(context);
		if (type == 1) {
			menu.add(0, R.id.a8d, 2, "删除").setIcon(R.drawable.a1s);
		} else if (type == 2) {
			menu.add(0, R.id.a8d, 2, "删除").setIcon(R.drawable.a1s);
		}
		return menu;
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * This works only after the constructor has filled itemContainer; isLeft picks one of two
	 * container backgrounds.
	 */
	public void setItemBackground(boolean isLeft) {
		if (isLeft) {
			itemContainer.setBackgroundResource(R.drawable.a_k);
		} else {
			itemContainer.setBackgroundResource(R.drawable.a_l);
		}
	}

	@Override public void onClick(View v) {
		int index = Integer.parseInt(String.valueOf(v.getTag()));
		// The popup is already closed by the time the listener runs.
		dismiss();
		MenuItem item = menu.getItem(index);
		if (null != itemClickListener) {
			itemClickListener.onMenuItemClick(item, position, anchorView);
		}
	}
}
