/*
 * Builds a fixed vertical list of ten ranking rows plus a footer, all created once in the
 * constructor. Each row's RankItemHolder is stored as the view's tag, so bindList can fetch it by
 * child index and fill it without inflating again. bindList shows as many rows as there are
 * entries and styles the first three rows with their own backgrounds and rank colors. It also
 * records the period position so that the footer can open the full ranking for the same period.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;

public class RankListLayout extends LinearLayout {
    /**
     * Position of the period this layout was last bound for. The footer click reads it, so it
     * holds 0 until bindList runs.
     */
    private int position;
    private View footerView;

    public RankListLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);

        // Exactly ten rows are added before the footer, so bindList can treat children 0 to 9 as
        // rows and the footer stays child 10.
        for (int i = 0; i < 10; i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.e6, this, false);
            itemView.setTag(new RankItemHolder(itemView));
            this.addView(itemView);
        }
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.e7, this, false);
        footerView.findViewById(R.id.b6r).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast here, so this layout must be created with an Activity
                // context.
                PageNavigator.openQuestionRank((Activity) getContext(), position);
            }
        });
        this.addView(footerView);
        footerView.setVisibility(GONE);
    }

    public void bindList(QuestionRankList data, int position) {
        this.position = position;
        // Rows past the entry count become INVISIBLE rather than GONE, so they keep their height.
        // With 4 entries, rows 0 to 3 show data and rows 4 to 9 are blank space.
        for (int i = 0; i < 10; i++) {
            final View child = getChildAt(i);
            if (i < data.rank_list.size()) {
                child.setVisibility(View.VISIBLE);
                RankItemHolder viewHolder = (RankItemHolder) child.getTag();
                viewHolder.bind(data.rank_list.get(i));
                // Medal visibility here follows the row index and overrides the rank-based choice
                // made in bind: rows 0 to 2 show it and later rows hide it.
                viewHolder.medalView.setVisibility(VISIBLE);
                if (i == 0) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.cs);
                    viewHolder.rankView.setTextColor(Color.parseColor("#FFFFC300"));
                } else if (i == 1) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.ct);
                    viewHolder.rankView.setTextColor(Color.parseColor("#FF89C4FE"));
                } else if (i == 2) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.cv);
                    viewHolder.rankView.setTextColor(Color.parseColor("#FFD9A34A"));
                } else {
                    viewHolder.itemView.setBackgroundResource(R.drawable.ei);
                    viewHolder.medalView.setVisibility(GONE);
                }
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // The footer link appears only when the list holds exactly ten entries.
        if (data.rank_list.size() == 10) {
            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(GONE);
        }
    }

    public int getPosition() {
        return position;
    }
}
