/*
 * Feeds an AdapterView with one avatar image per user in the list passed to setUsers. getView
 * reuses recycled rows through an AvatarViewHolder kept in the view's tag, and bindAvatar picks
 * between a resized CDN image and a local placeholder.
 */
package com.zaltatro.shortvideoapp.module.atuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends BaseAdapter {

	private static final String TAG = AvatarAdapter.class.getName();

	private Context context;

	public AvatarAdapter(Context context) {
		this.context = context;
	}

	private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = new ArrayList<>();

	public void setUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
		// The list is stored as passed, not copied. A null list counts as empty in getCount, and
		// callers must trigger a redraw themselves.
		this.users = users;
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
		// Item ids are just positions, so they change whenever the list does.
		return position;
	}

	public static final class AvatarViewHolder {
		public ImageView avatar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder;

		if (convertView == null) {
			// Inflated without a parent, so layout params on the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.cg, null, false);
			holder = new AvatarViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.kb);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}

		bindAvatar(holder, position);

		return convertView;
	}

	private void bindAvatar(AvatarViewHolder holder, int position) {
		SVMineFansFollowListEntity.SVMineFansFollowEntity user = (SVMineFansFollowListEntity.SVMineFansFollowEntity) getItem(position);

		// For a null user nothing is set, and a recycled view keeps its previous image.
		if (user != null) {

			// An empty image, or the system default avatar path, goes straight to the local
			// placeholder instead of a network load.
			if (!TextUtils.isEmpty(user.user.img) && !user.user.img.contains("/fxusercmdavata/system.gif")) {
				String url = CdnUrl.toCdnUrl(context, user.user.img);

				if (!TextUtils.isEmpty(url)) {
					// The CDN URL is rewritten to its 85x85 variant before loading. If no CDN URL
					// results, the placeholder is used instead.
					url = CloudImageHelper.resizeImageUrl(url, "85x85");
					AppManager.getImageLoader().loadImage(url, holder.avatar, R.drawable.zk);
				} else {
					holder.avatar.setImageResource(R.drawable.zk);
				}

			} else {
				holder.avatar.setImageResource(R.drawable.zk);
			}

		}
	}
}
