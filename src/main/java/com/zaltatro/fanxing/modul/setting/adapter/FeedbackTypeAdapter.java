/*
 * Shows four fixed report categories as a single-choice list. The selection is kept only as an
 * index, with -1 meaning none. Tapping a row stores its position and rebinds every row, so only
 * that row shows the selected icon. getSelectedText returns the chosen row's label, or an empty
 * string when nothing is chosen.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TypeItem> items;
    private int selectedPosition;

    private class TypeViewHolder extends RecyclerView.ViewHolder {
        private SVFrescoImageView icon;
        private TextView title;

        public TypeViewHolder(View itemView) {
            super(itemView);
            this.icon = (SVFrescoImageView) itemView.findViewById(R.id.aao);
            this.title = (TextView) itemView.findViewById(R.id.aap);
        }
    }

    public static class TypeItem {
        private String label;
        private int type;
        public final int typeReactionary = 4;
        public final int typeObscene = 2;
        public final int typeDance = 3;
        public final int typeOther = 5;

        /**
         * Each of these methods sets the type and label on this item and returns it, so new
         * TypeItem().x() builds one item in a single expression.
         */
        public TypeItem obscenePerformance() {
            type = typeObscene;
            label = "色情表演";
            return this;
        }

        public TypeItem indecentDance() {
            type = typeDance;
            label = "不雅舞蹈";
            return this;
        }

        public TypeItem reactionary() {
            type = typeReactionary;
            label = "反动";
            return this;
        }

        public TypeItem other() {
            type = typeOther;
            label = "其他";
            return this;
        }
    }

    public FeedbackTypeAdapter() {
        // -1 means no row is selected yet, so getSelectedText returns an empty string.
        selectedPosition = -1;
        items = new ArrayList<>();
        // The order of these calls sets the row positions 0 to 3, and selectedPosition points into
        // this order.
        items.add(new TypeItem().obscenePerformance());
        items.add(new TypeItem().indecentDance());
        items.add(new TypeItem().reactionary());
        items.add(new TypeItem().other());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.js, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions outside the list are skipped, so such a holder keeps whatever it showed
        // before.
        if (position >= 0 && position < items.size()) {
            TypeItem item = items.get(position);
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            viewHolder.title.setText(item.label);
            // Rows are checked one by one against a single stored index, so at most one row can
            // show the selected icon.
            if (selectedPosition == position) {
                viewHolder.icon.setImageResource(R.drawable.agg);
            } else {
                viewHolder.icon.setImageResource(R.drawable.agh);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row again leaves it selected; there is no way to clear
                    // the choice.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public String getSelectedText() {
        String text = "";
        // Also covers the initial -1, which gives an empty string instead of an index error.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return text;
        }
        return items.get(selectedPosition).label;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }
}
