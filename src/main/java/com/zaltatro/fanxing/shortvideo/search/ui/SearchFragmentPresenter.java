/*
 * Presenter for the search input box: it builds a SearchInputBinder, which reports typing,
 * clearing and submission back here, and it turns each report into a host event. Submitting stores
 * the keyword in the shared SearchKeywordHolder before posting EVENT_SEARCH_GENERAL. An incoming
 * EVENT_SEARCH_BACK_PRESSED writes a chosen query back into the box.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_CLEAR_INPUT;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_SEARCH_GENERAL;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_SHOW_VIEW;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_TEXT_CHANGED;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EXTRA_KEY_STRING;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.model.SearchKeywordHolder;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchInputCallback;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchInputView;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;

public class SearchFragmentPresenter extends BasePresenter implements SearchInputCallback {
    private SearchInputView inputView;
    private SearchKeywordHolder keywordHolder;

    public SearchFragmentPresenter(Host host) {
        super(host);
        inputView = new SearchInputBinder(host.getActivity(),this);
        keywordHolder = this.host.getService(SearchKeywordHolder.class);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // The binder looks up its widgets only here, so setQueryText must not run before the view
        // exists.
        inputView.onViewCreated(view);
    }

    @Override
    public void onEvent(int event, Bundle args) {
        super.onEvent(event,args);
        if (event == SearchContract2.EVENT_SEARCH_BACK_PRESSED){
            // Expects args to carry the query under EXTRA_KEY_STRING, in the form
            // SearchHistoryPresenter.submitQuery sends it.
            inputView.setQueryText(args.getString(EXTRA_KEY_STRING));
        }
    }

    @Override
    public void onInputCleared() {
        host.onEvent(EVENT_SHOW_VIEW,null);

    }

    @Override
    public void onTextChanged(String txt) {
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_STRING,txt);
        // The clear event goes first, so SearchHistoryPresenter switches its adapter before the
        // text event asks it to fetch hints for txt.
        host.onEvent(EVENT_CLEAR_INPUT,null);
        host.onEvent(EVENT_TEXT_CHANGED,args);
    }

    @Override
    public void onSearchSubmitted(String query) {
        // The keyword is stored before the event is posted because SearchHistoryPresenter reads it
        // back from the holder when it handles EVENT_SEARCH_GENERAL.
        keywordHolder.setKeyword(query);
        host.onEvent(EVENT_SEARCH_GENERAL,null);

    }

    @Override
    public void onInputEmptied() {
        host.onEvent(EVENT_SHOW_VIEW,null);
    }





}
