/*
 * Feeds an AdapterView with user rows showing an avatar, a nickname and a selected mark, using the
 * same selection rules as FollowListAdapter: a map of ids plus a count capped at maxSelect, with
 * the logged-in user excluded. Tapping the avatar sends the would-be state to the OnSelectListener
 * given by setSelectListener. Selection itself changes only through select, deselect and
 * setSelectedUsers. select and deselect redraw; setUsers and setSelectedUsers do not, so callers
 * must call notifyDataSetChanged after them.
 */
package com.zaltatro.shortvideoapp.module.atuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSelectAdapter extends BaseAdapter {

	private static final String TAG = UserSelectAdapter.class.getName();

	private FollowListAdapter.OnSelectListener selectListener;
	/**
	 * User ids that are currently selected; only key presence is read.
	 */
	private HashMap<Long, Boolean> selectedIds = new HashMap<>();
	private Context context;
	/**
	 * Starts empty; setUsers stores the caller's list as is, and a null list counts as empty.
	 */
	private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = new ArrayList<>();
	private int selectedCount;
	private int maxSelect;

	public UserSelectAdapter(Context context, int maxSelect) {
		this.context = context;
		this.maxSelect = maxSelect;
	}

	public void setUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
		this.users = users;
	}

	public void setSelectListener(FollowListAdapter.OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setSelectedUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedUsers) {
		// Clears on null or empty input; otherwise it merges into the map. With {1} selected,
		// passing users 2 and 3 gives the map {1,2,3} but a count of 2.
		if (selectedUsers == null || selectedUsers.isEmpty()) {
			selectedIds.clear();
			selectedCount = 0;
			return;
		}
		for (int i = 0; i < selectedUsers.size(); i++) {
			selectedIds.put(selectedUsers.get(i).user.kugou_id, true);
		}
		selectedCount = selectedUsers.size();
	}

	public void deselect(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
		selectedIds.remove(entity.user.kugou_id);
		selectedCount--;

		notifyDataSetChanged();
	}

	public void select(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
		// Ignored at the cap: with maxSelect 9 and 9 selected, nothing is added.
		if (selectedCount < maxSelect) {
			// The logged-in user is never added.
			if (entity.user.kugou_id == LoginSession.getUserId()) {
				return;
			}
			selectedCount++;
			selectedIds.put(entity.user.kugou_id, true);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end throws from List.get.
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static final class UserViewHolder {
		public TextView nickName;
		public ImageView avatar;
		public ImageView selectedMark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;

		if (convertView == null) {
			// Inflated without a parent, so layout params on the XML root are dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.ci, null, false);
			holder = new UserViewHolder();
			holder.nickName = (TextView) convertView.findViewById(R.id.ki);
			holder.avatar = (ImageView) convertView.findViewById(R.id.kh);
			holder.selectedMark = (ImageView)convertView.findViewById(R.id.kg);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		bindView(holder, position);

		return convertView;
	}

	private void bindView(UserViewHolder holder, int position) {
		final SVMineFansFollowListEntity.SVMineFansFollowEntity entity = (SVMineFansFollowListEntity.SVMineFansFollowEntity) getItem(position);

		if (entity != null) {

			// An empty image, or the system default avatar path, shows the local placeholder
			// instead of a network load.
			if (!TextUtils.isEmpty(entity.user.img) && !entity.user.img.contains("/fxusercmdavata/system.gif")) {
				String url = CdnUrl.toCdnUrl(context, entity.user.img);
				if (!TextUtils.isEmpty(url)) {
					// The CDN URL is rewritten to its 85x85 variant before loading.
					url = CloudImageHelper.resizeImageUrl(url, "85x85");
					AppManager.getImageLoader().loadImage(url, holder.avatar, R.drawable.zk);
				} else {
					holder.avatar.setImageResource(R.drawable.zk);
				}
			} else {
				holder.avatar.setImageResource(R.drawable.zk);
			}

			holder.nickName.setText(entity.user.nick_name);

			// Only the avatar takes taps, and the listener is replaced on every bind so a recycled
			// row reports its current user.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean mark = !selectedIds.containsKey(entity.user.kugou_id);
					if(selectListener != null){
						selectListener.onSelectChanged(mark, entity);
					}
				}
			});

			// Recomputed on every bind so a recycled row never keeps the mark of a previous user.
			holder.selectedMark.setVisibility(selectedIds.containsKey(entity.user.kugou_id) ? View.VISIBLE : View.GONE);
		}
	}
}
