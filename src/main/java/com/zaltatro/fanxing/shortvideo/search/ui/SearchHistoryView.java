/*
 * Binds the history and hint list to the page and forwards user taps to a SearchHistoryContract.
 * When the view is created it fills the adapter from callback.loadHistory. After that the
 * presenter drives it with showHistory, showHints and the show, hide, refresh and clear calls.
 * History, hot-word and tag taps become submitQuery calls, a topic tap opens that topic, and the
 * more button asks for confirmation before clearing history.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHotAdapter;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchHistoryContract;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchPageListener;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.List;

public class SearchHistoryView implements SearchHotAdapter.SearchHotListener, SearchPageListener {
    private SearchHistoryContract callback;
    private RecyclerView recyclerView;
    private SearchHotAdapter historyAdapter;
    private View emptyView;
    private Activity activity;

    public SearchHistoryView(Activity activity, SearchHistoryContract callback){
        this.callback = callback;
        this.activity = activity;

    }

    @Override
    public void onViewCreated(View view){
        emptyView = view.findViewById(R.id.jw);
        recyclerView = (RecyclerView)view.findViewById(R.id.asu);
        // Any scroll state change hides the soft keyboard, so dragging the list dismisses it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                DeviceUtils.hideSoftInput(activity);
                super.onScrollStateChanged(recyclerView,newState);
            }
        });
        recyclerView.setHasFixedSize(true);
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(activity);
        layoutManager.setName("SearchHintView");
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new SearchHotAdapter(activity,this);
        // Calling loadHistory here also fills the presenter's in-memory list, which its
        // clearHistory and addHistory work on.
        historyAdapter.setHistoryTags(callback.loadHistory());
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.reset();
        callback.refreshHistory();

    }

    public void showHints(String key, List<String> hints){
        historyAdapter.showHotWords(key,hints);

    }

    public void showHistory( List<String> history){
        historyAdapter.setHistoryTags(history);

    }

    /**
     * Only emptyView's visibility changes here; the recycler view is left as it is.
     */
    public void hideView(){
        emptyView.setVisibility(View.GONE);
    }

    public void showView(){
        emptyView.setVisibility(View.VISIBLE);
        // A host that is an AbsSlideFragmentActivity gets sliding enabled again whenever the panel
        // is shown.
        if (activity instanceof AbsSlideFragmentActivity){
            ((AbsSlideFragmentActivity)activity).setSlidingEnabled(true);
        }
    }

    public void refreshAdapter(){
        historyAdapter.reset();

    }

    public void clearAdapter(){
        // Called on EVENT_CLEAR_INPUT; the reset in refreshAdapter is what EVENT_SHOW_VIEW uses
        // afterwards.
        historyAdapter.showSearchResults();
    }

    @Override
    public void onHistoryTagClick(String historyTag) {
        EventLogger.onEvent("dk_search_history_click");
        // History, hot-word and tag taps all go through submitQuery, which fills the input box and
        // starts the search. Only the history and tag taps are logged.
        callback.submitQuery(historyTag);

    }

    @Override
    public void onHotWordClick(String hotword) {
        callback.submitQuery(hotword);
    }

    @Override
    public void onTopicClick(TopicEntity topic) {
        // A null topic is ignored and nothing is logged.
        if (topic != null){
            EventLogger.onEvent("dk_search_hot_topic_click");
            PageNavigator.openTopic(activity, topic.getId());
        }

    }

    @Override
    public void onTagClick(String s) {
        EventLogger.onEvent("dk_search_hot_click");
        callback.submitQuery(s);
    }

    @Override
    public void onMoreClick() {
        // Clearing runs only from the positive button, and both buttons dismiss the dialog.
        DialogUtils.showTwoButtonDialog(activity, null, "确定要清空所有搜索历史吗",
                "确定", "取消",new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        callback.clearHistory();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

    }
}
