package com.zaltatro.fanxing.core.widget.wheel;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a WheelView one view per item: the item layout with its text view set to getItemText.
 */
public abstract class WheelTextAdapter {
    protected final Context context;
    private final int itemLayout;
    private int itemTextResource;
    private int itemTextSize;
    private WheelView wheel;

    protected WheelTextAdapter(Context context, int itemLayout, int itemTextResource) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int id) {
        itemTextResource = id;
    }

    /**
     * Text size in sp; 0 keeps the layout's own size.
     */
    public void setItemTextSize(int sp) {
        itemTextSize = sp;
        notifyDataChanged();
    }

    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        if (text != null) {
            text.setText(getItemText(index));
            if (itemTextSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
            }
        }
        return view;
    }

    void attach(WheelView wheel) {
        this.wheel = wheel;
    }

    public void notifyDataChanged() {
        if (wheel != null) {
            wheel.invalidateWheel(true);
        }
    }
}
