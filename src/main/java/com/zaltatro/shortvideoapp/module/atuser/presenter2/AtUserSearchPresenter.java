/*
 * Runs the search header of the friend picker. Typed text goes to callback.onKeywordChanged, and
 * suggestion words come back through showSuggestions into the hint list; a submit, from the
 * keyboard or a hot word, runs the keyword in an SVSearchResultFragment that is added on first
 * use. The hint list and the result container are shown one at a time, and selection changes and
 * the enabled flag are forwarded to the result fragment once it exists. allowTextChange stops text
 * written by the code from being reported as a new keyword.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.PagingLayoutManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHotAdapter;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchResultFragment;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContracts;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;

import java.lang.reflect.Field;
import java.util.List;

public class AtUserSearchPresenter implements View.OnClickListener, SearchHotAdapter.SearchHotListener, AtUserContracts.SearchListener {
    private View headerView;
    private View hintContainer;
    private View resultContainer;

    private View searchHintPanel;
    private View openSearchButton;

    private EditText searchInput;
    private FXInputEditText inputView;
    private RecyclerView recyclerView;
    private SearchHotAdapter suggestAdapter;

    private SVSearchResultFragment resultFragment;
    private Activity activity;
    private AtUserContracts.SearchCallback callback;
    private FollowListState model;
    /**
     * Turned off by fillKeyword while it writes text, so that text never reaches
     * callback.onKeywordChanged.
     */
    private boolean allowTextChange = true;

    public AtUserSearchPresenter(Activity activity, AtUserContracts.SearchCallback callback, FollowListState model) {
        this.activity = activity;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public void initView(View rootView) {
        headerView = rootView.findViewById(R.id.l4);
        hintContainer = rootView.findViewById(R.id.jw);
        resultContainer = rootView.findViewById(R.id.l3);
        initSuggestList(rootView);
        searchHintPanel = rootView.findViewById(R.id.ke);
        searchHintPanel.setVisibility(View.GONE);

        openSearchButton = rootView.findViewById(R.id.kd);
        openSearchButton.setOnClickListener(this);
        View backButton = rootView.findViewById(R.id.pb);
        backButton.setOnClickListener(this);
        inputView = (FXInputEditText) rootView.findViewById(R.id.a2p);
        searchInput = inputView.getEditText();
        searchInput.setHint("搜索昵称或id");
        searchInput.setCursorVisible(true);
        inputView.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        inputView.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String value) {
                // Clearing the text, from the clear icon or the back button, switches from the
                // hint list back to the results area; a non-empty value asks for suggestions
                // unless fillKeyword is writing it.
                if (TextUtils.isEmpty(value)) {
                    hideSearchHint();
                } else {
                    if (allowTextChange) {
                        callback.onKeywordChanged(value);
                    }
                }
            }
        });
        // Swap the cursor drawable through the hidden TextView field
        try {
            // Reflection on a private field; if the field is missing or not accessible, the
            // exception is only printed and the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchInput, R.drawable.je);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Passes on IME search or send, or on an Enter key event; anything else is left to the
                // default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_SEND
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                // event is null when the IME sends its action without a key event; only key
                // events are filtered to the down action.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                submitSearch();
                return true;
            }
        });
    }

    private void initSuggestList(View rootView) {
        hintContainer = rootView.findViewById(R.id.jw);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.asu);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change in the hint list, the start of a drag included, hides
                // the keyboard.
                DeviceUtils.hideSoftInput(activity);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setHasFixedSize(true);
        PagingLayoutManager layoutManager = new PagingLayoutManager(activity);
        layoutManager.setDebugName("SearchHintView");
        recyclerView.setLayoutManager(layoutManager);
        suggestAdapter = new SearchHotAdapter(activity, this);
        recyclerView.setAdapter(suggestAdapter);
        suggestAdapter.showSearchResults();
    }

    public void showSearchResult() {
        headerView.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.VISIBLE);
        hintContainer.setVisibility(View.GONE);
        // The result fragment is created and added to the result container only on the first call;
        // later calls just show it again.
        if (resultFragment == null) {
            resultFragment = SVSearchResultFragment.newInstance(4);
            resultFragment.setShowFooter(false);
            resultFragment.setListType(model.getTotal());
            resultFragment.setMode(1);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(R.id.l3, resultFragment).commit();
        }
        // Focus and the keyboard are posted 200 ms later and skipped if the host reports it is
        // finishing by then.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback.isFinishing()) return;
                searchInput.requestFocus();
                DeviceUtils.showSoftInput(activity, searchInput);
            }
        }, 200);
    }

    public void hideHeader() {
        headerView.setVisibility(View.GONE);
    }

    /**
     * The hint list and the result container are toggled as a pair, so exactly one of them is
     * visible after either method.
     */
    public void showSearchHint() {
        hintContainer.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    public void hideSearchHint() {
        hintContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    public void submitSearch() {
        // The text is trimmed, so input made only of spaces counts as empty and gets the toast
        // with no search.
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils2.showToast(activity, R.string.op);
            return;
        }
        DeviceUtils.hideSoftInput(activity);
        hideSearchHint();
        // resultFragment comes from showSearchResult, so a search needs the panel to have been
        // opened. The chosen users are passed in before the old keyword is cleared and the new one
        // searched, so the results show who is already picked.
        resultFragment.setSelectedUsers(model.getFocusUsers());
        resultFragment.clearKeyword();
        resultFragment.search(keyword);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back: the result fragment is reset and the input cleared, which through the text
        // listener also brings the results area back; then the keyboard is hidden and the closed
        // layout with the open button is restored.
        if (id == R.id.pb) {
            if (resultFragment != null) {
                resultFragment.clearKeyword();
                resultFragment.refreshPage();
            }
            searchInput.setText("");
            DeviceUtils.hideSoftInput(activity);
            openSearchButton.setVisibility(View.VISIBLE);
            searchHintPanel.setVisibility(View.GONE);
            hideHeader();
        } else if (id == R.id.kd) {
            showSearchResult();
            openSearchButton.setVisibility(View.GONE);
            searchHintPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // Until the result fragment exists there is nothing to update; the same holds for the
        // select and deselect forwards below.
        if (resultFragment != null) {
            resultFragment.refreshUsers(enabled);
        }
    }

    @Override
    public void onFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        if (resultFragment != null) {
            resultFragment.selectUser(user);
        }
    }

    @Override
    public void onFollowRemoved(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        if (resultFragment != null) {
            resultFragment.deselectUser(user);
        }
    }

    public void fillKeyword(String keyword) {
        if (callback == null || callback.isFinishing()) {
            return;
        }
        // The flag brackets setText, so the filled keyword does not start a new suggestion
        // request.
        allowTextChange = false;
        searchInput.setText(keyword);
        allowTextChange = true;
        // A non-empty keyword puts the cursor at its end and hides the keyboard; an empty one only
        // clears the box.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setSelection(searchInput.getText().length());
            DeviceUtils.hideSoftInput(activity);
        }
    }

    @Override
    public void showSuggestions(String keyword, List<String> suggestions) {
        // New suggestions switch the view from the results to the hint list before the words are
        // shown.
        showSearchHint();
        suggestAdapter.showHotWords(keyword, suggestions);
    }

    @Override
    public void onHotWordClick(String keyword) {
        // Fill first, because submitSearch reads the keyword back from the input box.
        fillKeyword(keyword);
        submitSearch();
    }

    @Override
    public void onHistoryTagClick(String tag) {

    }

    @Override
    public void onTopicClick(TopicEntity topicEntity) {

    }

    @Override
    public void onTagClick(String tag) {

    }

    @Override
    public void onMoreClick() {

    }
}
