/*
 * Shows a ListView of filters as dialog content. The adapter is created with the content, so a
 * pager selection that comes in before that point is ignored. A row tap hands the position to the
 * presenter's scrollToPage and redraws the rows.
 */
package com.zaltatro.shortvideoapp.module.filter.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.fanxing.shortvideo.adapter.ListItemAdapter;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityContract;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogDelegate;

/**
 * The edit page's filter list, a bottom dialog: picking a row moves the filter pager to that
 * filter; a swipe of the pager marks its row here.
 */
public class FilterListDialog extends DialogDelegate<RecordActivityContract.RecordActivityPresenter>
        implements FilterContract.FilterPageListener, AdapterView.OnItemClickListener {

    private ListItemAdapter adapter;

    public FilterListDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        ListView list = new ListView(getContext());
        // Needs presenter to be set by the time the content is built, since the adapter reads from
        // its filter controller.
        adapter = new ListItemAdapter(getContext(), presenter.getFilterController());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves to the tapped filter, then redraws every row so the mark follows it.
        presenter.scrollToPage(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterSelected(int position) {
        // Stays null until the dialog has built its content.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
