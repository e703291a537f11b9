/*
 * Base RecyclerView adapter that keeps items in its own ArrayList and notifies the view after each
 * change, leaving view creation and binding to subclasses. BaseViewHolder routes item-view clicks
 * to an OnItemClickListener with the holder's adapter position, and setGridMargins computes
 * per-cell margins for grid layouts.
 */
package com.zaltatro.shortvideo.common.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的数据适配基类，负责数据的存储管理、添加删除等管理
 */
public class BaseRecyclerAdapter<T, S extends RecyclerView.ViewHolder> extends
		RecyclerView.Adapter<S> {
    
    
    
    protected ArrayList<T> items = new ArrayList<T>();
    
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(ArrayList<T> items) {
        setData(items);
    }


    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the elements into items, so later changes to list do not reach the adapter; null just
     * clears.
     */
    public void setData(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        // Null or empty lists are ignored with no notification.
        if (list != null && list.size() > 0) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }
    
    public void removeItem(int position) {
        // Out-of-range positions are ignored; notifyItemRemoved lets RecyclerView animate just
        // that row.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }
    
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public T getItem(int position) {
        // Out-of-range positions, including NO_POSITION (-1) from a click during layout, give
        // null.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
    
    @Override
    public S onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(S holder, int position) {
        
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    public static abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {

        private OnItemClickListener clickListener;

        /**
         * The holder's listener is separate from the adapter's itemClickListener and is set per
         * holder.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the holder position; the listener receives nothing
                        // until setClickListener is called.
                        clickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        /**
         * 数据绑定方法，必须在子类中实现
         */
        public abstract void bindData(D data);

        public void bind(D data) {
            bindData(data);
        }

        public OnItemClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void onViewAttached() {

        }

        public void onViewRecycled() {

        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * First column gets the full spacing on the left, last column on the right; inner edges get
     * half the spacing with 3 or more columns, else none; each cell gets full spacing below and
     * none above. Example, spanCount 3 and spacing 20: position 0 gets left 20, right 10; position
     * 1 gets 10 and 10; position 2 gets 10 and 20. With spanCount 1 each position takes the first
     * branch: left 20, right 0.
     */
    public static void setGridMargins(View itemView, int position, int spanCount, int grid_v_horizontal_spacing) {
        if (itemView == null) {
            return;
        }
        
        if (grid_v_horizontal_spacing <= 0) {
            return;
        }
        
        if (spanCount <= 0) {
            return;
        }
        
        // The layout params must be MarginLayoutParams; any other type throws ClassCastException.
        ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        int left = 0, top = 0, right = 0, bottom = 0;
        int spacing = spanCount >= 3 ? grid_v_horizontal_spacing/2 : 0;
        if (position % spanCount == 0) {
            left = grid_v_horizontal_spacing;
            right = spacing;
            bottom = grid_v_horizontal_spacing;
        } else if (position % spanCount == spanCount -1) {
            left = spacing;
            right = grid_v_horizontal_spacing;
            bottom = grid_v_horizontal_spacing;
        } else {
            left = spacing;
            right = spacing;
            bottom = grid_v_horizontal_spacing;
        }
        itemLayoutParams.setMargins(left, top, right, bottom);
    }

}
