/*
 * Runs keyword searches and suggestion lookups for a view implementing SearchContract.View2, and
 * keeps the recent-search list. search sends a paged request and reports back through setLoading,
 * showResults and numbered states, dropping responses for a keyword that is no longer current.
 * fetchHints shows suggestions only while no search is loading. The history list shares its
 * SharedPreferences entry with SearchHistoryPresenter and is pushed to the view after each change.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.search.request.SearchRequest;
import com.zaltatro.fanxing.shortvideo.search.request.SearchSuggestRequest;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultPresenter extends BaseCommonPresenter<SearchContract.View2> implements SearchContract.Presenter {
    public static int TYPE_NONE;
    public static int PAGE_FIRST = 1;
    public static int PAGE_MORE = 2;

    /**
     * Holds the keyword of the latest search; callbacks compare against it to spot stale
     * responses, and it is set to null so the next search counts as new.
     */
    private String keyword;
    private boolean loading;
    /**
     * Paging cursor taken from the last successful response; -1 is sent for page 1 instead.
     */
    private int nextAttach = -1;
    private int pageType;
    private List<String> history;

    private static String HISTORY_PREFS = "sv_search_history";
    private static String HISTORY_KEY = "history";

    public SearchResultPresenter(SearchContract.View2 view) {
        super(view);
    }

    @Override
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public void search(final String keyword, final int page, final int type) {
        // The comparison is made before the field is overwritten, so the loading check below can
        // tell a repeat from a new keyword.
        boolean sameKeyword = TextUtils.equals(keyword, this.keyword);
        this.keyword = keyword;
        if (!AppManager.isNetworkAvailable()) {
            getView().showState(2);
            // Clearing the keyword makes a retry with the same word count as a new search.
            this.keyword = null;
            return;
        }

        // Only one search per keyword runs at a time; a call for the same keyword made during
        // loading is dropped, while a new keyword starts its own search.
        if (loading && sameKeyword) {
            return;
        }
        getView().setLoading(true);
        loading = true;

        // Example: page 1 always sends -1, and page 2 sends the attach value stored from the page
        // 1 response.
        int nextAttach = page == 1 ? -1 : this.nextAttach;
        new SearchRequest(getView().getActivity()).search(keyword, page,nextAttach, new HttpProtocol.TypedObjectCallback<AudioListEntity>() {

            // Compares the keyword captured for this request with the current field, so a reply
            // for "cat" is ignored once a search for "dog" has started.
            private boolean isSameKeyword() {
                return keyword.equals(SearchResultPresenter.this.keyword);
            }

            @Override
            public void onNetworkError() {
                // A network error only shows a toast and stops loading; the shown state is not
                // changed.
                loading = false;
                ToastUtils2.showMessageRes(AppManager.getApplication(), R.string.t2);
                if (getView() != null && !getView().isFinishing()) {
                    getView().setLoading(false);
                }

            }

            @Override
            public void onObjectSuccess(AudioListEntity audioListEntity) {
                loading = false;
                if (getView() != null && !getView().isFinishing()) {
                    getView().setLoading(false);
                    // History is saved before the staleness check, so a superseded keyword is
                    // still recorded.
                    saveHistory(keyword);
                    if (!isSameKeyword()) {
                        return;
                    }
                    if (audioListEntity != null) {
                        // Only a reply for the current keyword moves the paging cursor.
                        SearchResultPresenter.this.nextAttach = audioListEntity.attach;
                    }

                    // Filtering runs only when pageType is 1 and removes every non-null entry
                    // whose isSingHigh is false; null entries stay.
                    if (audioListEntity != null && audioListEntity.list != null && pageType == 1) {
                        // keep only the sing-high entries
                        Iterator<AudioEntity> iterator = audioListEntity.list.iterator();
                        while (iterator.hasNext()) {
                            AudioEntity entity = iterator.next();
                            if (entity != null && !entity.isSingHigh()) {
                                iterator.remove();
                            }
                        }
                        // A list emptied by filtering reports no next page.
                        if (audioListEntity.list.isEmpty()) {
                            audioListEntity.hasNext = false;
                        }
                    }
                    // An empty first page shows state 3, while an empty later page still goes
                    // through showResults with state 1.
                    if ((audioListEntity == null || audioListEntity.list == null || audioListEntity.list.isEmpty()) && page == 1) {
                        getView().showState(3);
                        return;
                    }

                    SearchResult result = new SearchResult();
                    result.audioListEntity = audioListEntity;
                    getView().showResults(keyword, result, type);
                    getView().showState(1);
                }
            }

            @Override
            public void onFail(Integer errCode, String msg) {
                loading = false;
                if (getView() != null && !getView().isFinishing()) {
                    getView().setLoading(false);
                    saveHistory(keyword);
                    if (!isSameKeyword()) {
                        return;
                    }
                    // A failure for the current keyword shows state 3 whatever the page.
                    getView().showState(3);
                }
            }
        });

    }

    @Override
    public void fetchHints(final String keyword) {
        // Suggestions are skipped while a search is loading, and this is checked again on reply
        // because a search may have started in the meantime.
        if (loading) {
            return;
        }
        new SearchSuggestRequest(getView().getActivity()).search(keyword, 10, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onObjectSuccess(JSONObject object) {
                if (getView() == null || getView().isFinishing()) {
                    return;
                }

                if (loading) {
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
                getView().showState(0);
                getView().showHints(keyword, hints);
                // Clearing the keyword afterwards means the next search call is never treated as a
                // repeat of the earlier one.
                SearchResultPresenter.this.keyword = null;
            }

            @Override
            public void onFail(Integer errCode, String msg) {

            }
        });
    }

    @Override
    public List<String> getHistory() {
        // The list is stored as a JSON array string. An absent value gives an empty list, and a
        // parse error keeps the entries read before it.
        String historyString = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).getString(HISTORY_KEY, null);
        List<String> list = new ArrayList<>();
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

    /**
     * Only works after getHistory; keys over 20 characters are not stored. Ordering and the
     * ten-entry cap match SearchHistoryPresenter.
     */
    private void saveHistory(String key) {
        if (history == null) {
            return;
        }
        if (key.length() > 20) {
            return;
        }
        // Worked example of the cap: ten stored entries plus a new keyword make eleven, and the
        // last entry, at index 10, is dropped.
        history.remove(key);
        history.add(0, key);

        if (history.size() == 11) {
            history.remove(10);
        }

        SharedPreferences.Editor editor = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit();
        JSONArray json = new JSONArray();
        for (String string : history) {
            json.put(string);
        }
        editor.putString(HISTORY_KEY, json.toString());
        editor.apply();
        if (getView() != null) {
            getView().showHistory(history);
        }
    }

    @Override
    public void clearHistory() {
        // If the list was never loaded or there is no view, nothing is cleared, not even the
        // stored value.
        if (history == null || getView() == null) {
            return;
        }
        history.clear();
        SharedPreferences.Editor editor = getView().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit();
        editor.remove(HISTORY_KEY);
        editor.apply();
        if (getView() != null) {
            getView().showHistory(history);
        }
    }
}
