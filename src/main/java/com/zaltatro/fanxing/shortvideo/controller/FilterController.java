package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;

/**
 * Filter selection that can also supply a menu item.
 */
public interface FilterController extends MenuItemProvider {
    int getCurrentIndex();

    int indexOf(SVFilterDataEntity sVFilterDataEntity);

    void selectFilter(int i);

    /**
     * The intensity is looked up by filter index.
     */
    float getFilterIntensity(int i);

    void abandonAll();

    SVFilterDataEntity getCurrentFilter();

    void setCurrentIndex(int i);

    int getSelectedIndex();

    int getMaxIndex();

    String getFilterModel(int i);

    String getFilterPath(int i);

    float getFilterStrength(int i);
}
