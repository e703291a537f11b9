/*
 * Backs the follow list in a RecyclerView through LoadMoreAdapter. It turns catalog groups into
 * one flat list in which each group is preceded by a synthetic entry holding only the group's
 * letter. letterPositions maps each letter to the index of its header entry, and getItemViewType
 * uses it, for list type 1 only, to choose the letter layout over the user row. Selection is a map
 * of user ids plus a running count capped at maxSelect. Row clicks only report the would-be state
 * to the OnSelectListener; the map and count change through select, deselect and setSelectedUsers.
 */
package com.zaltatro.shortvideoapp.module.atuser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowListAdapter extends LoadMoreAdapter {
	/**
	 * Keyed by user id with every value true, so only the presence of a key matters.
	 */
	private HashMap<Long, Boolean> selectedIds = new HashMap<>();
	private OnSelectListener selectListener;
	/**
	 * Tracked apart from the map: setSelectedUsers sets it to the list size, so two entries with
	 * the same id give a count of 2 but one map key.
	 */
	private int selectedCount;
	private int maxSelect;
	private int listType;
	/**
	 * Group letter mapped to the index of its header entry within the data list.
	 */
	private HashMap<String, Integer> letterPositions = new HashMap<>();
	private boolean showDivider = true;
	/**
	 * Height given to placeholder rows of view type 3.
	 */
	private int headerHeight;

	public FollowListAdapter(int listType, int maxSelect, OnSelectListener selectListener) {
		this.selectListener = selectListener;
		this.listType = listType;
		this.maxSelect = maxSelect;
	}

	// Flattens the groups into one list, with a letter header row before each group.
	public void setUserGroups(List<UserCatalogGroupEntity> userGroups) {

		// Groups A{u1,u2} and B{u3} become [A-header, u1, u2, B-header, u3], with letterPositions
		// {A:0, B:3}.
		List<SVMineFansFollowListEntity.SVMineFansFollowEntity> allUsers = new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
		letterPositions.clear();

		for (int i = 0; i < userGroups.size(); i++) {
			UserCatalogGroupEntity group = userGroups.get(i);
			String letter = group.title;
			SVMineFansFollowListEntity.SVMineFansFollowEntity entity = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
			entity.letter = letter;
			// When two groups share a title, the later put wins, so getLetterPosition points at
			// the last of them.
			letterPositions.put(letter, allUsers.size());
			allUsers.add(entity);
			for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : group.focusUsers) {
				// Each user's letter is overwritten with its group title; the fragment's scroll
				// listener reads this field.
				user.letter = letter;
				allUsers.add(user);
			}
		}

		super.setData(allUsers);
	}

	public void setSelectedUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedUsers) {
		// Null or empty clears everything; otherwise ids are added to the existing map without
		// clearing it first.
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

	public void refresh(boolean isLoading) {
		notifyDataSetChanged();
	}

	public void deselect(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
		selectedIds.remove(entity.user.kugou_id);
		selectedCount--;

		notifyDataSetChanged();
	}

	public void select(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
		// At the cap the call does nothing: with maxSelect 10 and 10 already selected, nothing
		// changes and no redraw happens.
		if (selectedCount < maxSelect) {
			// The logged-in user can never be selected.
			if (entity.user.kugou_id == LoginSession.getUserId()) {
				return;
			}
			selectedCount++;
			selectedIds.put(entity.user.kugou_id, true);
			notifyDataSetChanged();
		}
	}

	// 546 is a letter header row, 2 a user row.
	@Override
	public int getItemViewType(int position) {
		// Types 0 and 2 always use the user row; only type 1 checks for header positions.
		if (listType == 2) {
			return 2;
		}

		if (listType == 0) {
			return 2;
		}

		if (listType == 1 && isLetterHeader(position)) {
			return 546;
		}

		return 2;
	}

	public boolean isLetterHeader(int position) {
		// containsValue scans every letter entry, and this runs for each row's type lookup.
		return letterPositions != null && letterPositions.containsValue(position);
	}

	public int getLetterPosition(String letter) {
		// The requested letter is upper-cased, so "b" finds a header only if its group title is
		// "B". A missing letter gives -1.
		if (letterPositions != null && letterPositions.containsKey(letter.toUpperCase())) {
			return letterPositions.get(letter.toUpperCase());
		}
		return -1;
	}

	public void setHeaderHeight(int height) {
		headerHeight = height;
		// Redraws only when empty, the one state in which a placeholder row would be affected by
		// the height.
		if (isEmpty()) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		if (listType == 2) {
			return super.getItemCount();
		}

		return super.getItemCount() + getPlaceholderCount();
	}

	private int getPlaceholderCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	public BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view;

		// Type 3 builds a placeholder row at headerHeight; any type not handled here returns null.
		if (viewType == 3) {
			view = LayoutInflater.from(context).inflate(R.layout.at, parent, false);
			view.getLayoutParams().height = headerHeight;
			return new PlaceholderHolder(view);
		}

		if (viewType == 2) {
			view = LayoutInflater.from(context).inflate(R.layout.cc, parent, false);
			return new UserHolder(view);
		}

		if (viewType == 546) {
			view = LayoutInflater.from(context).inflate(R.layout.ce, parent, false);
			return new LetterHolder(view);
		}

		return null;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		// Placeholder height is synced again on bind, because setHeaderHeight can change it after
		// the holder was created.
		if (holder != null) {
			if (holder instanceof PlaceholderHolder) {
				if (((PlaceholderHolder) holder).itemView.getLayoutParams().height != headerHeight) {
					((PlaceholderHolder) holder).itemView.getLayoutParams().height = headerHeight;
				}
			}
			holder.setClickListener(getItemClickListener());
			holder.bind(getUserAt(position));
		}
	}

	public SVMineFansFollowListEntity.SVMineFansFollowEntity getUserAt(int position) {
		// Adapter position minus header and placeholder rows gives the data index: with one header
		// row, position 4 reads data index 3.
		return (SVMineFansFollowListEntity.SVMineFansFollowEntity) super.getItem(position - getHeaderCount() - getPlaceholderCount());
	}

	@Override
	public Object getItem(int position) {
		// Routed through getUserAt so that callers of the base getItem get the same offset.
		return getUserAt(position);
	}

	/**
	 * Casts the bound object and forwards it to bindEntity, which does nothing here; subclasses
	 * override it to fill their views.
	 */
	public static class BaseEntityHolder extends BaseViewHolder {

		public BaseEntityHolder(View view) {
			super(view);
		}

		@Override
		public void bindData(Object object) {
			bindEntity((SVMineFansFollowListEntity.SVMineFansFollowEntity) object);
		}

		public void bindEntity(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {

		}
	}

	public interface OnSelectListener {
		public void onSelectChanged(boolean selected, SVMineFansFollowListEntity.SVMineFansFollowEntity entity);
	}

	class LetterHolder extends BaseViewHolder {
		private TextView letterView;

		public LetterHolder(View parameterView) {
			super(parameterView);
			letterView = (TextView) parameterView.findViewById(R.id.iw);
		}

		@Override
		public void bindData(Object object) {
			bindEntity((SVMineFansFollowListEntity.SVMineFansFollowEntity) object);
		}

		public void bindEntity(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
			if (entity != null) {
				letterView.setText(entity.letter);
			}
		}
	}

	public class UserHolder extends BaseViewHolder {
		private SimpleDraweeView avatar;
		private TextView nickName;
		private CheckBox checkBox;
		private View divider;

		public UserHolder(View view) {
			super(view);
			avatar = (SimpleDraweeView) view.findViewById(R.id.b2p);
			nickName = (TextView) view.findViewById(R.id.b2s);
			checkBox = (CheckBox) view.findViewById(R.id.kl);
			// The checkbox ignores taps, so its state comes only from selectedIds, and taps fall
			// through to the row's click listener.
			checkBox.setClickable(false);
			divider = view.findViewById(R.id.ka);
		}

		@Override
		public void bindData(Object object) {
			bindEntity((SVMineFansFollowListEntity.SVMineFansFollowEntity) object);
		}

		public void bindEntity(final SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
			if (entity == null) {
				return;
			}

			nickName.setText(entity.user.nick_name);
			if (!TextUtils.isEmpty(entity.user.img) && !entity.user.img.contains("/fxusercmdavata/system.gif")) {
				String url = CdnUrl.toCdnUrl(this.itemView.getContext(), entity.user.img);
				if (!TextUtils.isEmpty(url)) {
					url = CloudImageHelper.resizeImageUrl(url, "85x85");
					// Loaded as a circle with a white border 1.5dp wide, showing a placeholder
					// until the image arrives.
					DraweeImageHelper.with(avatar).load(url).placeholder(R.drawable.tb).roundingParams(
							RoundingParams.asCircle().setBorder(Color.WHITE, DeviceUtils.dpToPx(avatar.getContext(), 1.5f))).show();
				} else {
					avatar.setImageResource(R.drawable.zk);
				}
			} else {
				avatar.setImageResource(R.drawable.zk);
			}

			// Installed on every bind so that a recycled row reports the user it now shows.
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the opposite of the current state: tapping an unselected row sends
					// true.
					boolean mark = !selectedIds.containsKey(entity.user.kugou_id);

					if (selectListener != null) {
						selectListener.onSelectChanged(mark, entity);
					}
				}
			});

			checkBox.setChecked(selectedIds.containsKey(entity.user.kugou_id));

			if (showDivider) {
				// The divider shows only when the entity's index in the data list equals
				// getItemCount() - 1. With no extra rows, that is the last user: with 5 items,
				// index 4.
				int pos = getItems().indexOf(entity);
				if (pos == getItemCount() - 1) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			} else {
				divider.setVisibility(View.GONE);
			}
		}
	}

	public static class PlaceholderHolder extends BaseEntityHolder {
		private ImageView imageView;
		private TextView textView;

		public PlaceholderHolder(View parameterView) {
			super(parameterView);
			imageView = (ImageView) parameterView.findViewById(R.id.e5);
			textView = (TextView) parameterView.findViewById(R.id.e6);
			// Adds 20dp of top padding above the placeholder image.
			imageView.setPadding(0, DeviceUtils.dpToPx(imageView.getContext(), 20.0f), 0, 0);
		}

		@Override
		public void bindEntity(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
			// Ignores the entity and always shows the same image with empty text.
			imageView.setImageResource(R.drawable.adw);
			textView.setText("");
		}
	}
}
