/*
 * Feeds a looping banner of TopicBannerEntity items to an AdapterView. getCount reports
 * Integer.MAX_VALUE, and getView maps each position back into the list through getWrappedPosition,
 * so scrolling never reaches an end. The list is replaced as a whole by setEntities, which also
 * notifies the view.
 */
package com.zaltatro.fanxing.category;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicBannerAdapter extends BaseAdapter {
    ArrayList<TopicBannerEntity> entities = new ArrayList<>();

    public Object getItem(int i) {
        return getEntity(i);
    }

    /**
     * Five default-constructed entities fill the list until setEntities replaces them.
     */
    public TopicBannerAdapter() {
        for (int x = 0; x < 5; x++) {
            this.entities.add(new TopicBannerEntity());
        }
    }

    /**
     * Indexes the list directly, so i must lie in 0..size-1; getItem passes the raw position
     * straight through.
     */
    public TopicBannerEntity getEntity(int i) {
        return this.entities.get(i);
    }

    /**
     * Takes the position modulo the list size: size 3 and position 7 give 1. An empty list gives
     * 0, which avoids division by zero.
     */
    public int getWrappedPosition(int position) {
        return this.entities.size() == 0 ? 0 : position % this.entities.size();
    }

    /**
     * Returns null when the list is empty, because the wrapped index 0 is then not below the size.
     */
    public TopicBannerEntity getEntityAt(int position) {
        if (this.entities == null || getWrappedPosition(position) >= this.entities.size()) {
            return null;
        }
        return this.entities.get(getWrappedPosition(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DraweeImageHelper draweeHelper;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bz, parent, false);
        }
        SVFrescoImageView imageView = (SVFrescoImageView) convertView.findViewById(R.id.h3);
        View titleContainer = convertView.findViewById(R.id.ag5);
        TextView titleText = (TextView) convertView.findViewById(R.id.ub);
        TopicBannerEntity item = getEntityAt(position);
        if (item != null) {
            convertView.setTag(item);
            convertView.setTag(R.id.h, Integer.valueOf(position));
            // A hidden title uses visibility 4 (INVISIBLE), so the container keeps its layout
            // space.
            if (!item.isShowTitle() || TextUtils.isEmpty(item.getTitle())) {
                titleContainer.setVisibility(4);
            } else {
                titleContainer.setVisibility(0);
                titleText.setText(item.getTitle());
            }
        }
        if (item != null) {
            draweeHelper = DraweeImageHelper.with(imageView).load(item.getImg());
            draweeHelper.show();
        }
        return convertView;
    }

    /**
     * newEntities must not be null, since ArrayList.addAll throws on null.
     */
    public void setEntities(List<TopicBannerEntity> newEntities) {
        this.entities.clear();
        this.entities.addAll(newEntities);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so edits made through it do not call notifyDataSetChanged.
     */
    public ArrayList<TopicBannerEntity> getEntities() {
        return this.entities;
    }

    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public long getItemId(int position) {
        return (long) position;
    }
}
