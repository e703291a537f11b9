/*
 * Recycler adapter for a feed of short-video entries (OpusInfo), built on LoadMoreAdapter.
 * onCreateViewHolder inflates a ShortVideoItemView and wraps it in an OpusViewHolder.
 * onBindViewHolder fetches the item, wires its clicks and hands rendering to ShortVideoItemBinder,
 * which uses a search-result binding when the item is a SearchSvEntity. Clicks reach the
 * registered item listener only if it implements OnOpusClickListener. The keyword set through
 * KeywordSettable goes to the binder for ordinary items, and addData appends further results with
 * a range-insert notification.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoItemBinder;
import com.zaltatro.fanxing.shortvideo.search.adapter.KeywordSettable;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

public class OpusListAdapter extends LoadMoreAdapter implements KeywordSettable {
    private String tag;

    public interface OnOpusClickListener extends BaseRecyclerAdapter.OnItemClickListener {

        void onOpusClick(OpusInfo opus, int position);

        void onAuthorClick(OpusInfo opus);
    }

    public OpusListAdapter(Activity activity) {

    }

    /**
     * The cast requires the root of R.layout.m6 to be a ShortVideoItemView. viewType does not
     * select a different layout.
     */
    public BaseRecyclerAdapter.BaseViewHolder<OpusInfo> createItemHolder(ViewGroup parent, int viewType) {
        ShortVideoItemView itemView = (ShortVideoItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.m6, parent, false);
        return new OpusViewHolder(itemView);
    }

    public void bindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {

        bindOpusHolder((OpusViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int i) {
        bindHolder((BaseRecyclerAdapter.BaseViewHolder) t, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    /**
     * A null item returns early, so the holder keeps whatever a previous bind left in it.
     */
    public void bindOpusHolder(OpusViewHolder holder, int position) {
        final OpusInfo opus = (OpusInfo) getItem(position);
        if (opus == null) {
            return;
        }

        bindClickListeners(holder, opus, position);
        bindItemView(holder, opus, position);
    }

    /**
     * Search results are bound without the keyword; other items receive it through tag. Both use
     * the fixed size from getCoverSize.
     */
    public void bindItemView(OpusViewHolder holder, OpusInfo opus, int position) {
        if (opus instanceof SearchSvEntity){
            ShortVideoItemBinder.bindSearchItem(position, holder.itemView,
                    (SearchSvEntity) opus, getCoverSize());
        } else {
            ShortVideoItemBinder.bindItem(position, tag, holder.itemView,
                    opus, getCoverSize());
        }
    }

    public void bindClickListeners(OpusViewHolder holder, final OpusInfo opus, final int position) {
        BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
        // The listener is resolved once per bind. If the registered listener is not an
        // OnOpusClickListener, the handlers set below do nothing when tapped.
        final OnOpusClickListener clickListener = listener instanceof OnOpusClickListener? (OnOpusClickListener)listener : null;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOpusClick(opus, position);
                }
            }
        });

        // The avatar and the author name both report the same author click for this entry.
        holder.itemView.getAuthorAvatarIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAuthorClick(opus);
                }
            }
        });
        holder.itemView.getAuthorNameTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAuthorClick(opus);
                }
            }
        });
    }



    public static class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public ShortVideoItemView itemView;

        @Override
        public void bindData(Object data) {
            // Assumes the bound data is an OpusInfo; any other type throws ClassCastException.
            bindOpus((OpusInfo)data);
        }

        public OpusViewHolder(View itemView) {
            super(itemView);
            this.itemView = (ShortVideoItemView) itemView;
        }

        public void bindOpus(OpusInfo opus) {

        }
    }

    public int getDataCount() {
        // A null item list counts as zero.
        return items == null? 0 : items.size();
    }

    // Even positions start a row; the last row and the position after the data get their own types
    public int getViewType(int position) {
        // Example with 5 items: positions 0 and 2 give 0, positions 1 and 3 give 1, position 4
        // (even, equal to size-1) gives 2, and position 5 (odd, equal to size) gives 3. With 4
        // items, position 4 (even, equal to size) gives 2.
        boolean isColumnDevisible = (position % 2) == 0;
        final int size = getDataCount();

        if (isColumnDevisible) {
            return (position == size || position == size - 1) ? 2 : 0;
        } else {
            return position == size ? 3 : 1;
        }
    }

    @Override
    public void setKeyword(String tag) {
        this.tag = tag;
    }

    @Override
    public void addData(List list) {
        // A null or empty list changes nothing. Otherwise the new entries go after the existing
        // ones, and only that range is announced: 10 existing items plus 5 new ones notifies an
        // insert at 10 with count 5.
        if (list != null && list.size() > 0) {
            int count = list.size();
            int beginIndex = items.size();
            items.addAll(list);
            notifyItemRangeInserted(beginIndex, count);
        }
    }

    /**
     * Fixed cover size string that is handed to the binder for every item.
     */
    public String getCoverSize() {
        return "373x497";
    }
}
