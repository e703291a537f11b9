/*
 * Grid adapter for the like task's days: one cell per day up to totalDays, labelled 第n天, with the
 * first doneDays cells using the done icons. updateDays replaces both counts and rebinds the grid,
 * so a total of 0 leaves it empty.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;

/**
 * 点赞任务的天数adapter
 */
public class TaskDayAdapter extends RecyclerView.Adapter {

    private int totalDays;
    private int doneDays;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DayViewHolder) holder, position);
    }

    public DayViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f1, null, false);
        return new DayViewHolder(view);
    }

    public void bindHolder(DayViewHolder holder, int position) {
        // Positions are zero-based while days start at 1: with doneDays 3, positions 0 to 2 show
        // as done and position 3 onward do not.
        int realPosition = position + 1;
        holder.dayText.setText("第" + realPosition + "天");
        if (realPosition <= doneDays) {
            holder.iconView.setImageResource(R.drawable.yc);
            holder.statusIcon.setImageResource(R.drawable.c4);
        } else {
            holder.iconView.setImageResource(R.drawable.yr);
            holder.statusIcon.setImageResource(2131230894);
        }
    }

    @Override
    public int getItemCount() {
        // The cell count comes only from totalDays, so a doneDays above it marks every cell done.
        return totalDays;
    }

    public void updateDays(int total, int doneDays) {
        this.totalDays = total;
        this.doneDays = doneDays;
        notifyDataSetChanged();
    }

    /**
     * Holds the day label and the two icons, found once per inflated cell.
     */
    static class DayViewHolder extends RecyclerView.ViewHolder {
        public final TextView dayText;
        public final ImageView statusIcon;
        public final ImageView iconView;

        public DayViewHolder(View view) {
            super(view);
            dayText = view.findViewById(R.id.ii);
            iconView = view.findViewById(R.id.ig);
            statusIcon = view.findViewById(R.id.g1);
        }
    }

}
