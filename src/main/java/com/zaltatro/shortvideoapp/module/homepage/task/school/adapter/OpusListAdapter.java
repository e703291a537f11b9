/*
 * Lists opus items on top of LoadMoreAdapter, each with a 1-based number, a title, a cover, a gold
 * count and a learning-state badge, plus an extra footer holder. The constructor fixes a text
 * colour and the category and sub-category ids for the whole list. createHolder builds either the
 * QMUI load-more footer or a row holder. bindOpus fills a row and sets a throttled click that
 * opens the player with the whole item list, the tapped position and the page count, then submits
 * a quizPlayTestIconClickVideo event whose filter label depends on subCategoryId.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;

import java.util.ArrayList;

public class OpusListAdapter extends LoadMoreAdapter {

    private final String name;
    private final int categoryId;
    /**
     * Parsed with Color.parseColor in each row holder's constructor; a malformed colour string
     * throws IllegalArgumentException when a row is created.
     */
    private final String textColor;
    /**
     * Sent to the player and also picks the event's filter label: 1 gives "未学", 2 gives "已学", and
     * any other value keeps "全部".
     */
    private final int subCategoryId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OpusListAdapter(ArrayList<OpusInfo> items, String name, String textColor, int categoryId, int subCategoryId) {
        super(items);
        this.name = name;
        this.textColor = textColor;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    public BaseRecyclerAdapter.BaseViewHolder<OpusInfo> createHolder(ViewGroup parent, int viewType) {
        // view type 1 is the load-more footer
        if (viewType == 1) {
            // The footer view is stored in the inherited loadMoreView field, so each footer holder
            // created replaces the reference that field holds.
            loadMoreView = new QMUIPullLoadMoreView(parent.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            loadMoreView.setLayoutParams(lp);
            loadMoreView.setVisibility(View.GONE);
            return new LoadMoreAdapter.OpusViewHolder(loadMoreView);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e2, parent, false);
        return new OpusHolder(view);
    }

    @Override
    public boolean hasLoadMore() {
        // Returns true whatever the item count is.
        return true;
    }

    class OpusHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private final TextView indexView;
        private final TextView titleView;
        private final SimpleDraweeView coverView;
        private final TextView goldView;
        private final View learnedBadge;
        private final View pendingBadge;

        @Override
        public void bindData(Object data) {
            bindOpus((OpusInfo) data);
        }

        public OpusHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.qx);
            indexView.setTextColor(Color.parseColor(textColor));
            titleView = view.findViewById(com.umeng.umzid.R.id.title);
            titleView.setTextColor(Color.parseColor(textColor));
            coverView = view.findViewById(R.id.g2);
            goldView = view.findViewById(R.id.hs);
            learnedBadge = view.findViewById(R.id.a67);
            pendingBadge = view.findViewById(R.id.a6t);
        }

        public void bindOpus(OpusInfo info) {
            // indexOf scans the list using equals, so the number shown is the position of the
            // first equal item; an item that is not found gives -1 and shows as 0.
            int index = getItems().indexOf(info);
            indexView.setText(String.valueOf(index + 1));
            titleView.setText(info.title);
            FrescoImageLoader.loadUrl(coverView, info.gif, R.drawable.k0, false);
            goldView.setText(String.valueOf(info.gold_count));
            // Each branch sets both badges, because a recycled row would otherwise keep the
            // previous item's badge: 1 shows learnedBadge, 2 shows pendingBadge, and any other
            // value hides both.
            switch (info.finish_stauts) {
                case 1:
                    learnedBadge.setVisibility(View.VISIBLE);
                    pendingBadge.setVisibility(View.GONE);
                    break;
                case 2:
                    learnedBadge.setVisibility(View.GONE);
                    pendingBadge.setVisibility(View.VISIBLE);
                    break;
                default:
                    learnedBadge.setVisibility(View.GONE);
                    pendingBadge.setVisibility(View.GONE);
                    break;
            }

            // Set again on every bind; the handler reads the list and the position at click time
            // rather than relying only on the captured info.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ActionThrottle.tryAcquire1s()) {
                        return;
                    }

                    Bundle extras = new Bundle();
                    extras.putInt("key.from", 130);
                    extras.putInt("key.category.id", categoryId);
                    extras.putInt("key.sub.category.id", subCategoryId);
                    // getAdapterPosition() is read when the click happens, so the player opens at the current
                    // position of the row.
                    extras.putInt("key.position", getAdapterPosition());
                    // Works out the last page loaded from the list size: with 45 items, (45 + 19) / 20 = 3.
                    extras.putInt("key.page.index", (items.size() + 19) / 20);
                    PageNavigator.openPlayer(view.getContext(), extras, items);
                    String stateStr = "全部";
                    if (subCategoryId == 1) {
                        stateStr = "未学";
                    } else if (subCategoryId == 2) {
                        stateStr = "已学";
                    }

                    // The content id is taken from items at the adapter position rather than from
                    // info, so it matches the row clicked at that moment; the category is sent as
                    // the numeric id in text form.
                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizPlayTestIconClickVideo).setFilter(stateStr).setCategory(String.valueOf(categoryId)).setContentId(String.valueOf(((OpusInfo) items.get(getAdapterPosition())).id)));
                }

            });
        }
    }
}
