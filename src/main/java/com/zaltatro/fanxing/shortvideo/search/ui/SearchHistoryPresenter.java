/*
 * Keeps the recent-search list and drives the history and hint panel. The list lives in memory and
 * in SharedPreferences as one JSON array string. loadHistory, called from
 * SearchHistoryView.onViewCreated, fills it; addHistory and clearHistory rewrite both copies and
 * push the list to the view. onEvent reacts to input events by showing the panel, switching it,
 * fetching suggestions, or hiding it and recording the keyword held by SearchKeywordHolder. Tag
 * taps come back through submitQuery, which stores the keyword and posts the events that fill the
 * input box and start the search.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_CLEAR_INPUT;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_SEARCH_BACK_PRESSED;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_SEARCH_GENERAL;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_SHOW_VIEW;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EVENT_TEXT_CHANGED;
import static com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.EXTRA_KEY_STRING;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.search.model.SearchKeywordHolder;
import com.zaltatro.fanxing.shortvideo.search.request.SearchSuggestRequest;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchHistoryContract;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryPresenter extends BasePresenter implements SearchHistoryContract {


    /**
     * This is the same preferences file and key that SearchResultPresenter uses, so both classes
     * read and write one stored list.
     */
    private static String historyPrefName = "sv_search_history";
    private static String historyKey = "history";
    /**
     * Stays null until loadHistory or addHistory runs, and clearHistory does nothing while it is
     * null.
     */
    private List<String> history;
    private SearchHistoryView historyView;
    private SearchKeywordHolder searchRepository;

    public SearchHistoryPresenter(Host host) {
        super(host);
        historyView = new SearchHistoryView(host.getActivity(),this);
        searchRepository = this.host.getService(SearchKeywordHolder.class);
    }

    @Override
    public List<String> loadHistory() {
        String historyString = host.getActivity().getSharedPreferences(historyPrefName, Context.MODE_PRIVATE).getString(historyKey, null);
        List<String> list = new ArrayList<>();
        // A missing or empty value yields an empty list, and a parse failure keeps whatever
        // entries were read before it.
        if (!TextUtils.isEmpty(historyString)) {
            try {
                JSONArray jsonArray = new JSONArray(historyString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String history = jsonArray.getString(i);
                    list.add(history);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        history = list;
        return list;
    }


    private void addHistory(String key) {
        if (history == null) {
            history = new ArrayList<>();
        }
        // Removing first keeps entries unique and moves a repeated keyword to the front: with [a,
        // b, c], adding b gives [b, a, c].
        history.remove(key);
        history.add(0, key);

        // Each call adds at most one entry, so checking for 11 caps the list at ten. When ten
        // stored entries gain a new keyword, the oldest entry, now at index 10, is dropped.
        if (history.size() == 11) {
            history.remove(10);
        }

        SharedPreferences.Editor editor = host.getActivity().getSharedPreferences(historyPrefName, Context.MODE_PRIVATE).edit();
        JSONArray json = new JSONArray();
        for (String string : history) {
            json.put(string);
        }
        editor.putString(historyKey, json.toString());
        editor.apply();
        if (historyView != null) {
            historyView.showHistory(history);
        }
    }

    @Override
    public void clearHistory() {
        if (history == null||historyView == null) {
            return;
        }
        history.clear();
        SharedPreferences.Editor editor = host.getActivity().getSharedPreferences(historyPrefName, Context.MODE_PRIVATE).edit();
        editor.remove(historyKey);
        editor.apply();
        if (historyView != null) {
            historyView.showHistory(history);
        }
    }

    /**
     * Network errors, failures, a missing array and an empty result are all ignored, and the panel
     * stays as it was.
     */
    private void fetchHints(String keyword) {
        new SearchSuggestRequest(host.getActivity()).search(keyword, 10, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onObjectSuccess(JSONObject object) {
                // The reply can arrive after the activity has ended, and in that case the view is
                // not touched.
                if (isActivityGone()) {
                    return;
                }
                JSONArray data = object.optJSONArray("data");
                if (data == null || data.length() == 0) {
                    return;
                }

                JSONArray recordData = data.optJSONObject(0).optJSONArray("RecordDatas");

                if (recordData == null || recordData.length() == 0) {
                    return;
                }

                List<String> hints = new ArrayList<>();
                // A malformed record stops the loop, but the hints gathered before it are still
                // shown.
                try {
                    for (int i = 0; i < recordData.length(); i++) {
                        JSONObject jsonObject = recordData.getJSONObject(i);
                        String hint = jsonObject.getString("HintInfo");
                        hints.add(hint);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hints.size() == 0) {
                    return;
                }
                historyView.showHints(keyword, hints);
            }

            @Override
            public void onFail(Integer errCode, String msg) {

            }
        });
    }



    @Override
    public void submitQuery(String query) {
        searchRepository.setKeyword(query);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_STRING,query);
        // BACK_PRESSED carries the query so SearchFragmentPresenter can put it into the input box.
        // SEARCH_GENERAL follows, and this presenter's onEvent then hides the panel and records
        // the keyword, which is why the holder is set first.
        host.onEvent(EVENT_SEARCH_BACK_PRESSED,bundle);
        host.onEvent(EVENT_SEARCH_GENERAL,null);

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        historyView.onViewCreated(view);


    }

    @Override
    public void onEvent(int event, Bundle args) {
        switch (event){
            case EVENT_SHOW_VIEW:
                historyView.showView();
                historyView.refreshAdapter();
                break;
            case EVENT_CLEAR_INPUT:
                historyView.showView();
                // Called while text is being typed; the adapter is switched with showSearchResults
                // before any hints arrive.
                historyView.clearAdapter();
                break;
            case EVENT_TEXT_CHANGED:
                if (args != null) {
                    fetchHints(args.getString(EXTRA_KEY_STRING));
                }
                break;
            case EVENT_SEARCH_GENERAL:
                historyView.hideView();
                // Reads the keyword from the holder rather than from args, since SEARCH_GENERAL is
                // posted with null args.
                addHistory(searchRepository.getKeyword());
                break;
        }
    }

    @Override
    public void refreshHistory() {

    }
}
