/*
 * Contract for a filter menu that tracks a current index and a selected index, bounded by a max
 * index, and gives each position's filter data, model, path, intensity and strength.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;

public interface FilterController extends MenuItemProvider {
    int getCurrentIndex();

    int indexOf(SVFilterDataEntity filterData);

    void selectFilter(int position);

    float getFilterIntensity(int position);

    void abandonAll();

    SVFilterDataEntity getCurrentFilter();

    void setCurrentIndex(int position);

    int getSelectedIndex();

    int getMaxIndex();

    String getFilterModel(int position);

    String getFilterPath(int position);

    float getFilterStrength(int position);
}
