package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.shortvideo.common.frame.LifecycleListener;

import java.util.List;

/**
 * The older search contract with a presenter/view pair. It covers history, hints and paged
 * results.
 */
public interface SearchContract {

    public interface Presenter extends LifecycleListener {
        List<String> getHistory();

        void search(String keyword);

        /**
         * Loads one page of results for the keyword. Page and size have the same meaning as the
         * page and size request parameters used elsewhere.
         */
        void loadResults(String keyword, int page, int size);

        void clearHistory();

        void setPageType(int type);
    }

    public interface View2 {
        void showResults(String keyword, SearchResult result, int page);

        void showHints(String keyword, List<String> hints);

        void showHistory(List<String> history);

        void setLoading(boolean loading);

        Activity getActivity();

        void setPageState(int state);

        SharedPreferences getSharedPreferences(String name, int mode);

        boolean isFinishing();
    }
}
