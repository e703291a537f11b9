/*
 * Single-method callback; implementations receive the chosen item along with the popup's list
 * position and anchor view.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.view.MenuItem;
import android.view.View;

/**
 * Told which item of a MenuPopupWindow was picked, with the position and anchor the popup was
 * shown for.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(MenuItem item, int position, View anchor);
}
