/*
 * Declares the presenter and view roles of a search screen. The presenter serves history, fetches
 * hints, runs paged searches, clears history and takes a page type. The view receives results per
 * keyword and page, hints, history, and loading and state changes.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.shortvideo.common.frame.LifecycleListener;

import java.util.List;

public interface SearchContract {

    public interface Presenter extends LifecycleListener {
        List<String> getHistory();

        void fetchHints(String keyword);

        /**
         * Loads one page of results for the keyword; type tells a new search (PAGE_FIRST) from a
         * next page (PAGE_MORE).
         */
        void search(String keyword, int page, int type);

        void clearHistory();

        void setPageType(int type);
    }

    /**
     * Besides displaying data, the view exposes its activity, its shared preferences and whether
     * it is finishing.
     */
    public interface View2 {
        void showResults(String keyword, SearchResult result, int page);

        void showHints(String keyword, List<String> hints);

        void showHistory(List<String> history);

        void setLoading(boolean loading);

        Activity getActivity();

        void showState(int state);

        SharedPreferences getSharedPreferences(String name, int mode);

        boolean isFinishing();
    }
}
