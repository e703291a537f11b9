/*
 * Plain RecyclerView adapter that shows a full ranking list, one RankItemHolder row per entry. It
 * uses the same row layout as RankListLayout. setData replaces the entries and refreshes every
 * row.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui.rank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.holder.RankItemHolder;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankItem;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankList;

import java.util.ArrayList;
import java.util.List;

public class RankItemAdapter extends RecyclerView.Adapter<RankItemHolder> {
    /**
     * Starts empty, so the list shows nothing before setData. After setData it refers to the
     * data's own list object rather than a copy.
     */
    private List<QuestionRankItem> items = new ArrayList<>();

    @NonNull
    @Override
    public RankItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RankItemHolder holder, int position) {
        bindItem(holder, position);
    }

    public RankItemHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.e6, parent, false);
        RankItemHolder holder = new RankItemHolder(itemView);
        return holder;
    }

    public void bindItem(RankItemHolder holder, int position) {
        // The position indexes straight into items, so it must be below getItemCount.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(QuestionRankList data) {
        items = data.rank_list;
        notifyDataSetChanged();
    }
}
