/*
 * The list is created lazily in bindViews, over an adapter shared with its owner, and appended to
 * the given container. A row tap hands the position to the record presenter and redraws the rows.
 * A selection reported from the pager redraws them as well, and hiding the delegate hides the
 * list.
 */
package com.zaltatro.shortvideoapp.module.filter.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.shortvideo.adapter.ListItemAdapter;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * The recorder's filter list inside the beauty panel: picking a row moves the recorder to that
 * filter; a swipe of the filter pager marks its row here.
 */
public class FilterListDelegate extends BasePresenter implements FilterContract.FilterPageListener, AdapterView.OnItemClickListener {

    private final ListItemAdapter adapter;
    private final RecordContract.RecordPresenter presenter;
    private ListView list;

    public FilterListDelegate(Activity activity, ListItemAdapter adapter, RecordContract.RecordPresenter presenter) {
        super(activity);
        this.adapter = adapter;
        this.presenter = presenter;
    }

    @Override
    public void bindViews(View view) {
        // Skips a container that is not a ViewGroup and any second call, so only one list is ever
        // added.
        if (!(view instanceof ViewGroup) || list != null) {
            return;
        }
        list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ((ViewGroup) view).addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The presenter changes the filter, and then every row is redrawn so the selection mark
        // moves to the tapped row.
        presenter.scrollToPage(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterSelected(int position) {
        // The position is not needed; the whole list is redrawn from the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // There is no list to toggle before bindViews has run.
        if (list != null) {
            list.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
