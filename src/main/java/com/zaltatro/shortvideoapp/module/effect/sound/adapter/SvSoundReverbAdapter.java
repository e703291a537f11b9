/*
 * A list adapter for reverb choices, where each entity's isSelect flag sets the row's title color
 * and check mark. selectItem rewrites the flags so that only one row is selected and clears a
 * cached index. getSelectedIndex rebuilds that index by scanning the list, and getView also
 * updates it whenever it binds a selected row.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.DataListAdapter;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundReverbEntity;

import java.util.ArrayList;

public class SvSoundReverbAdapter extends DataListAdapter<SvSoundReverbEntity> {

	/**
	 * -1 means the cached selection is unknown and has to be recomputed.
	 */
	private int selectedIndex = -1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReverbViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.s_, parent, false);
			holder = new ReverbViewHolder(convertView);
		}else{
			holder = (ReverbViewHolder) convertView.getTag();
		}
		SvSoundReverbEntity entity = getItem(position);
		if (entity.isSelect) {
			// Updated when a selected row is bound; selectItem resets the cache so the next
			// getSelectedIndex rescans the list.
			selectedIndex = position;
		}
		holder.bind(entity);
		return convertView;
	}

	public void selectItem(int position){
		for (int i = 0; i < getItems().size(); i++) {
			// A position outside the list leaves every item unselected.
			getItems().get(i).isSelect = i == position;
		}
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		if (selectedIndex == -1) {
			// Falls back to the first row when no item is selected, so getSelectedEntity then
			// returns item 0.
			selectedIndex = 0;
			ArrayList<SvSoundReverbEntity> entityList = getItems();
			for (int i = 0; i < entityList.size(); i++) {
				SvSoundReverbEntity entity = entityList.get(i);
				if (entity.isSelect) {
					selectedIndex = i;
					break;
				}
			}
		}
		return selectedIndex;
	}

	public SvSoundReverbEntity getSelectedEntity() {
		return getItem(getSelectedIndex());
	}

	static class ReverbViewHolder {
		ImageView icon;
		TextView title;
		ImageView checkView;

		public ReverbViewHolder(View convertView) {
			convertView.setTag(this);
			icon = (ImageView) convertView.findViewById(R.id.ql);
			title = (TextView) convertView.findViewById(R.id.b2t);
			checkView = (ImageView) convertView.findViewById(R.id.qm);
		}

		public void bind(SvSoundReverbEntity entity){
			title.setText(entity.mDesc);
			icon.setImageResource(entity.mIconRes);
			// The color and check mark are both set from isSelect on every bind, so a recycled row
			// never keeps an old selection look.
			title.setTextColor(title.getResources().getColor(entity.isSelect ? R.color.sa : R.color.sp));
			checkView.setVisibility(entity.isSelect ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
