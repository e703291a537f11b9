/*
 * Builds the rows of a fans or following list: a summary header at position 0, one row per user
 * with a follow button, and an optional footer. Header rows have no backing item, so
 * getFollowEntity creates an entity for them that carries the total count in addtime and the
 * followed flag in user.is_follow. The header holder reads those two fields to choose its label.
 * Follow-button clicks reach the adapter's click listener when it implements
 * OnFollowClickListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

public class FansAdapter extends HeaderFooterAdapter {
    /**
     * True makes the header show the fans total, false the following total. It is also copied into
     * each item holder when that holder is created.
     */
    private boolean followed;
    private int totalCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public Object getItem(int position) {
        return getFollowEntity(position);
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean getFollowed() {
        return followed;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Never goes below zero; decrementing from 0 leaves 0.
     */
    public void decrementTotalCount() {
        totalCount--;
        if (totalCount < 0) {
            totalCount = 0;
        }
    }

    private int getTotalCount() {
        return totalCount;
    }

    /**
     * Row 0 returns a new entity built from the current totalCount and followed value on each
     * call. Other rows resolve through the parent, which subtracts the header.
     */
    public SVMineFansFollowListEntity.SVMineFansFollowEntity getFollowEntity(int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            SVMineFansFollowListEntity.SVMineFansFollowEntity entity = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
            entity.addtime = getTotalCount();
            entity.user = new LoginUserInfo();
            entity.user.is_follow = followed;
            return entity;
        }
        return (SVMineFansFollowListEntity.SVMineFansFollowEntity) super.getItem(position);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> createHolder(ViewGroup parent, int type) {
        if (type == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.qx, parent, false);
            return new FansHeaderHolder(headerView);
        } else if (type == 1) {
            View pagerView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.c9, parent, false);
            return new FansFooterHolder(pagerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.qy, parent, false);
            // interactive and followState are copied once at creation, so later changes to the
            // adapter flags reach only holders created afterwards.
            FansItemHolder itemHolder = new FansItemHolder(itemView);
            itemHolder.interactive = getInteractive();
            itemHolder.followState = followed;
            return itemHolder;
        }
    }

    static class FansHeaderHolder extends HeaderFooterAdapter.HeaderViewHolder {
        public FansHeaderHolder(View itemView) {
            super(itemView);
            // The header view is hidden and unclickable from the start, so its bound text stays
            // off screen.
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.rb));
        }

        @Override
        public void bindData(Object model) {
            bindHeader((SVMineFansFollowListEntity.SVMineFansFollowEntity) model);
        }

        public void bindHeader(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
            if (entity == null) {
                return;
            }
            // is_follow here is the adapter's followed flag carried over by getFollowEntity, not a
            // real user's follow state.
            if (entity.user.is_follow) {
                titleView.setText("总粉丝数 " + entity.addtime);
            } else {
                titleView.setText("总关注数 " + entity.addtime);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = DeviceUtils.dpToPx(titleView.getContext(), 15);
            titleView.setLayoutParams(params);
        }
    }

    static class FansItemHolder extends HeaderFooterAdapter.UserViewHolder {
        public boolean followState = true;

        public FansItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object model) {
            bindItem((SVMineFansFollowListEntity.SVMineFansFollowEntity) model);
        }

        public void bindItem(final SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
            if (entity == null) {
                return;
            }
            nameView.setText(entity.user.nick_name);
            // A blank signature is replaced with a fixed default line.
            signView.setText(TextUtils.isEmpty(entity.user.sign) ? "星河课堂用户" : entity.user.sign);
            // addtime is in seconds and is converted to milliseconds before formatting.
            timeView.setText(TimeUtils.formatDisplayTime(entity.addtime * 1000L));
            // An empty avatar URL, or one containing either of two specific image paths, gets the
            // local placeholder drawable instead of a network load.
            if (TextUtils.isEmpty(entity.user.img) ||
                    entity.user.img.contains("/fxusercmdavata/system.gif") ||
                    entity.user.img.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                avatarView.setImageResource(R.drawable.zk);
            } else {
                DraweeImageHelper.with(avatarView).load(entity.user.img).
                        placeholder(R.drawable.zk).rounding(RoundingParams.asCircle().setOverlayColor(Color.WHITE)).
                        show();
            }

            // The row for the logged-in user hides the follow button and returns early, so no
            // status or click handler is set for that bind.
            if (entity.user.kugou_id == LoginSession.getUserId()) {
                followButton.setVisibility(View.INVISIBLE);
                return;
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            // Status 3 and status 4 both count as followed, each with its own label. Any other
            // status shows the follow label with an icon and leaves the button checked.
            final boolean follow = entity.getStatus() == 3 || entity.getStatus() == 4;
            String text = follow ? (entity.getStatus() == 3 ? "已关注" : "互相关注")
                    : "关注";
            int drawable = follow ? 0 : R.drawable.af5;
            followButton.setChecked(!follow);
            followButton.setText(text);
            followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener l = getClickListener();
                    if (l instanceof HeaderFooterAdapter.OnFollowClickListener) {
                        ((HeaderFooterAdapter.OnFollowClickListener) l).onFollowClick(follow, getAdapterPosition());
                    }
                }
            });
        }
    }

    static class FansFooterHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public FansFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object model) {
            bindFooter((SVMineFansFollowListEntity.SVMineFansFollowEntity) model);
        }

        public void bindFooter(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {

        }
    }
}
