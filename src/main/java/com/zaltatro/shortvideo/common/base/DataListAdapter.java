/*
 * Base list adapter that keeps items in its own ArrayList, guards each edit against bad positions
 * or null input, and calls notifyDataSetChanged after each change; subclasses supply getView.
 */
package com.zaltatro.shortvideo.common.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据适配器基类
 */
public abstract class DataListAdapter<T> extends BaseAdapter {
    protected ArrayList<T> items = new ArrayList<T>();
    
    /** 当前页面是否有更多数据 */
    public boolean hasMore = false;

    public DataListAdapter() {
    }

    public DataListAdapter(List<T> items) {
        setData(items);
    }

    public void setData(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list != null && list.size() > 0) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }
    
    public void insertItem(int position, T item) {
        // position may equal the size, which appends; null items are refused.
        if (position >= 0 && position <= items.size() && item != null) {
            items.add(position, item);
            notifyDataSetChanged();
        }
    }
    
    public void removeItem(T item) {
        // Removes the first element equal to item by equals, and notifies even when nothing
        // matched.
        if (item != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItemAt(int pos) {
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are inserted or removed.
        return position;
    }
}
