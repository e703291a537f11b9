/*
 * Fills one reward cell from a count, an icon resource and a label, switching between a count
 * display and an empty state. It only holds views and is not a RecyclerView holder; it takes the
 * cell's root view.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

public class RewardViewHolder {
    private final ImageView icon;
    private final TextView countText;
    private final TextView labelText;
    private final View emptyView;

    public RewardViewHolder(View itemView) {
        icon = (ImageView) itemView.findViewById(R.id.qb);
        countText = (TextView) itemView.findViewById(R.id.qh);
        emptyView = itemView.findViewById(R.id.lq);
        labelText = (TextView) itemView.findViewById(R.id.qg);
    }

    public void bind(int count, int imageRes, String des) {
        icon.setImageResource(imageRes);
        // A count of zero or less shows the empty view, hides the count text while keeping its
        // space, and disables the icon. For example, a count of 3 shows "3" with the icon enabled.
        if (count > 0) {
            countText.setText("" + count);
            countText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            icon.setEnabled(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            countText.setVisibility(View.INVISIBLE);
            icon.setEnabled(false);
        }
        labelText.setText(des);
    }
}
