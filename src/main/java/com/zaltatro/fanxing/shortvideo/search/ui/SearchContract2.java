/*
 * Declares the event codes, the bundle key and the view and presenter interfaces through which the
 * search page's input box, history panel and host exchange calls. Presenters post these codes with
 * host.onEvent and read query text from a Bundle under EXTRA_KEY_STRING.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.common.host.ViewCallback;

import java.util.List;

public interface SearchContract2 {
    //事件定义
    int EVENT_SEARCH_BACK_PRESSED = 2505;
    int EVENT_SEARCH_GENERAL = 2501;
    int EVENT_SHOW_VIEW = 2502;
    int EVENT_TEXT_CHANGED = 2504;
    int EVENT_CLEAR_INPUT = 2503;

    String EXTRA_KEY_STRING = "extra_key_string";


    interface SearchInputView extends ViewCallback{
        void setQueryText(String txt);
    }
    interface SearchPageView extends Presenter{

    }
    interface SearchResultsView extends ViewCallback{
        void onHistoryCleared();

        void onHistoryItemClicked(String item);

        void onSearchCancelled();

    }

    interface SearchHistoryContract extends Presenter {
        List<String> loadHistory();
        void submitQuery(String query);
        void clearHistory();
        void refreshHistory();
    }

    interface SearchPageListener extends ViewCallback{

    }

    interface SearchInputCallback extends Presenter {
        void onTextChanged(String txt);

        void onInputCleared();

        void onSearchSubmitted(String query);

        void onInputEmptied();
    }
}
