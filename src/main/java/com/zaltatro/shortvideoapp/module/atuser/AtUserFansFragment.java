/*
 * Shows the signed-in user's fans as a flat list: the presenter is built from the current user id,
 * and a section decoration is built from that presenter. The adapter is created with mode 0.
 * Successful loads replace the data on the first page and append it on later pages, and then
 * choose between the empty view and the content. A failure on the first page shows the error view
 * with retry; a failure on a later page only shows a toast.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.presenter.AtUserFansPresenter;

import java.util.List;

public class AtUserFansFragment extends AtUserContentFragment implements AtUserListContract.View<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    private com.zaltatro.shortvideoapp.widget.SectionDecoration sectionDecoration;

    public static AtUserFansFragment newInstance(int offset, int maxNum,
                                                 List<SVMineFansFollowListEntity.SVMineFansFollowEntity> l) {
        Bundle b = createArgs(offset, maxNum, l);
        AtUserFansFragment f = new AtUserFansFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter has to be set first because the section decoration is built from the
        // presenter field on the next line.
        this.setPresenter(new AtUserFansPresenter(this, LoginManager.getUserId()));
        sectionDecoration = new com.zaltatro.shortvideoapp.widget.SectionDecoration<>(getActivity(), presenter);

        super.onCreate(savedInstanceState);
    }


    @Override
    public CharSequence getTitle() {
        return "\u7c89\u4e1d";
    }

    @Override
    public com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter createAdapter() {
        // Assigns the adapter field as well as returning it; the host activity must implement
        // AtUserListAdapter.Callback, or the cast throws ClassCastException.
        adapter = new com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter
                (0, maxNum, (com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserListAdapter.Callback) hostActivity);
        // Needed because applyOffset ran earlier in onCreateView, while the adapter was still
        // null.
        adapter.setTopOffset(offset);

        recyclerView.a(sectionDecoration);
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
        return "\u8fd8\u6ca1\u6709\u7c89\u4e1d\u54e6";
    }

    @Override
    public void setPresenter(AtUserListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadError(boolean firstLoad, int errorCode, String errorMessage) {
        // A null or empty message is replaced with a fixed fallback text.
        if (TextUtils.isEmpty(errorMessage)) errorMessage = "\u52a0\u8f7d\u5931\u8d25";
        // On a later page the list already shows data, so a toast is used and the content stays
        // visible.
        if (firstLoad) showErrorMessage(errorMessage);
        else ToastUtils.show(hostActivity, errorMessage);
    }

    @Override
    public boolean isActivityFinished() {
        // A detached fragment counts as finished.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onLoadSuccess(boolean firstLoad, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        if (adapter != null) {
            // For example, a first load of 20 entries replaces the list, and a second page of 20
            // makes 40. An empty later page leaves a non-empty list, so the content stays visible.
            if (firstLoad) adapter.setData(list);
            else adapter.appendData(list);
        }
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
}
