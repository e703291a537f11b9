/*
 * Provides five pages, one per ranking period, each a RankListLayout built in code rather than
 * inflated. The position maps to a period the same way as in RankHeadAdapter. The position is also
 * passed to bindList, so each page's footer opens the full list for its own period. Nothing is
 * shown until setHeadData supplies the data.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui.rank;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideoapp.module.msgcenter.ui.holder.RankListLayout;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;

public class RankTabAdapter extends RecyclerView.Adapter<RankTabAdapter.RankListHolder> {
    public static final String[] tabTitles = {"日榜", "周榜", "月榜", "季榜", "年榜"};
    /**
     * Null until setHeadData is called. getItemCount stays 0 while it is null.
     */
    private QuestionRankHeadList headList;

    public void setHeadData(QuestionRankHeadList data) {
        headList = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RankListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RankListHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Position 1 to 4 gives week, month, quarter and year; 0 and any other value give the daily
     * list.
     */
    public QuestionRankList getRankList(int position) {
        QuestionRankList rankList;
        switch (position) {
            case 1:
                rankList = headList.rank_week;
                break;
            case 2:
                rankList = headList.rank_month;
                break;
            case 3:
                rankList = headList.rank_quarter;
                break;
            case 4:
                rankList = headList.rank_year;
                break;
            default:
                rankList = headList.rank_day;
        }
        return rankList;
    }

    public RankListHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        RankListLayout layout = new RankListLayout(parent.getContext());
        // MATCH_PARENT in both directions makes each page fill the parent.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RankListHolder(layout);
    }

    public void bindHolder(RankListHolder holder, int position) {
        // The position is passed along so that the page's footer click opens the matching period.
        holder.layout.bindList(getRankList(position), position);
    }

    @Override
    public int getItemCount() {
        return headList == null ? 0 : 5;
    }

    public class RankListHolder extends RecyclerView.ViewHolder {
        /**
         * The cast in the constructor works because createHolder always passes a RankListLayout as
         * the item view.
         */
        final RankListLayout layout;

        public RankListHolder(View itemView) {
            super(itemView);
            this.layout = (RankListLayout) itemView;
        }
    }
}
