/*
 * Screen for searching audio by keyword. Typing fetches hints through the presenter, and a paged
 * search runs on the keyboard search key, a SearchEvent, or a scroll to the end of the list. The
 * presenter calls back showState, showHints, showResults, showHistory and setLoading to pick one
 * of four panes (initial, history, results, none), fill the suggestion adapter and fill the audio
 * list. keyword and page are shared state: a new keyword resets page to 1, and each result with
 * hasNext advances page. A RecordMaterialDownloadManager built from the intent extras is shared
 * with the audio adapter and follows resume, pause and destroy.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.base.widget.ItemSpaceDecoration;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchSuggestAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.search.event.SearchClearEvent;
import com.zaltatro.fanxing.shortvideo.search.event.SearchEvent;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.lang.reflect.Field;
import java.util.List;

public class SVSearchActivity extends BaseUIActivity implements SearchContract.View2 {
    private SearchSuggestAdapter adapter;
    /**
     * Page type from the audio_filter extra, 0 when absent, handed to the presenter's setPageType.
     */
    private int audioFilter;
    /**
     * From the audio_mode extra, 0 when absent; both the download manager and the audio adapter
     * are built with it.
     */
    private int audioMode;
    private Dialog loadingDialog;
    /**
     * Copied from the last result's hasNext; the list's scroll listener asks for another page only
     * while it is true.
     */
    private boolean hasMore;
    private RecordMaterialDownloadManager downloadManager;
    /**
     * Swipe menu width in pixels from a dimension resource; it is also the padding added while a
     * row is swiped open.
     */
    private int rightViewWidth;
    private SearchContract.Presenter presenter;
    private EditText searchEditText;
    private View initialView;
    private View historyView;
    private View resultView;
    private View noResultView;
    /**
     * Cleared while onEventMainThread sets the text itself, so that setText does not start a hint
     * fetch.
     */
    private boolean textChangeEnabled = true;
    /**
     * Keyword of the results on screen; starting empty means the first result with a non-empty
     * keyword replaces the list instead of appending.
     */
    private String keyword = "";
    /**
     * Next page to request, counted from 1. It resets to 1 on a new keyword, a clear or a keyboard
     * search, and showResults increments it when more results exist.
     */
    private int page = 1;
    private SwipeListView listView;
    private AudioAdapter songAdapter;

    public Activity getViewActivity() {
        return super.getActivity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.oh);
        hideSystemUi();
        DeviceUtils.adjustTitleBarForStatusBar(findView(R.id.a2o), this);
        this.rightViewWidth = (int) getResources().getDimension(R.dimen.jo);
        this.audioMode = getIntent().getIntExtra("audio_mode", 0);
        // A missing cur_record_duration extra gives -1, which is passed unchanged to the download
        // manager as the video duration.
        int recordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        this.downloadManager = new RecordMaterialDownloadManager(this.audioMode);
        this.downloadManager.setVideoDuration(recordDuration);
        this.audioFilter = getIntent().getIntExtra("audio_filter", 0);
        // The presenter must exist before initViews, which reads its history. It is also added to
        // the frame manager as a listener.
        this.presenter = new SearchResultPresenter(this);
        this.presenter.setPageType(this.audioFilter);
        getFrameManager().addListener(this.presenter);
        initViews();
    }

    private void hideSystemUi() {
        final int flags;
        // Picks one flag value for API 19 and up and another for older versions; it is captured as
        // final so the listener reapplies exactly the value chosen here.
        if (Build.VERSION.SDK_INT >= 19) {
            flags = 5894;
        } else {
            flags = 1799;
        }
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
        // Reapply the flags whenever the system bars come back
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(flags);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls playCurrentAudio on return to the front; onPause calls restoreCurrentAudio on the
        // same manager, so the two bracket the visible period.
        RecordMaterialDownloadManager recordMaterialDownloadManager = this.downloadManager;
        if (recordMaterialDownloadManager != null) {
            recordMaterialDownloadManager.playCurrentAudio();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordMaterialDownloadManager recordMaterialDownloadManager = this.downloadManager;
        if (recordMaterialDownloadManager != null) {
            recordMaterialDownloadManager.restoreCurrentAudio();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED; the only path that returns RESULT_OK is onActivityResult for
        // request 1001.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        this.initialView = findViewById(R.id.ast);
        this.historyView = findViewById(R.id.a2r);
        this.resultView = findView(R.id.we);
        // The results and no-result panes start hidden; showState later makes exactly one of the
        // four panes visible.
        this.resultView.setVisibility(View.GONE);
        this.noResultView = findView(R.id.asw);
        this.noResultView.setVisibility(View.GONE);
        FXInputEditText inputEditText = (FXInputEditText) findView(R.id.a2p);
        inputEditText.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the box returns to the initial pane and page 1 and resets the
                // suggestions; the audio list is left as it is.
                SVSearchActivity.this.searchEditText.setText("");
                SVSearchActivity.this.showState(0);
                SVSearchActivity.this.page = 1;
                if (SVSearchActivity.this.adapter != null) {
                    SVSearchActivity.this.adapter.reset();
                }
            }
        });
        inputEditText.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Empty text shows the initial pane and resets the suggestions instead of fetching
                // hints.
                if (TextUtils.isEmpty(text)) {
                    SVSearchActivity.this.showState(0);
                    if (SVSearchActivity.this.adapter != null) {
                        SVSearchActivity.this.adapter.reset();
                        return;
                    }
                    return;
                }
                // Skipped while onEventMainThread writes the text, so a chosen hint does not ask
                // for fresh hints.
                if (SVSearchActivity.this.textChangeEnabled) {
                    SVSearchActivity.this.presenter.fetchHints(text);
                }
            }
        });
        this.searchEditText = inputEditText.getEditText();
        this.searchEditText.setCursorVisible(true);
        // Set a custom cursor drawable through the hidden TextView field
        try {
            // Any failure here, for example the field being absent, is only printed, and the
            // default cursor stays.
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            declaredField.set(this.searchEditText, R.drawable.je);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.searchEditText.setImeOptions(3);
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Handles the search action (IME option 3, sent without a key event) or Enter, and
                // only on key down, so one press starts one search.
                if ((actionId != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66)) || (keyEvent != null && keyEvent.getAction() != 0)) {
                    return false;
                }
                // A keyboard search always starts fresh: the list is cleared and page set to 1
                // before doSearch reads the text, so a repeated keyword loads page 1 into an empty
                // list.
                if (SVSearchActivity.this.songAdapter != null) {
                    SVSearchActivity.this.songAdapter.clear();
                }
                SVSearchActivity.this.page = 1;
                SVSearchActivity.this.doSearch();
                return true;
            }
        });
        // Focus and the soft keyboard are requested 100 ms later, and skipped if the activity is
        // finishing by then.
        this.searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SVSearchActivity.this.isFinishing()) {
                    return;
                }
                SVSearchActivity.this.searchEditText.requestFocus();
                DeviceUtils.showSoftInput(SVSearchActivity.this.getActivity(), SVSearchActivity.this.searchEditText);
            }
        }, 100L);
        // The title bar back button finishes with RESULT_CANCELED, the same result as the system
        // back key.
        bindClick(R.id.pb, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SVSearchActivity.this.setResult(RESULT_CANCELED);
                SVSearchActivity.this.finish();
            }
        });
        initResultList();
        setLoading(false);
    }

    private void initResultList() {
        // Reads the stored history through the presenter, which onCreate must have created
        // already.
        List<String> history = this.presenter.getHistory();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.asu);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Any scroll state change in the suggestion list hides the keyboard.
                DeviceUtils.hideSoftInput(SVSearchActivity.this);
                super.onScrollStateChanged(view, newState);
            }
        });
        this.adapter = new SearchSuggestAdapter();
        this.adapter.setHistory(history);
        HorizontalLayoutManager horizontalLayoutManager = new HorizontalLayoutManager(this);
        horizontalLayoutManager.setTag("SVSearchActivity");
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(this, 1));
        this.listView = (SwipeListView) findViewById(R.id.asv);
        this.listView.setRightViewWidth(this.rightViewWidth);
        // The audio adapter shares the activity's download manager and gets the swipe list before
        // it is set as that list's adapter.
        this.songAdapter = new AudioAdapter(getActivity(), this.audioMode, this.downloadManager);
        this.songAdapter.setViewMode(2);
        this.songAdapter.setListView(this.listView);
        this.listView.setAdapter(this.songAdapter);
        this.listView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpen(View view, int position) {
                if (view == null || position < 0) {
                    return;
                }
                View content = view.findViewById(R.id.anz);
                // Widen right padding by the swipe menu width while open; onSwipeClose subtracts
                // the same amount, so open and close must pair or padding drifts.
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight() + SVSearchActivity.this.rightViewWidth, content.getPaddingBottom());
            }

            @Override
            public void onSwipeClose(View view) {
                if (view == null) {
                    return;
                }
                View content = view.findViewById(R.id.anz);
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight() - SVSearchActivity.this.rightViewWidth, content.getPaddingBottom());
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads more only when hasMore is set and the last row is visible. For example,
                // with 20 rows, a last visible position of 19 calls doSearch, which keeps the page
                // that showResults advanced as long as the box text still equals keyword; edited
                // text restarts at page 1.
                if (!SVSearchActivity.this.hasMore || SVSearchActivity.this.listView.getLastVisiblePosition() != SVSearchActivity.this.songAdapter.getCount() - 1) {
                    return;
                }
                SVSearchActivity.this.doSearch();
            }
        });
    }

    @Override
    protected void onSlideScrolled(int position, float offset, int offsetPixels) {
        super.onSlideScrolled(position, offset, offsetPixels);
        // Hides the keyboard only while the magnitude of the slide offset lies strictly between
        // 0.5 and 0.6, for example 0.55, so it runs in a narrow band mid-gesture rather than at
        // every offset.
        float abs = Math.abs(offset);
        if (abs > 0.5f && abs < 0.6f) {
            DeviceUtils.hideSoftInput(getActivity());
        }
    }

    @Override
    public void showState(int state) {
        // Every call first hides the loading dialog and releases the AudioPlayer singleton,
        // whichever pane follows.
        setLoading(false);
        AudioPlayer.getInstance().release();
        // States are 0 initial, 1 history, 2 results and 3 no result; each shows its own pane and
        // hides the other three. Any other value changes no visibility.
        if (state != 0) {
            if (state != 1) {
                if (state != 2) {
                    if (state == 3) {
                        this.initialView.setVisibility(View.GONE);
                        this.historyView.setVisibility(View.GONE);
                        this.resultView.setVisibility(View.GONE);
                        this.noResultView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                this.initialView.setVisibility(View.GONE);
                this.historyView.setVisibility(View.GONE);
                this.resultView.setVisibility(View.VISIBLE);
                this.noResultView.setVisibility(View.GONE);
                return;
            }
            this.initialView.setVisibility(View.GONE);
            this.historyView.setVisibility(View.VISIBLE);
            this.resultView.setVisibility(View.GONE);
            this.noResultView.setVisibility(View.GONE);
            return;
        }
        this.initialView.setVisibility(View.VISIBLE);
        this.historyView.setVisibility(View.GONE);
        this.resultView.setVisibility(View.GONE);
        this.noResultView.setVisibility(View.GONE);
    }

    @Override
    public void showHints(String text, List<String> suggestions) {
        SearchSuggestAdapter searchSuggestAdapter = this.adapter;
        if (searchSuggestAdapter != null) {
            searchSuggestAdapter.showSuggestions(text, suggestions);
        }
    }

    @Override
    public void setLoading(boolean show) {
        // The first show creates the dialog through DialogUtils and later shows reuse it; a hide
        // before any show does nothing.
        if (show) {
            Dialog dialog = this.loadingDialog;
            if (dialog == null) {
                this.loadingDialog = DialogUtils.showDefaultDialog(this);
                return;
            } else {
                dialog.show();
                return;
            }
        }
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showResults(String searchKeyword, SearchResult searchResult, int type) {
        // Drops results that arrive before initResultList has built the list adapter.
        if (this.songAdapter == null) {
            return;
        }
        // hasNext drives paging: true advances page for the next request, and false on any page
        // past the first shows a toast. page changes before the keyword check below.
        this.hasMore = searchResult.audioListEntity.hasNext;
        if (this.hasMore) {
            this.page++;
        } else if (this.page != 1) {
            ToastUtils2.showMessage(this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86", 0);
        }
        // An empty or unchanged keyword appends rows; a new keyword replaces the list and becomes
        // keyword. For example, with keyword "a", a page 2 result for "a" appends, while a result
        // for "b" sets the list and makes keyword "b".
        if (TextUtils.isEmpty(searchKeyword) || searchKeyword.equals(this.keyword)) {
            this.songAdapter.appendSearchData(searchKeyword, searchResult.audioListEntity.list);
            return;
        }
        this.keyword = searchKeyword;
        this.songAdapter.setSearchData(searchKeyword, searchResult.audioListEntity.list);
    }

    @Override
    public void showHistory(List<String> history) {
        SearchSuggestAdapter searchSuggestAdapter = this.adapter;
        if (searchSuggestAdapter != null) {
            searchSuggestAdapter.setHistory(history);
        }
    }

    private void doSearch() {
        // Works on the trimmed text; empty input only shows a toast. Text that differs from
        // keyword restarts at page 1, otherwise page stays as the caller or the last showResults
        // left it.
        String text = this.searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            this.toast = ToastUtils2.showMessageRes(this, R.string.op);
            return;
        }
        if (!text.equals(this.keyword)) {
            this.page = 1;
        }
        DeviceUtils.hideSoftInput(getActivity());
        // Passes PAGE_MORE as the type, while event-driven searches pass the event's own type.
        this.presenter.search(text, this.page, SearchResultPresenter.PAGE_MORE);
    }

    public void onEventMainThread(SearchEvent searchEvent) {
        // Ignored while finishing or paused, so an event that arrives while paused is dropped, not
        // queued.
        if (getActivity() != null && !getActivity().isFinishing() && !this.paused) {
            String text = searchEvent.keyword;
            // Muting around setText pairs with the check in onTextChanged.
            this.textChangeEnabled = false;
            this.searchEditText.setText(text);
            this.textChangeEnabled = true;
            if (!TextUtils.isEmpty(text)) {
                this.searchEditText.setSelection(this.searchEditText.getText().length());
                DeviceUtils.hideSoftInput(getActivity());
                if (!text.equals(this.keyword)) {
                    this.page = 1;
                }
                // Only the TYPE_NONE and PAGE_FIRST event types start a search, each passed on
                // unchanged; any other type only fills the box.
                if (searchEvent.type == SearchResultPresenter.TYPE_NONE) {
                    this.presenter.search(text, this.page, SearchResultPresenter.TYPE_NONE);
                    return;
                } else if (searchEvent.type == SearchResultPresenter.PAGE_FIRST) {
                    this.presenter.search(text, this.page, SearchResultPresenter.PAGE_FIRST);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
    }

    public void onEventMainThread(SearchClearEvent searchClearEvent) {
        // Clears the stored history through the presenter and passes null to the adapter; unlike
        // SearchEvent, this also runs while paused.
        if (getActivity() != null && !getActivity().isFinishing()) {
            this.presenter.clearHistory();
            SearchSuggestAdapter searchSuggestAdapter = this.adapter;
            if (searchSuggestAdapter != null) {
                searchSuggestAdapter.setHistory(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and the download manager is released after it.
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        RecordMaterialDownloadManager recordMaterialDownloadManager = this.downloadManager;
        if (recordMaterialDownloadManager != null) {
            recordMaterialDownloadManager.release();
        }
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Volume key codes 24 and 25 are consumed and move stream 3 one step up or down with flag
        // 1; every other key goes to the base class.
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        if (keyCode != 24) {
            if (keyCode != 25) {
                return super.onKeyEvent(keyCode, keyEvent);
            }
            FxLogger.log("SVSearchActivity", "KEYCODE_VOLUME_DOWN");
            audioManager.adjustStreamVolume(3, -1, 1);
            return true;
        }
        audioManager.adjustStreamVolume(3, 1, 1);
        FxLogger.log("SVSearchActivity", "KEYCODE_VOLUME_UP");
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only request 1001 with RESULT_OK: its data becomes this screen's result,
        // transitions are set to 0, 0, and the screen finishes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
