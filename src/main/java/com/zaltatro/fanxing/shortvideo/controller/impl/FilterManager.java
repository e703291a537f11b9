/*
 * Loads the list of video filters from a JSON array stored in preferences and serves it to the UI
 * by position. loadFilters parses each entry and points its model at the downloaded filter
 * directory. It can restore the last chosen filter saved by saveSelectedFilter and puts a "无"
 * entry at index 0. selectedIndex may hold any value; the readers go through getFilterCount, which
 * clamps it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResPaths;
import com.zaltatro.shortvideoapp.module.dynamicres.download.DynamicResManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilterManager implements FilterController {
    /**
     * After a successful load, index 0 holds the "无" entry and the parsed filters follow in array
     * order.
     */
    private List<SVFilterDataEntity> filters = new ArrayList<SVFilterDataEntity>();

    /**
     * selectFilter stores any int here unchecked; getFilterCount maps an out-of-range value to 0
     * when it is read.
     */
    private int selectedIndex = 0;

    private Context context;

    /**
     * Preference key holding the identity of the last saved filter.
     */
    private String lastModeKey = "KEY_BEAT_LAST_CHOOSE_FILTER_MODE";

    public FilterManager(Context context) {
        this.context = context;
    }

    public boolean loadDefaultFilters() {
        return loadFilters(true);
    }

    public boolean loadFilters(boolean pickDefault) {
        // An empty stored string or a resource that is not ready skips parsing, and the method
        // then returns false.
        String jArray = (String) PrefsUtils.get(context, "KEY_SV_V2_FILTERS", "");
        String model = (String) PrefsUtils.get(context, lastModeKey, "");
        if (!TextUtils.isEmpty(jArray)) {
            DynamicResManager dynamicResManager = DynamicResManager.getInstance();

            boolean ready = dynamicResManager.isResourceReady("andFilterV2");
            if (ready) {
                try {
                    JSONArray jsonArray = new JSONArray(jArray);
                    DynamicResPaths dynamicResPaths = DynamicResPaths.getInstance();
                    String filterDir = dynamicResPaths.getFilterDir();
                    // An entry with this identity is skipped, so it never appears in the list.
                    String defaultIdentity = "kugou_filter_natural";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SVFilterDataEntity entity = JsonUtils.fromJson(jsonArray.getString(i), SVFilterDataEntity.class);
                        if (entity != null && !TextUtils.isEmpty(entity.getAndroid_identity())) {
                            if(TextUtils.equals(defaultIdentity,entity.getAndroid_identity())){
                                continue;
                            }
                            String modelFile = filterDir + "/" + entity.getAndroid_identity();
                            if (!TextUtils.isEmpty(modelFile)) {
                                entity.setModel(modelFile);
                                filters.add(entity);
                                if (pickDefault && TextUtils.equals(model, entity.getAndroid_identity())) {
                                    // The index is taken after the add and before "无" is inserted
                                    // at 0, so it already points at the entry's final position.
                                    // For example, if the saved identity matches the second
                                    // entity, size is 2 here and that entity ends up at index 2.
                                    selectedIndex = filters.size();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // ret is true only when at least one entity was added.
        boolean ret = filters == null || filters.isEmpty() ? false : true;
        if (ret) {
            // "无" is inserted only when something loaded, so a failed load leaves the list empty.
            filters.add(0, new SVFilterDataEntity("无"));
        }
        return ret;
    }

    @Override
    public int getFilterCount() {
        // Returns selectedIndex when it lies within the list, else 0. For example, with 3 filters
        // an index of 5 or -1 gives 0.
        if (selectedIndex < 0
                || filters == null || selectedIndex >= filters.size()) {
            return 0;
        }
        return selectedIndex;
    }

    @Override
    public void selectFilter(int position) {
        this.selectedIndex = position;
    }

    @Override
    public SVFilterDataEntity getCurrentFilter() {
        SVFilterDataEntity entity = null;
        try {
            // On an empty list get throws, the exception is caught, and null is returned.
            entity = filters.get(getFilterCount());
        } catch (Exception ex) {
        }
        return entity;
    }

    @Override
    public float getFilterIntensity(int position) {
        if (position < 0 || position >= filters.size()) {
            // Out-of-range positions get a strength of 0.5.
            return 0.5f;
        }
        return filters.get(position).getAndroid_strength();
    }

    /**
     * Saves the selected filter's identity as the last choice, and loadFilters restores it later.
     */
    @Override
    public void saveSelectedFilter() {
        // getFilterCount has already clamped the index, so this check returns early only when the
        // list is empty.
        if (getFilterCount() < 0 || filters == null || getFilterCount() >= filters.size()) {
            return;
        }
        SVFilterDataEntity entity = filters.get(getFilterCount());
        if (entity != null) {
            PrefsUtils.put(context, lastModeKey, entity.getAndroid_identity());
        }
    }

    @Override
    public String getName(int position) {
        if (position < 0 || position >= filters.size()) {
            return "无";
        }
        return filters.get(position).getName();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public int getFilterType(int position) {
        return 0;
    }

    @Override
    public String getModelPath(int position) {
        if (position < 0 || position >= filters.size()) {
            return null;
        }
        return filters.get(position).getModel();
    }

    @Override
    public String getImagePath(int position) {
        if (position < 0 || position >= filters.size()) {
            return "";
        }
        return filters.get(position).getImg();
    }

    @Override
    public int indexOfFilter(SVFilterDataEntity filterData) {
        if (filterData == null) {
            return 0;
        }
        // Matches by model path and returns the first hit; no match or a null argument gives 0.
        for (int i = 0; i < filters.size(); i++) {
            // The "无" entry is created without a model path, so the comparison must accept a null
            // model at index 0.
            if (TextUtils.equals(filters.get(i).getModel(), filterData.getModel())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSortOrder(int position) {
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        return getFilterCount();
    }

    @Override
    public int indexOf(SVFilterDataEntity filterData) {
        return indexOfFilter(filterData);
    }

    @Override
    public void abandonAll() {
        // Selects index 0, which after a load is the "无" entry.
        selectedIndex = 0;
    }

    @Override
    public void setCurrentIndex(int position) {
        selectFilter(position);
    }

    @Override
    public int getSelectedIndex() {
        return getFilterCount();
    }

    @Override
    public int getMaxIndex() {
        // Returns the count, one past the last valid position.
        return filters.size();
    }

    @Override
    public String getFilterModel(int position) {
        return getModelPath(position);
    }

    @Override
    public String getFilterPath(int position) {
        return getModelPath(position);
    }

    @Override
    public float getFilterStrength(int position) {
        return getFilterIntensity(position);
    }
}
