/*
 * Adds a single optional footer row after the items of a LoadMoreAdapter list and holds a shared
 * interactive flag. FooterAdapter also supplies view-holder bases and a click-listener interface
 * for comment-style rows.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class FooterAdapter<T> extends LoadMoreAdapter<T, BaseRecyclerAdapter.BaseViewHolder<T>> {
    private boolean footerShown = false;
    private boolean interactive;

    public boolean getInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean getFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean shown) {
        // Repeated calls with the same value are ignored, so only one insert or remove
        // notification is sent per change.
        if (footerShown == shown) return;
        footerShown = shown;
        if (shown) {
            // The footer sits right after the last item, at index getItems().size().
            notifyItemInserted(getItems().size());
        } else {
            notifyItemRemoved(getItems().size());
        }
    }

    @Override
    public int getLoadMoreCount() {
        // Tells the parent how many extra rows follow the items: 1 while the footer is shown,
        // otherwise 0.
        return getFooterShown() ? 1 : 0;
    }

    static abstract class AbstractViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {

        public AbstractViewHolder(View itemView) {
            super(itemView);
        }
    }

    static abstract class BaseItemViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        SVFrescoImageView avatarView;
        SVFrescoImageView coverView;
        TextView nameView;
        TextView timeView;
        TextView replyView;
        TextView contentView;

        /**
         * Views are looked up by id once, here; a layout without one of these ids leaves that
         * field null.
         */
        public BaseItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.b2p);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.b37);
            nameView = (TextView) itemView.findViewById(R.id.b38);
            timeView = (TextView) itemView.findViewById(R.id.b2u);
            replyView = (TextView) itemView.findViewById(R.id.b39);
            contentView = (TextView) itemView.findViewById(R.id.b2t);
        }
    }

    public interface UserClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onUserClick(int position);
    }
}
