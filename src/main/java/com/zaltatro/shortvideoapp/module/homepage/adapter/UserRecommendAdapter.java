/*
 * Rows come from the adapter's own list. clear, resetData and appendData change that list without
 * notifying, so the caller must call a notify method afterwards. The follow button only hands the
 * row's entity and current position to the listener. The label changes when updateFollowState is
 * called, which updates and notifies every row with that user's id.
 */
package com.zaltatro.shortvideoapp.module.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.UserRecommendEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of recommended users, each with a follow button that asks the listener to toggle.
 */
public class UserRecommendAdapter extends RecyclerView.Adapter<UserRecommendAdapter.UserHolder> {

    public interface OnFollowToggleListener {
        void toggleFollow(UserRecommendEntity entity, int position);
    }

    private final Context context;
    /**
     * Owned by the adapter; getData returns this same list, not a copy.
     */
    private final List<UserRecommendEntity> data = new ArrayList<>();
    private OnFollowToggleListener onFollowToggleListener;

    public UserRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setOnFollowToggleListener(OnFollowToggleListener listener) {
        this.onFollowToggleListener = listener;
    }

    /**
     * Changes made through this reference go straight into the adapter's rows, with no
     * notification.
     */
    public List<UserRecommendEntity> getData() {
        return data;
    }

    /**
     * Does not notify; the caller must refresh the view.
     */
    public void clear() {
        data.clear();
    }

    public void resetData(List<UserRecommendEntity> list) {
        data.clear();
        appendData(list);
    }

    public void appendData(List<UserRecommendEntity> list) {
        // A null list adds nothing, so resetData(null) simply empties the rows.
        if (list != null) {
            data.addAll(list);
        }
    }

    public void updateFollowState(long userId, boolean follow) {
        // Checks every row, so duplicates are all updated. For example, user 42 at rows 1 and 5
        // gets both rows changed and both notified.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUser_id() == userId) {
                data.get(i).setFollow(follow);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.sv_user_recommend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        final UserRecommendEntity entity = data.get(position);
        holder.avatarView.setImageURI(entity.user_logo);
        holder.nameView.setText(entity.nick_name);
        // The label reflects only the stored flag; a click leaves it unchanged until
        // updateFollowState runs.
        holder.followView.setText(entity.isFollow() ? R.string.sv_recommend_following : R.string.sv_recommend_follow);
        // A new listener is set on every bind, capturing the entity bound this time.
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFollowToggleListener != null) {
                    // The position is read at click time, because rows may have moved since
                    // binding; it can be NO_POSITION (-1) while a layout update is pending.
                    onFollowToggleListener.toggleFollow(entity, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final SVFrescoImageView avatarView;
        final TextView nameView;
        final TextView followView;

        UserHolder(View itemView) {
            super(itemView);
            // The casts require these ids in sv_user_recommend_item to be of these view types.
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.sv_recommend_avatar);
            nameView = (TextView) itemView.findViewById(R.id.sv_recommend_name);
            followView = (TextView) itemView.findViewById(R.id.sv_recommend_follow);
        }
    }
}
