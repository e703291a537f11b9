/*
 * Displays subject categories on top of LoadMoreAdapter, each row showing a name, an
 * a_count/q_count pair and an icon. The constructor fixes one background colour and one text
 * colour for the whole list. onCreateViewHolder hands off to createHolder, the base class calls
 * bindData, and bindItem fills the row. On a tap, those two colours are written onto the tapped
 * category bean before ContainerLauncher receives it, so the opened page gets them with the
 * category.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

import java.util.ArrayList;

public class BasicSubjectAdapter extends LoadMoreAdapter {

    /**
     * Copied onto every tapped category as bg_color, with the same value for all rows.
     */
    private final String bgColor;
    private final String txtColor;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BasicSubjectAdapter(ArrayList<VideoCategoryBean> items, String bgColor, String txtColor) {
        super(items);
        this.bgColor = bgColor;
        this.txtColor = txtColor;
    }

    public BasicSubjectHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e1, parent, false);
        return new BasicSubjectHolder(view);
    }

    class BasicSubjectHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private final TextView nameView;
        private final TextView countView;
        private final SimpleDraweeView iconView;

        @Override
        public void bindData(Object data) {
            // The cast assumes every item in the list is a VideoCategoryBean; any other type
            // throws ClassCastException.
            bindItem((VideoCategoryBean) data);
        }

        public BasicSubjectHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.dr);
            countView = view.findViewById(R.id.i8);
            iconView = view.findViewById(com.umeng.umzid.R.id.icon);
        }

        public void bindItem(VideoCategoryBean category) {
            // A new listener is set on each bind and replaces the one left by the row's previous
            // item, so a click always refers to the bean bound now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks refused by the one-second throttle are dropped without navigating.
                    if (!ActionThrottle.tryAcquire1s()) {
                        return;
                    }
                    // The shared bean is changed before launching, so these colours stay set on
                    // the item in the list afterwards.
                    category.txt_color = txtColor;
                    category.bg_color = bgColor;
                    ContainerLauncher.startSubCategory(v.getContext(), category, "基础学科");
                }
            });
            nameView.setText(category.name);
            // Shown as "a/q"; for example, a_count 3 and q_count 10 give "3/10".
            countView.setText(category.a_count + "/" + category.q_count);
            FrescoImageLoader.loadUrl(iconView, category.icon, 0, false);
        }
    }
}
