/*
 * Shows recently studied categories as icon-and-name rows from SchoolListAdapter's list and gives
 * the first row a 20 dp left margin. A throttled click colours the tapped bean with the same
 * palette index ColorCategoryAdapter uses. It then launches the sub-category page through
 * ContainerLauncher with a fixed label and submits a schoolRecentStudyClick event carrying the
 * category name.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

public class RecentCategoryAdapter extends SchoolListAdapter<RecentCategoryAdapter.RecentCategoryHolder, VideoCategoryBean> {

    @Override
    public RecentCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e0, parent, false);
        return new RecentCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentCategoryHolder holder, int position) {
        VideoCategoryBean item = items.get(position);
        // The margin is set in both cases because holders are recycled: a holder that was once
        // first would keep its 20 dp margin at other positions unless it is reset to 0.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin = DeviceUtils.dpToPx(holder.itemView.getContext(), 20.0f);
        } else {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin = 0;
        }
        FrescoImageLoader.loadUrl(holder.iconView, item.icon, 0, false);
        holder.nameView.setText(item.name);
    }

    class RecentCategoryHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView iconView;
        private final TextView nameView;

        public RecentCategoryHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.g2);
            nameView = view.findViewById(R.id.dr);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps within the one-second throttle window are ignored.
                    if (!ActionThrottle.tryAcquire1s()) {
                        return;
                    }
                    // Looked up at click time from the adapter position, so the handler set once
                    // in the constructor follows whatever item the holder shows now.
                    VideoCategoryBean category = items.get(getAdapterPosition());
                    // This is the same formula ColorCategoryAdapter uses, so a category opened
                    // from either list gets the same colours; for example, cid 7 gives (992 % 4 +
                    // 4) % 4 = 0.
                    int bgIndex = ((999 - category.cid) % ColorCategoryAdapter.BG_COLORS.length
                            + ColorCategoryAdapter.BG_COLORS.length) % ColorCategoryAdapter.BG_COLORS.length;
                    category.txt_color = ColorCategoryAdapter.TXT_COLORS[bgIndex];
                    category.bg_color = ColorCategoryAdapter.BG_COLORS[bgIndex];
                    ContainerLauncher.startSubCategory(v.getContext(), category, "最近学习");
                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.schoolRecentStudyClick).setCategory(category.name));
                }
            });
        }
    }
}
