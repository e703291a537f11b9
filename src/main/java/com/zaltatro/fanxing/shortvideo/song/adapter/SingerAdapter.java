/*
 * Binds an alphabetical singer list in which some rows are section headers. setData replaces the
 * rows and adopts a map from section key to row position. getView shows either the header part or
 * the singer part of one shared row layout, depending on whether the position is a value in that
 * map. getPositionForSection looks a key up so the list can jump to it. Tapping a singer row opens
 * AudioCatalogDetailActivity for a result, carrying the record duration plus the filter and mode
 * extras forwarded from the hosting activity's own intent.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.ItemClickListener;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerIndexData;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.HashMap;

/**
 * 按歌手分类列表的Adapter
 */
public class SingerAdapter extends BaseListAdapter<Singer> {

    /**
     * Read when a row is tapped rather than when it is bound, so a later setRecordDuration also
     * affects rows already on screen.
     */
    private int recordDuration;
    /**
     * Maps an upper-case section key to the row position of its header; setData replaces the whole
     * map.
     */
    private HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>();
    private Activity activity;

    public SingerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ou, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the recycled row exactly as it was last bound.
        final Singer singer = getItem(position);
        if (singer == null) {
            return convertView;
        }
        // Header rows are Singer items too: their name is the section label, shown upper-cased.
        if (isSectionHeader(position)) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.headerText.setText((singer.name).toUpperCase());
        } else {
            holder.headerLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.nameText.setText(singer.name);
            // The avatar URL is resized through CloudImageHelper before loading, and
            // R.drawable.aa_ is passed to the loader alongside it.
            String singerImg = CloudImageHelper.resizeAvatarUrl(singer.img, "");
            AppManager.getImageLoader().loadImage(singerImg, holder.avatar, R.drawable.aa_);
            convertView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("singer_id", singer.id);
                    intent.putExtra("title", singer.name);
                    intent.putExtra("cur_record_duration", recordDuration);
                    // audio_filter and audio_mode are copied from the intent that launched the
                    // hosting activity, defaulting to 0 when absent.
                    intent.putExtra("audio_filter", activity.getIntent().getIntExtra("audio_filter", 0));
                    intent.putExtra("audio_mode", activity.getIntent().getIntExtra("audio_mode", 0));
                    intent.setClass(v.getContext(), AudioCatalogDetailActivity.class);
                    // The hosting activity's onActivityResult receives request code 1001 when the
                    // detail screen returns.
                    activity.startActivityForResult(intent, 1001);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        View headerLayout;
        View contentLayout;
        TextView headerText;
        ImageView avatar;
        TextView nameText;

        public ViewHolder(View view) {
            headerLayout = view.findViewById(R.id.ati);
            contentLayout = view.findViewById(R.id.atk);
            headerText = (TextView) view.findViewById(R.id.atj);
            avatar = (ImageView) view.findViewById(R.id.atl);
            nameText = (TextView) view.findViewById(R.id.atm);
        }
    }

    public boolean isSectionHeader(int position) {
        // containsValue scans every entry, so this check costs time linear in the number of
        // sections for each row bound.
        return sectionIndex != null && sectionIndex.containsValue(position);
    }

    /**
     * Upper-cases the query so lower-case input matches, and returns -1 when the key is absent;
     * for example, "b" finds the position stored under "B".
     */
    public int getPositionForSection(String matchText) {
        if (sectionIndex != null && sectionIndex.containsKey(matchText.toUpperCase())) {
            return sectionIndex.get(matchText.toUpperCase());
        }
        return -1;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    /**
     * A null data is ignored. Otherwise items are rebuilt from data.singers (left empty when that
     * is null), and sectionIndex becomes data.sectionPositions itself rather than a copy, so later
     * changes to that map show up here.
     */
    public void setData(SingerIndexData data) {
        if (data != null) {
            items.clear();
            sectionIndex.clear();
            if (data.singers != null) {
                items.addAll(data.singers);
            }
            sectionIndex = data.sectionPositions;
            notifyDataSetChanged();
        }
    }
}
