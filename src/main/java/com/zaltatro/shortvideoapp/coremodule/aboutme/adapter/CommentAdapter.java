/*
 * Builds the rows of a comment list: one layout per comment plus an optional load-more footer row
 * at the end. Each comment row shows the commenter, the time, the text and the video cover. Reply,
 * avatar, name and long-press actions are forwarded to the adapter's click listener when that
 * listener implements CommentActionListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

public class CommentAdapter extends FooterAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // An empty list has no rows at all, so the footer never shows without comments. With 3
        // comments and the footer shown, the count is 4.
        return items.size() > 0 ? items.size() + getLoadMoreCount() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the footer (type 1), and never at position 0. Every other row
        // is a comment (type 2).
        return getFooterShown() && position == getItemCount() - 1 && position > 0
                ? 1 : 2;
    }

    /**
     * Type 1 inflates the footer layout; any other type inflates the comment row layout.
     */
    public BaseRecyclerAdapter.BaseViewHolder<SVComment> createHolder(ViewGroup parent, int type) {
        if (type == 1) {
            View pagerView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.c9, parent, false);
            return new CommentFooterHolder(pagerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.r3, parent, false);
            return new CommentViewHolder(itemView);
        }
    }

    /**
     * Implemented by the adapter's click listener to receive per-row actions; onUserClick is
     * inherited from UserClickListener.
     */
    public interface CommentActionListener extends UserClickListener {
        void onReplyClick(int position);
        void onCommentLongClick(View v, int position, SVComment comment);
    }

    static class CommentViewHolder extends BaseItemViewHolder {
        private CommentActionListener listener;

        public CommentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object model) {
            bindComment((SVComment) model);
        }

        /**
         * The addtime string is parsed to a timestamp before it is formatted for display. Reply
         * and content views are made visible on every bind, so a recycled row never keeps them
         * hidden.
         */
        public void bindComment(final SVComment comment) {
            nameView.setText(comment.user_name);
            timeView.setText(TimeUtils.formatDisplayTime(
                    TimeUtils.parseTimestamp(comment.addtime)));
            replyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(comment.content);
            //头像
            AvatarLoader.loadAvatarWithFallback(avatarView, comment.user_pic, R.drawable.zk, R.drawable.zk, "85x85");
            DraweeImageHelper.with(coverView).load(comment.video_cover).
                    rounding(RoundingParams.fromCornersRadius(DeviceUtils.dpToPx(coverView.getContext(),4))).
                    placeholder(R.drawable.hv).show();
            // The listener is picked up at bind time. If it does not implement
            // CommentActionListener, the field keeps whatever it held before and the row actions
            // ignore the click when it is null.
            BaseRecyclerAdapter.OnItemClickListener listener = getClickListener();
            if (listener != null && listener instanceof CommentActionListener) {
                this.listener = (CommentActionListener) listener;
            }
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommentViewHolder.this.listener != null) {
                        // getAdapterPosition is read at click time, so the position reflects any
                        // insertions or removals made after binding.
                        CommentViewHolder.this.listener.onReplyClick(getAdapterPosition());
                    }
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommentViewHolder.this.listener != null) {
                        CommentViewHolder.this.listener.onUserClick(getAdapterPosition());
                    }
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommentViewHolder.this.listener != null) {
                        CommentViewHolder.this.listener.onUserClick(getAdapterPosition());
                    }
                }
            });
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (CommentViewHolder.this.listener != null) {
                        CommentViewHolder.this.listener.onCommentLongClick(v, getAdapterPosition(), comment);
                    }
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    return true;
                }
            });
        }
    }

    static class CommentFooterHolder extends FooterAdapter.AbstractViewHolder {
        public CommentFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object model) {
            bindFooter((SVComment) model);
        }

        public void bindFooter(SVComment comment) {

        }
    }

}
