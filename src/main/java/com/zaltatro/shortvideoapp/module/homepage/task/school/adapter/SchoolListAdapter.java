/*
 * Base class for the simple category adapters: it holds the item list, reports its size as the
 * item count, and redraws all rows when setItems replaces the list.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SchoolListAdapter<T extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<T> {

    protected List<E> items = new ArrayList<>();

    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
