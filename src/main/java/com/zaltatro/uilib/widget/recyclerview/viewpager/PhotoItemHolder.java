/*
 * Pairs an item view with an abstract selection hook, so subclasses decide how the view reacts
 * when it gains or loses selection.
 */
package com.zaltatro.uilib.widget.recyclerview.viewpager;

import android.view.View;

public abstract class PhotoItemHolder {
    private View itemView;

    public PhotoItemHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void onSelectionChanged(boolean selected);

    public View getItemView() {
        return this.itemView;
    }
}
