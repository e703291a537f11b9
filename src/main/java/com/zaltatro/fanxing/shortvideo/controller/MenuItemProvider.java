package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;

/**
 * Items of a horizontal menu (record menu pages, filters, effects): a count and, by position,
 * the title, icon and paths each kind of menu has. A provider implements the lookups its menu
 * has; the others answer empty.
 */
public interface MenuItemProvider {
    int getCount();

    default String getTitle(int position) {
        return null;
    }

    /**
     * The label of an item; a provider without names gives its title.
     */
    default String getName(int position) {
        return getTitle(position);
    }

    default String getSubtitle(int position) {
        return null;
    }

    default String getDescription(int position) {
        return null;
    }

    default String getHint(int position) {
        return null;
    }

    default int getType(int position) {
        return 0;
    }

    default int getSortOrder(int position) {
        return 0;
    }

    default int getIconId(int position) {
        return 0;
    }

    /**
     * The icon drawable of an item; a provider without one gives its icon id.
     */
    default int getIconResId(int position) {
        return getIconId(position);
    }

    default String getImagePath(int position) {
        return null;
    }

    /**
     * The icon URL or file of an item; a provider without one gives its image path.
     */
    default String getIconUrl(int position) {
        return getImagePath(position);
    }

    default int getDrawableId(int position) {
        return 0;
    }

    /**
     * The animated preview of an effect: its drawable.
     */
    default int getGif(int position) {
        return getDrawableId(position);
    }

    default int getFilterType(int position) {
        return 0;
    }

    default String getModelPath(int position) {
        return null;
    }

    default int getFilterCount() {
        return 0;
    }

    default void saveSelectedFilter() {
    }

    default int indexOfFilter(SVFilterDataEntity filterData) {
        return 0;
    }
}
