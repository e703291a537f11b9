/*
 * Returns a fresh empty appcompat MenuBuilder on every call, so each popup fills a menu of its
 * own.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Makes the menu a MenuPopupWindow starts from; the popup adds the items of its type.
 */
public class MenuFactory {

    public static Menu createMenu(Context context) {
        return new MenuBuilder(context);
    }
}
