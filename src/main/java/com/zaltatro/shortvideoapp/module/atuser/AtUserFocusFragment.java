/*
 * Shows the signed-in user's follows as grouped catalog data, with the adapter created in mode 1.
 * A scroll listener reports the first letter of the topmost visible entry to an optional
 * LetterScrollChangeListener, and every successful load passes its list to that listener. Only the
 * first page is applied to the adapter. Error handling and the empty-state logic match the fans
 * list.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;
import com.zaltatro.shortvideoapp.module.atuser.presenter.AtUserFocusPresenter;

import java.util.List;

public class AtUserFocusFragment extends AtUserContentFragment implements AtUserListContract.View<UserCatalogGroupEntity> {

    /**
     * onLetterChanged fires when the topmost entry's first letter differs from the last one seen;
     * onListUpdated receives every successfully loaded list.
     */
    public interface LetterScrollChangeListener {
        void onLetterChanged(String curLetter);
        void onListUpdated(List<UserCatalogGroupEntity> list);
    }

    private LetterScrollChangeListener letterListener;

    public static AtUserFocusFragment newInstance(int offset, int maxNum,
                                                  List<SVMineFansFollowListEntity.SVMineFansFollowEntity> l) {
        Bundle b = createArgs(offset, maxNum, l);
        AtUserFocusFragment f = new AtUserFocusFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setPresenter(new AtUserFocusPresenter(this, LoginManager.getUserId()));
        super.onCreate(savedInstanceState);
    }

    @Override
    public CharSequence getTitle() {
        return "\u5173\u6ce8";
    }

    /**
     * Starts empty, so the first non-empty letter seen while scrolling always counts as a change.
     */
    private String currentLetter = "";

    @Override
    public com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter createAdapter() {
        // Added on every createAdapter call, which happens once per onCreateView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Report the first letter of the topmost visible entry whenever it changes.
                if (adapter != null && !adapter.isEmpty() && layoutManager != null
                        && adapter.getItemCount() > 0) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity entity =
                            adapter.getItem(layoutManager.findFirstVisibleItemPosition());
                    if (entity == null || TextUtils.isEmpty(entity.letter)) return;
                    // Only the first character is compared; for example, a letter of "Ab" gives
                    // "A", and scrolling within the A entries fires no further callbacks.
                    String s = entity.letter.substring(0, 1);
                    if(!TextUtils.isEmpty(s)) {
                        if(!s.equals(currentLetter) && letterListener != null)
                            letterListener.onLetterChanged(s);
                        // Updated even when no listener is set, so a listener attached later hears
                        // only the next change.
                        currentLetter = s;
                    }
                }
            }
        });

        // The same Callback cast applies: the host activity must implement
        // AtUserListAdapter.Callback.
        adapter = new com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter(1, maxNum,
                (com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter.Callback) hostActivity);
        adapter.setTopOffset(offset);
        return adapter;
    }

    @Override
    public void addItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item) {
        adapter.addItem(item);
    }

    @Override
    public void removeItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item) {
        adapter.removeItem(item);
    }

    @Override
    protected String getEmptyText() {
        return "\u8fd8\u6ca1\u6709\u5173\u6ce8\u7684\u4eba\u54e6";
    }

    @Override
    public void setPresenter(AtUserListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActivityFinished() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onLoadError(boolean firstLoad, int errorCode, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) errorMessage = "\u52a0\u8f7d\u5931\u8d25";
        if (firstLoad) showErrorMessage(errorMessage);
        else ToastUtils.show(hostActivity, errorMessage);
    }

    @Override
    public void onLoadSuccess(boolean firstLoad, List<UserCatalogGroupEntity> list) {
        if (adapter != null) {
            // Later pages are not applied to the adapter, but they still reach the letter listener
            // and the empty check below.
            if (firstLoad) adapter.setGroupData(list);
        }
        // The listener receives the list even when the adapter is null or the list is empty.
        if(letterListener != null) letterListener.onListUpdated(list);
        if (adapter == null || adapter.isEmpty()) showEmpty();
        else hideStatus();

        onDataLoaded(firstLoad);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) showLoading();
        else hideLoading();
    }

    @Override
    public boolean isListEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void onRetryRequired() {
        showNetworkError();
    }

    /**
     * Replaces any earlier listener; passing null stops both callbacks.
     */
    public void setLetterScrollListener(LetterScrollChangeListener mLetterScrollChangeListener) {
        letterListener = mLetterScrollChangeListener;
    }
}
