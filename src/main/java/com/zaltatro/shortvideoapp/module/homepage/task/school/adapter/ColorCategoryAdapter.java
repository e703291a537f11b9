/*
 * Lists categories with an icon, a name and a sub-count, and colours each row from a four-entry
 * palette chosen by the category id. The three arrays are parallel. One index picks the row's text
 * colour on bind and the background and text colours stamped onto the bean on click.
 * RecentCategoryAdapter reuses BG_COLORS and TXT_COLORS with the same index formula. A click then
 * opens the sub-category page through PageNavigator and submits a schoolBasicClick event tagged
 * with the category name.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

public class ColorCategoryAdapter extends SchoolListAdapter<ColorCategoryAdapter.ColorCategoryHolder, VideoCategoryBean> {

    /**
     * All three arrays must keep the same length, because one index computed modulo
     * BG_COLORS.length is used on each of them.
     */
    public static final String[] BG_COLORS = {"#FF5DA8F8", "#FFFFBC00", "#FF8B91E9", "#FF90DD8A"};
    public static final String[] TXT_COLORS = {"#FF377CC7", "#FFDD9302", "#FF7B81D3", "#FF51A987"};
    public static final String[] TEXT_COLORS = {"#FF3677A4", "#FFB97A00", "#FF575FE5", "#FF219266"};

    @Override
    public ColorCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dy, parent, false);
        return new ColorCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorCategoryHolder holder, int position) {
        VideoCategoryBean item = items.get(position);
        FrescoImageLoader.loadUrl(holder.iconView, item.icon, 0, false);
        holder.nameView.setText(item.name);
        // Concatenating second_count with text hands setText a String rather than an int that
        // would be read as a resource id.
        holder.countView.setText(item.second_count + "个学科");
        // the colour set is picked from the category id
        int bgIndex = ((999 - item.cid) % BG_COLORS.length + BG_COLORS.length) % BG_COLORS.length;
        holder.nameView.setTextColor(Color.parseColor(TEXT_COLORS[bgIndex]));
        holder.countView.setTextColor(Color.parseColor(TEXT_COLORS[bgIndex]));
    }

    public class ColorCategoryHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView iconView;
        private final TextView nameView;
        private final TextView countView;

        public ColorCategoryHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.g2);
            nameView = view.findViewById(R.id.dr);
            countView = view.findViewById(R.id.a00);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows the row after inserts or
                    // removals.
                    VideoCategoryBean category = items.get(getAdapterPosition());
                    // Worked example: cid 5 gives (994 % 4 + 4) % 4 = 2, and cid 1002 gives (-3 +
                    // 4) % 4 = 1. Adding the length keeps the index non-negative when cid exceeds
                    // 999.
                    int bgIndex = ((999 - category.cid) % BG_COLORS.length + BG_COLORS.length) % BG_COLORS.length;
                    category.bg_color = BG_COLORS[bgIndex];
                    category.txt_color = TXT_COLORS[bgIndex];
                    PageNavigator.openSubCategory(v.getContext(), category);
                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.schoolBasicClick).setCategory(category.name));
                }
            });
        }

    }

}
