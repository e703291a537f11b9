/*
 * Renders a list of likes, one row each, with an optional trailing footer row whose count comes
 * from FooterAdapter. getItemCount adds footer rows only when there is at least one like, and
 * getItemViewType marks the last position as the footer when the footer is shown. createHolder
 * copies the adapter's userId into each like holder at creation. bindLike compares that id with
 * LoginSession's user to choose "你" or "Ta" in the like text. Avatar taps reach the click listener
 * only when it is a UserClickListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.OnItemClickListener;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;

public class LikeListAdapter extends FooterAdapter {

    /**
     * Only holders created after setUserId see a new value, because createHolder copies it once
     * into LikeViewHolder.loginUserId.
     */
    private long userId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int getItemViewType(int position) {
        // 1: footer, 2: like item
        if (getFooterShown() && position == this.getItemCount() - 1 && position > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0, so no footer row appears; 3 likes with one load-more row report
        // 4.
        return items.size() > 0 ? items.size() + getLoadMoreCount() : items.size();
    }

    public BaseViewHolder<SVMineLikeListEntity.SVMineLikeEntity> createHolder(ViewGroup parent, int viewType) {
        // Type 1 gets a holder whose bindLike does nothing. Every other type gets a
        // LikeViewHolder.
        if (viewType == 1) {
            View root =  LayoutInflater.from(parent.getContext()).inflate(R.layout.c9, parent, false);
            return new EmptyHolder(root);
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.r3, parent, false);
        LikeViewHolder holder = new LikeViewHolder(root);
        // Stamped here rather than at bind time, so it reflects the adapter's userId at the moment
        // the holder is created.
        holder.loginUserId = getUserId();
        return holder;
    }

    static class EmptyHolder extends AbstractViewHolder {

        @Override
        public void bindData(Object item) {
            bindLike((SVMineLikeListEntity.SVMineLikeEntity) item);
        }

        public EmptyHolder(View root) {
            super(root);
        }

        public void bindLike(SVMineLikeListEntity.SVMineLikeEntity item) {
        }
    }

    static class LikeViewHolder extends BaseItemViewHolder  {

        /**
         * Compared with LoginSession.getUserId() on every bind to choose the pronoun in the like
         * text.
         */
        long loginUserId;

        @Override
        public void bindData(Object item) {
            bindLike((SVMineLikeListEntity.SVMineLikeEntity) item);
        }

        public LikeViewHolder(View root) {
            super(root);
        }

        public void bindLike(final SVMineLikeListEntity.SVMineLikeEntity entity) {
            // A null entry leaves the recycled row showing its previous content.
            if(entity == null)
                return;
            nameView.setText(entity.user.nick_name);
            // addtime is in seconds and TimeUtils takes milliseconds, so a value of 1 becomes
            // 1000.
            timeView.setText(TimeUtils.formatTime(entity.addtime * 1000L));
            replyView.setVisibility(View.GONE);

            contentView.setVisibility(View.VISIBLE);
            // When the adapter's user is the logged-in user the text reads "你", otherwise "Ta",
            // followed by the video title in 《》.
            String target = loginUserId == LoginSession.getUserId() ? "你" : "Ta";
            StringBuilder sb = new StringBuilder();
            sb.append("赞了").append(target).append("的短视频").append("《").append(entity.video.title).append("》");
            contentView.setText(sb);
            AvatarLoader.loadAvatar(avatarView, entity.user.img);
            DraweeImageHelper.with(coverView)
                    .setRoundingParams(RoundingParams.fromCornersRadius(DeviceUtils.dpToPx(coverView.getContext(), 4)))
                    .setPlaceholder(R.drawable.hv)
                    .setUrl(entity.video.gif)
                    .load();

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up on each tap, so it may be set after binding. Only
                    // a UserClickListener gets the adapter position.
                    OnItemClickListener listener = getClickListener();
                    if (listener instanceof UserClickListener) {
                        ((UserClickListener) listener).onUserClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
