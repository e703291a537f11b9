package com.zaltatro.shortvideoapp.module.effect.sound.control;

/**
 * An item the controller can mark selected, keyed by its id.
 */
public interface SelectableItem {

	/**
	 * get the item id
	 */
	int getItemId();

	void setSelected(boolean selected);
}
