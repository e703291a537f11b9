/*
 * Backs a RecyclerView of works in one sub-category, with a row for each OpusInfo and a trailing
 * footer that holds a QMUIPullLoadMoreView. setLoadMoreVisible shows or hides the footer view and
 * starts or stops its action, and does nothing until the footer holder exists. Clicking a work
 * opens the player with the whole list, the clicked index, both category ids and a page index
 * derived from the list size.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;

import java.util.ArrayList;

public class OpusListAdapter extends LoadMoreAdapter {
    private final int categoryId;
    /**
     * Null until the footer row is first created; set again each time a footer holder is made.
     */
    private QMUIPullLoadMoreView loadMoreView2;
    private final int subCategoryId;

    public OpusListAdapter(ArrayList<OpusInfo> dataArrayList, int categoryId, int subCategoryId) {
        super(dataArrayList);
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder<OpusInfo> createHolder(ViewGroup parent, int viewType) {
        // 类型 1 为底部的加载更多视图
        if (viewType == 1) {
            loadMoreView2 = new QMUIPullLoadMoreView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadMoreView2.setLayoutParams(params);
            // Starts hidden; setLoadMoreVisible is the only thing that shows it.
            loadMoreView2.setVisibility(View.GONE);
            return new FooterHolder(loadMoreView2);
        }
        return new OpusHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.eb, parent, false));
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still yields one row, the footer at
        // position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void setLoadMoreVisible(boolean isVisible) {
        if (loadMoreView2 == null) {
            return;
        }
        if (isVisible) {
            loadMoreView2.setVisibility(View.VISIBLE);
            // Showing is paired with onActionTriggered and hiding with onActionFinished.
            loadMoreView2.onActionTriggered();
        } else {
            loadMoreView2.setVisibility(View.GONE);
            loadMoreView2.onActionFinished();
        }
    }

    public class OpusHolder extends BaseViewHolder {
        private final SVFrescoImageView coverView;
        private final SimpleDraweeView avatarView;
        private final TextView titleView;
        private final TextView nickView,likesView;

        public OpusHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.g2);
            titleView = itemView.findViewById(R.id.dr);
            avatarView = itemView.findViewById(R.id.fq);
            nickView = itemView.findViewById(R.id.fr);
            likesView = itemView.findViewById(R.id.rz);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!com.zaltatro.fanxing.core.common.ui.ActionThrottle.tryAcquire800ms()) return;
                    Bundle extras = new Bundle();
                    extras.putInt("key.from", 103);
                    extras.putInt("key.category.id", categoryId);
                    extras.putInt("key.sub.category.id", subCategoryId);
                    // The footer comes last, so the adapter position is already the data index and
                    // needs no offset.
                    extras.putInt("key.position", getAdapterPosition());
                    // Page index is the last page loaded, 20 items a page; for example 40 items
                    // give (40 + 19) / 20 = 2 and 45 give 3.
                    extras.putInt("key.page.index", (items.size() + 19) / 20);
                    PageNavigator.openPlayer(v.getContext(), extras, items);
                }
            });
        }

        @Override
        public void bindData(Object item) {
            bindOpus((OpusInfo) item);
        }

        public void bindOpus(OpusInfo opusInfo) {
            int width = 400;
            int height = 400;
            // Covers load at a fixed 400 by 400 size, with their own placeholder.
            DraweeImageHelper.with(coverView).url(opusInfo.getGif()).size(width, height).placeholder(R.drawable.hv).load();

            AvatarLoader.loadAvatar(avatarView,opusInfo.getImg());
            nickView.setText(opusInfo.getNick_name());
            likesView.setText(StringUtils2.formatCount(opusInfo.likes));

            // An empty title is replaced by a fixed default and written back into the item, which
            // the player list also holds.
            opusInfo.title = TextUtils.isEmpty(opusInfo.title) ? "星桥学苑短视频" : opusInfo.title;
            titleView.setText(opusInfo.title);
        }
    }

    /**
     * Binds nothing. The footer view changes only through setLoadMoreVisible.
     */
    private class FooterHolder extends BaseViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object item) {
            bindOpus((OpusInfo) item);
        }

        public void bindOpus(OpusInfo opus) {

        }
    }

}
