/*
 * Shows singer categories in a RecyclerView with a divider row after every third category.
 * setCatalogs stores the list and calls buildSections, which maps each adapter position to a
 * SectionItem naming either a category index (view type 1) or a divider (view type 2).
 * getItemCount, getItemViewType and onBindViewHolder all read that map, so it must be rebuilt
 * whenever the list changes. Tapping a category opens SingerCatalogsListActivity for a result,
 * passing the category's area and sex types.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来显示分类的Adapter
 */
public class SingerCatalogAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from setCatalogs; the catalogIndex of each SectionItem indexes into this
     * list.
     */
    List<SingerCatalogEntity> catalogs = new ArrayList<>();
    private int recordDuration;
    private Activity activity;

    public SingerCatalogAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    /**
     * Null or empty input is ignored, so the previous list and its rows stay on screen.
     */
    public void setCatalogs(List<SingerCatalogEntity> catalogs) {
        if (catalogs == null || catalogs.size() <= 0) {
            return;
        }
        this.catalogs = catalogs;
        buildSections();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 1:
                // Type 1 is a category row and type 2 the divider. Any other type, such as the -1
                // from getItemViewType, gets an empty placeholder view so a holder is always
                // returned.
                holder = new CatalogHolder(inflater.inflate(R.layout.oq, parent, false));
                break;
            case 2:
                holder = new HeaderHolder(inflater.inflate(R.layout.op, parent, false));
                break;
            default:
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dividers need no binding; only category rows are filled in and made clickable.
        if (holder instanceof CatalogHolder) {
            SectionItem item = sections.get(position);
            if (item == null) {
                return;
            }
            final SingerCatalogEntity catalog = catalogs.get(item.catalogIndex);
            final CatalogHolder catalogHolder = (CatalogHolder) holder;
            catalogHolder.titleView.setText(catalog.name);
            catalogHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", catalog.name);
                    intent.putExtra("area_type", catalog.area_type);
                    intent.putExtra("sex_type", catalog.sex_type);
                    // recordDuration is read at tap time, so calling setRecordDuration after
                    // binding still applies to the tap.
                    intent.putExtra("cur_record_duration", SingerCatalogAdapter.this.recordDuration);
                    intent.putExtra("audio_filter", activity.getIntent().getIntExtra("audio_filter", 0));
                    intent.putExtra("audio_mode", activity.getIntent().getIntExtra("audio_mode", 0));
                    intent.setClass(v.getContext(), SingerCatalogsListActivity.class);
                    activity.startActivityForResult(intent, 1001);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setCatalogs has built sections at least once.
        return sections != null ? sections.count : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (sections != null) {
            SectionItem item = sections.get(position);
            return item == null ? -1 : item.viewType;
        }
        return -1;
    }

    public class SectionItem {
        public int viewType;
        public int catalogIndex;

        public SectionItem(int viewType, int index) {
            this.viewType = viewType;
            this.catalogIndex = index;
        }
    }

    /**
     * Position-to-item map whose keys buildSections fills densely from 0, so the SparseArray size
     * equals count and get can bound-check against size.
     */
    static class SectionMap {
        public int count = 0;
        public SparseArray<SectionItem> items = new SparseArray<SectionItem>();

        public SectionMap() {
        }

        public void put(int position, SectionItem item) {
            items.put(position, item);
        }

        public SectionItem get(int position) {
            // Positions at or past the stored size give null, as do keys that are absent.
            return position >= items.size() ? null : items.get(position);
        }

        public void clear() {
            items.clear();
            count = 0;
        }
    }

    private SectionMap sections;

    // 每三个分类之后插入一个分隔项
    private void buildSections() {
        // The map is reused between calls and cleared first, so no positions from a longer earlier
        // list remain.
        if (sections == null) {
            sections = new SectionMap();
        } else {
            sections.clear();
        }
        int size = catalogs.size();
        int sectionCount = 0;
        // Trace for 7 categories: positions 0-2 hold categories 0-2, position 3 a divider, 4-6
        // categories 3-5, 7 a divider and 8 category 6, so count is 9. Any size divisible by three
        // ends with a divider.
        for (int i = 1; i <= size; i++) {
            if (i % 3 == 0) {
                int lastIndex = i - 1;
                sections.put(sectionCount, new SectionItem(1, lastIndex));
                sectionCount++;
                sections.put(sectionCount, new SectionItem(2, -1));
            } else {
                sections.put(sectionCount, new SectionItem(1, i - 1));
            }
            // Advances past the category, or past the divider when one was just added.
            sectionCount++;
        }
        sections.count = sectionCount;
    }

    static class CatalogHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CatalogHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.atb);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View view) {
            super(view);
        }
    }
}
