/*
 * Binds the co-star waiting list into a RecyclerView. Each video becomes a cover cell, and when
 * the base adapter reports exactly three items a fourth join cell is appended. getItemCount and
 * getItemViewType agree on that extra slot through getLoadMoreCount, and createItemViewHolder
 * picks the layout from the view type. Button taps in either holder reach the adapter's click
 * listener only when it implements ItemActionListener, which is how the panel receives replace and
 * join requests.
 */
package com.zaltatro.shortvideoapp.module.multishow.costar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

/**
 * Description 双人演唱待合拍列表页Adapter
 */
public class CostarListAdapter extends LoadMoreAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 marks the join cell. It can only be index 3, the slot just past three items,
        // because getLoadMoreCount adds that slot only in this case; with two items, positions 0
        // and 1 both return 1.
        if (super.getItemCount() == 3 && position == 3) {
            return 3;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // With three items this reports 4, so the join cell at index 3 gets drawn; with any other
        // count it equals the base count.
        return super.getItemCount() + getLoadMoreCount();
    }

    @Override
    public int getLoadMoreCount() {
        return super.getItemCount() == 3 ? 1 : 0;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMultiShowVideoEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        // View type 3 inflates the join layout, and every other type gets the video cover layout.
        if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rh, parent, false);
            return new JoinViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rg, parent, false);
        return new VideoViewHolder(v);
    }

    /**
     * Shows one video's cover and, for non-creator entries, a replace button that reports the
     * cell's adapter position.
     */
    static class VideoViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView coverImage;
        TextView replaceButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.b3q);
            replaceButton = itemView.findViewById(R.id.b3r);
        }

        @Override
        public void bindData(Object data) {
            bindVideo((SVMultiShowVideoEntity) data);
        }

        public void bindVideo(final SVMultiShowVideoEntity videoEntity) {
            if (videoEntity == null) {
                return;
            }

            boolean isCreator = videoEntity.isCreatorType();
            // Creator entries get no replace button, and GONE also frees the button's space in the
            // layout.
            replaceButton.setVisibility(isCreator ? View.GONE : View.VISIBLE);
            // The cast requires the view at the cover id to be a SimpleDraweeView; the placeholder
            // color shows until the cover URL loads.
            DraweeImageHelper.with((SimpleDraweeView) coverImage).placeholder(R.color.sb).load(videoEntity.cover).show();

            // The listener is set again on each bind, so a recycled holder reports its current
            // position when tapped.
            replaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener listener = getClickListener();
                    if (listener instanceof ItemActionListener) {
                        ((ItemActionListener) listener).onReplaceRequested(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Join cell; its button uses the same id as the replace button, but in the join layout.
     */
    static class JoinViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView joinButton;

        public JoinViewHolder(View itemView) {
            super(itemView);
            joinButton = itemView.findViewById(R.id.b3r);
        }

        @Override
        public void bindData(Object data) {
            bindJoin((SVMultiShowVideoEntity) data);
        }

        public void bindJoin(final SVMultiShowVideoEntity videoEntity) {
            // The captured entity is passed on unchanged, though the panel's onJoinRequested
            // builds its own new entry instead of using it.
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener listener = getClickListener();
                    if (listener instanceof ItemActionListener) {
                        ((ItemActionListener) listener).onJoinRequested(videoEntity);
                    }
                }
            });
        }
    }

    /**
     * Extends the plain item click listener so that one object set through setItemClickListener
     * can also take the two button actions; the holders test for it with instanceof.
     */
    public interface ItemActionListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onReplaceRequested(int index);

        void onJoinRequested(SVMultiShowVideoEntity videoEntity);
    }
}
