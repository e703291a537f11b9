/*
 * Describes one row of the category list: its data-type tag, its index within that type, and how
 * many columns it spans.
 */
package com.zaltatro.fanxing.category.entity;

public class CategoryDataItem {

    public String dataType;//分类数据类型
    public int index;//下标
    public int spanSize;//占多少列

    public CategoryDataItem(String dataType, int index,int spanSize) {
        this.dataType = dataType;
        this.index = index;
        this.spanSize = spanSize;
    }


}
