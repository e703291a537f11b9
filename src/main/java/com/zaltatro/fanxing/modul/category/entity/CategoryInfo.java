/*
 * Holds three separate lists of CategoryItemInfo entries, each null until assigned.
 */
package com.zaltatro.fanxing.modul.category.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class CategoryInfo  implements BaseEntity {

    public List<CategoryItemInfo> handpickList;
    public List<CategoryItemInfo> showStyleList;
    public List<CategoryItemInfo> starlevelList;
}
