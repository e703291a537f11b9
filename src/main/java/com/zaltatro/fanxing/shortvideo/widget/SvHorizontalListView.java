/*
 * Lays out every adapter item at once in a horizontal LinearLayout inside the scroll view, and
 * rebuilds the whole row whenever the adapter reports a change. setAdapter and setDividerWidth
 * both rebuild at once, so calling them in either order gives the same row. Click listeners are
 * read when a tap happens, not when items are built, so they can be set before or after the
 * adapter. Touch ends are caught in dispatchTouchEvent, before any item sees them.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's item views, dividerWidth pixels apart. Taps and
 * long presses on an item go to the item listeners (with no parent AdapterView); the action
 * listener hears when the finger is lifted, which ends a held item.
 */
public class SvHorizontalListView extends HorizontalScrollView {

    public interface ActionListener {
        void onActionUp();
    }

    private final LinearLayout itemContainer;
    private ListAdapter adapter;
    private int dividerWidth;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private ActionListener actionListener;

    /**
     * Both a change and an invalidation rebuild every item, since this view keeps no per-item
     * state to update.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public SvHorizontalListView(Context context) {
        this(context, null);
    }

    public SvHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the container grow past the scroll view's width, which is what
        // makes the row scroll.
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first stops the old adapter's changes from rebuilding the row after it
            // has been replaced.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    private void populate() {
        // Items are created anew with no recycled view, so a change to one item rebuilds all of
        // them, one view per adapter entry.
        itemContainer.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, itemContainer);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Only items after the first get the margin: three items with a width of 12 get
                // left margins 0, 12 and 12, so no gap sits before the first item.
                lp.leftMargin = dividerWidth;
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The item id is read from the adapter at click time, at the position
                        // captured when the item was built.
                        itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no long-click listener this returns false, so the press is not
                    // consumed.
                    return itemLongClickListener != null
                            && itemLongClickListener.onItemLongClick(null, v, position, adapter.getItemId(position));
                }
            });
            itemContainer.addView(item, lp);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Runs before super so the listener hears the lift even when an item or the scroll view
        // consumes it; a cancel counts as a lift.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && actionListener != null) {
            actionListener.onActionUp();
        }
        return super.dispatchTouchEvent(ev);
    }
}
