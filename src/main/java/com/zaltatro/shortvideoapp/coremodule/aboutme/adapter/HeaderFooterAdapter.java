/*
 * Lays out a list as one header row at position 0, then the items, then an optional footer row,
 * over a LoadMoreAdapter. Adapter positions and item indexes differ by getHeaderCount(), which is
 * always 1; getItem and removeItem translate between them. The header exists only while the parent
 * reports at least one row, so an empty list shows nothing. The footer is added and removed with
 * the matching notifications.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class HeaderFooterAdapter<T> extends LoadMoreAdapter<T, BaseRecyclerAdapter.BaseViewHolder<T>> {
    private boolean interactive;
    private boolean footerShown = false;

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
        if (footerShown == shown) return;
        footerShown = shown;
        if (shown) {
            // The footer's position is the item count plus the one header row.
            notifyItemInserted(getItems().size() + getHeaderCount());
        } else {
            notifyItemRemoved(getItems().size() + getHeaderCount());
        }
    }

    @Override
    public int getLoadMoreCount() {
        return getFooterShown() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is only ever the last row and never row 0; row 0 is the header (type 0) and
        // every other row is an item (type 2).
        if (getFooterShown() && position == getItemCount() - 1 && position > 0) {
            return 1;
        }
        return position == 0 ? 0 : 2;
    }

    @Override
    public T getItem(int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // The header has no backing item, so null is returned for it; subclasses may supply
            // their own.
            return null;
        }
        return super.getItem(position - getHeaderCount());
    }

    @Override
    public void removeItem(int position) {
        // The row count is read before the item is removed, so the bounds check and the
        // notification use the row's position in the list as it was.
        int realPosition = position - getHeaderCount();
        int itemCount = getItemCount();
        if (realPosition >= 0 && realPosition < items.size()) {
            items.remove(realPosition);
        }
        if (position >= 0 && position < itemCount) {
            notifyItemRemoved(position);
            // The header is rebound after every removal so any header content built from the items
            // can refresh; with the last item gone, the header goes too.
            if (getItemCount() == 0) {
                notifyItemRemoved(0);
            } else {
                notifyItemChanged(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // If the parent reports 3 rows, this reports 4. If the parent reports 0, the header is
        // dropped as well and this reports 0.
        return itemCount == 0 ? 0 : itemCount + getHeaderCount();
    }

    @Override
    public int getHeaderCount() {
        return 1;
    }

    static class UserViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        SVFrescoImageView avatarView;
        TextView nameView;
        TextView signView;
        TextView timeView;
        CheckedTextView followButton;
        boolean interactive;

        /**
         * Holds the views of a user row, looked up once by id. bindData does nothing here;
         * subclasses bind the data.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.b2p);
            nameView = (TextView) itemView.findViewById(R.id.b2s);
            signView = (TextView) itemView.findViewById(R.id.b2t);
            timeView = (TextView) itemView.findViewById(R.id.b2u);
            followButton = (CheckedTextView) itemView.findViewById(R.id.b2r);
        }

        @Override
        public void bindData(T model) {
        }
    }

    static class HeaderViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.b2m);
        }

        @Override
        public void bindData(T model) {
        }
    }


    /**
     * A follow-button click reports whether the user was already followed and the row's adapter
     * position.
     */
    public interface OnFollowClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onFollowClick(boolean isFollow, int position);
    }
}
