/*
 * Holder that caches two text views and a selection marker from one inflated item view, so
 * adapters look them up once per row. setSelectedState keeps the view's selected flag and the
 * marker in step.
 */
package com.zaltatro.shortvideoapp.itemview;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

public class OpusItemHolder {
    public View itemView;
    public TextView primaryText;
    public TextView secondaryText;
    public View selectedMark;

    public OpusItemHolder(View itemView) {
        this.itemView = itemView;

        primaryText = (TextView) itemView.findViewById(R.id.b3a);
        secondaryText = (TextView) itemView.findViewById(R.id.b3b);
        selectedMark = itemView.findViewById(R.id.awp);
    }

    public View getItemView() {
        return itemView;
    }

    public void setSelectedState(boolean selected) {
        // Both are updated together; the marker is removed from layout (GONE) rather than made
        // invisible when unselected.
        itemView.setSelected(selected);
        selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
