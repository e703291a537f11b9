/*
 * Abstract list adapter base that only passes its constructors through to DataListAdapter and
 * declares a click callback that carries both a row number and a data position.
 */
package com.zaltatro.fanxing.core.common.base;

import java.util.List;

import com.zaltatro.shortvideo.common.base.DataListAdapter;

/**
 * 列表共有的adapter封装
 *
 * @param <T> 泛型
 */

public abstract class BaseListAdapter<T> extends DataListAdapter<T> {

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> items) {
        super(items);
    }

    /**
     * 网格行中一项的点击：position 为行号，realPosition 为数据位置。
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int realPosition);
    }
}
