/*
 * Lays out the items of an AudioAdapter in rows of numColumns views: three per row when the inner
 * adapter's view mode is 6, and one otherwise. buildRow maps row number startPosition to item
 * indices numColumns * startPosition + i. For each index it asks the inner adapter for a view,
 * sets its margins and click handling, and adds it to the row.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.shortvideo.common.base.BaseGridAdapter;

public class SongGridAdapter extends BaseGridAdapter<AudioAdapter> {

    public static int ONE_HOUR_MILLIS = 60 * 60 * 1000;

    public SongGridAdapter(Context context, AudioAdapter adapter) {
        super(context, adapter);
    }

    @Override
    protected ViewGroup buildRow(int startPosition, View reuseView, ViewGroup parent) {
        BaseAdapter adapter = getInnerAdapter();
        int itemCount = adapter.getCount();
        ViewGroup rowView = (ViewGroup) reuseView;
        int childCount = rowView.getChildCount();
        for (int i = 0; i < numColumns; i++) {
            // Example: with 3 columns and 7 items, row 2 covers indices 6, 7 and 8. Index 6 is
            // added, and index 7 equals the count, so fillLastRow completes the row and the loop
            // stops.
            int index = numColumns * startPosition + i;
            if (index != itemCount) {
                // Since index differs from itemCount here, this branch holds only for index <
                // itemCount; an index past the count throws UnknownError.
                if (index <= itemCount) {
                    //Gets the reusable view
                    View currentView = adapter.getView(index, rowView
                            .getChildAt(i), rowView);
                    //获取item间距
                    int marginSize = context.getResources()
                            .getDimensionPixelOffset(R.dimen.c7);
                    //设置此view的父view（其实就是rowView的父view）
                    setParentView(parent, currentView);
                    applyItemLayout(currentView, index, numColumns, marginSize);
                    //绑定子view的点击事件
                    bindItemClick(currentView, startPosition, index);
                    // The old children are removed once, at the first column, just after that
                    // column's view was obtained. The row then holds only the views added in this
                    // pass.
                    if (0 == i && childCount != 0) {
                        rowView.removeAllViews();
                    }
                    currentView.setFocusable(true);
                    currentView.setClickable(true);
                    // Blocking descendant focus keeps focus and clicks on the item view itself.
                    if (currentView instanceof ViewGroup) {
                        ((ViewGroup) currentView)
                                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    rowView.addView(currentView);
                } else {
                    throw new UnknownError("unknowError");
                }
            } else {
                //最后一个item
                fillLastRow(rowView, index);
                break;
            }
        }
        return rowView;
    }

    /**
     * numColumns is reset on every call from the inner adapter's view mode, before the base count
     * is taken.
     */
    @Override
    public int getCount() {
        if(getInnerAdapter().getViewMode() == 6) {
            this.numColumns = 3;
        } else {
            this.numColumns = 1;
        }

        return super.getCount();
    }

    /**
     * An item of view type 2 switches numColumns to 1 for this call and for any later ones, until
     * getCount sets it again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.getItemViewType(position) == 2) {
            this.numColumns = 1;
        }

        return super.getView(position, convertView, parent);
    }
}
