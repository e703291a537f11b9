/*
 * Routes host events to the tabbed results view. The constructor fetches the shared keyword holder
 * from the host, so that service must be provided first. onHostCreate builds the SearchTabsView
 * and onHostViewCreated binds it, so both must run before any event is handled.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.model.SearchKeywordHolder;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;

public class SearchMessageHandler extends BasePresenter implements SearchContract2.SearchPageView {
    private SearchContract2.SearchResultsView resultsView;
    private SearchKeywordHolder keywordHolder;

    public SearchMessageHandler(Host host) {
        super(host);
        this.keywordHolder = (SearchKeywordHolder) host.getService(SearchKeywordHolder.class);
    }

    @Override
    public void onHostCreate() {
        this.resultsView = new SearchTabsView(this.host.getActivity(), this);
    }

    @Override
    public void onHostViewCreated(View view) {
        super.onHostViewCreated(view);
        this.resultsView.bindView(view);
    }

    @Override
    public void onEvent(final int event, Bundle args) {
        if (this.host.getActivity().isFinishing()) {
            return;
        }
        switch (event) {
            // Event 2501 shows the results area and then searches for the keyword currently in the
            // shared holder. Events 2502 and 2503 both hide the area. Events that arrive while the
            // activity is finishing are ignored.
            case 2501:
                this.resultsView.onHistoryCleared();
                this.resultsView.onHistoryItemClicked(this.keywordHolder.getKeyword());
                return;
            case 2502:
            case 2503:
                this.resultsView.onSearchCancelled();
                return;
            default:
                return;
        }
    }
}
