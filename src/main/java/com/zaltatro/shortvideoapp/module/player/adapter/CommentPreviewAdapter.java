/*
 * Feeds a RecyclerView with short comment previews that show each comment's text and make the row
 * and the avatar tappable. With more than three comments, the item count becomes Integer.MAX_VALUE
 * and positions wrap modulo the comment count, so the list seems endless. With three or fewer,
 * each comment appears once. Row taps go to OnCommentClickListener with the raw adapter position.
 * Avatar taps are throttled and open the author's home page.
 */
package com.zaltatro.shortvideoapp.module.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.List;

public class CommentPreviewAdapter extends RecyclerView.Adapter {
    private List<SVComment> comments;
    private OnCommentClickListener listener;
    private Context context;
    private PlaylistStore playerController;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPreviewViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder came from createPreviewViewHolder.
        bindCommentViewHolder((PreviewViewHolder) holder, position);
    }

    public static interface OnCommentClickListener {
        public void onCommentClick(SVComment comment, int position);
    }


    static  class PreviewViewHolder extends RecyclerView.ViewHolder {

        private TextView contentText;
        private SVFrescoImageView avatarImage;

        private View itemView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contentText = (TextView) itemView.findViewById(R.id.avy);
            avatarImage = (SVFrescoImageView) itemView.findViewById(R.id.avx);
        }
    }

    public PreviewViewHolder createPreviewViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView does not supply the root's layout
        // parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p5, null);
        PreviewViewHolder holder = new PreviewViewHolder(view);
        return holder;
    }

    /**
     * A null or empty list leaves the holder as it was. Example: with five comments, position 12
     * shows comment 2, because 12 % 5 is 2.
     */
    public void bindCommentViewHolder(PreviewViewHolder holder, final int position) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        // the list loops, so positions wrap around the comment count
        final SVComment comment = comments.get(position % comments.size());
        // Empty content leaves the text a recycled holder showed for an earlier comment.
        if (!TextUtils.isEmpty(comment.content)) {
            holder.contentText.setText(comment.content);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the raw position, which in the looping case can be far
                    // beyond the comment count.
                    listener.onCommentClick(comment, position);
                }
            }
        });

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.avx && ActionThrottle.tryAcquire2s()) {
                    // A user id of 0 opens nothing.
                    if (comment != null && comment.user_id != 0) {
                        PageNavigator.openMineHome(context, comment.user_id);
                        playerController.getCurrentOpusId();
                        playerController.getPosition();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        int commentCount = getCommentCount();
        // Four comments give Integer.MAX_VALUE; three give 3.
        return commentCount > 3? Integer.MAX_VALUE : commentCount;
    }

    public int getCommentCount() {
        return comments == null || comments.size() == 0 ? 0 : comments.size();
    }
}
