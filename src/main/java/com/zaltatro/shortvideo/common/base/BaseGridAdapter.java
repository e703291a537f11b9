/*
 * Wraps an item adapter so a ListView shows its items in rows of numColumns. getCount gives the
 * number of rows, and getView reuses or creates a horizontal LinearLayout and hands it to the
 * subclass's buildRow. The protected helpers do the per-item work a row needs: equal-width layout,
 * detaching an item from another row, click binding that reports row and index, and padding a
 * short last row.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;

/**
 * 把一个列表Adapter的数据按行排列，每行 numColumns 项，供ListView显示成网格。
 * 子类在 buildRow 中填充一行。
 *
 * @param <T> 被包装的列表Adapter
 */
public abstract class BaseGridAdapter<T extends BaseAdapter> extends BaseAdapter {

    protected final Context context;
    /**
     * A value below 1 is treated as 1 by getCount and fillLastRow.
     */
    protected int numColumns = 1;
    private final T innerAdapter;
    private BaseListAdapter.OnItemClickListener itemClickListener;

    public BaseGridAdapter(Context context, T innerAdapter) {
        this.context = context;
        this.innerAdapter = innerAdapter;
    }

    public T getInnerAdapter() {
        return innerAdapter;
    }

    public void setItemClickListener(BaseListAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** 行数 */
    @Override
    public int getCount() {
        int count = innerAdapter.getCount();
        int columns = Math.max(1, numColumns);
        // Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and 0 items give 0.
        return (count + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position itself, not an item from the inner adapter.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return innerAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a LinearLayout convertView is reused, and it keeps its old children, so buildRow
        // has to clear or rebind them; any other view is dropped and a fresh horizontal row is
        // made.
        ViewGroup row = convertView instanceof LinearLayout ? (ViewGroup) convertView : null;
        if (row == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            row = layout;
        }
        return buildRow(position, row, parent);
    }

    /**
     * 填充第 rowPosition 行
     *
     * @param reuseView 可复用的行布局（LinearLayout）
     */
    protected abstract ViewGroup buildRow(int rowPosition, View reuseView, ViewGroup parent);

    /** 行内各项等宽，列间留 marginSize 间距 */
    protected void applyItemLayout(View itemView, int index, int columns, int marginSize) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        // The first item of each row gets no left margin, so the gaps total (columns - 1) *
        // marginSize; 3 columns with 8 px margins get 0, 8 and 8.
        params.leftMargin = index % columns == 0 ? 0 : marginSize;
        itemView.setLayoutParams(params);
    }

    /** 列表Adapter给出的项可能还挂在别的行上，先从原行取下 */
    protected void setParentView(ViewGroup parent, View itemView) {
        // The item is removed only when it sits in a different ViewGroup; an item already in
        // parent stays, and an item with no parent is left alone.
        if (itemView.getParent() instanceof ViewGroup && itemView.getParent() != parent) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
    }

    protected void bindItemClick(View itemView, final int rowPosition, final int index) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the row position and the index given at bind time; nothing happens
                    // while no listener is set.
                    itemClickListener.onItemClick(rowPosition, index);
                }
            }
        });
    }

    /** 最后一行不满时用空白补齐，使各项宽度与其他行一致 */
    protected void fillLastRow(ViewGroup rowView, int index) {
        // filled is index % columns, and 0 means a full row, so nothing changes. With 3 columns
        // and index 7, filled is 1: children after the first are removed and two blanks are added,
        // giving three equal-weight children.
        int columns = Math.max(1, numColumns);
        int filled = index % columns;
        while (rowView.getChildCount() > filled && filled > 0) {
            rowView.removeViewAt(rowView.getChildCount() - 1);
        }
        for (int i = rowView.getChildCount(); i < columns && filled > 0; i++) {
            View blank = new View(context);
            rowView.addView(blank, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
