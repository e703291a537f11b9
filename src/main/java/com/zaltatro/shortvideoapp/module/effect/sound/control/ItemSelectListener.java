/*
 * Callback that reports which item id the user selected.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.control;

public interface ItemSelectListener {

	void selectItem(int itemId);
}
