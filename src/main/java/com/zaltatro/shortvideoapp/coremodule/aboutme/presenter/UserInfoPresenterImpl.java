/*
 * Tracks which user a profile shows, from a user id and an entry type, and fetches that user's
 * info through ApiRequests.getUserInfo. The result is cached and pushed to the view. The
 * constructor registers itself with the view before reading its arguments. Whether the profile is
 * the logged-in user's own is recomputed from the entry type and session on each query.
 * updateArguments replaces the target and rewrites the argument bundle in place.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.login2.LoginResponseHandler;

public class UserInfoPresenterImpl implements UserInfoContract.UserInfoPresenter {

    private UserInfoContract.UserInfoView view;
    private long kugouId;
    private Bundle arguments;
    private int selfFlag;// 0:不是自己、1:自己
    private int showPageInType;
    /**
     * Set while a user-info request is in flight so loadUserInfo ignores repeat calls; both
     * callbacks reset it.
     */
    private boolean loading = false;
    private LoginUserInfo userInfo;
    public UserInfoPresenterImpl(UserInfoContract.UserInfoView view, Bundle arguments) {
        super();
        this.view = view;
        // receive runs before readArguments, so a view that queries the presenter here sees
        // kugouId 0 and showPageInType 1, and isSelf() returns true.
        view.receive(this);
        this.arguments = arguments;
        // These defaults remain when arguments is null, making the presenter report self.
        selfFlag = 1;
        showPageInType = 1;
        readArguments(arguments);
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            kugouId = arguments.getLong("KEY_KG_ID", -1);
            showPageInType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);

           updateSelfFlag();
        }
    }


    public void loadUserInfo() {
        if (loading) {
            return;
        }
        // An id of 0 or the -1 default sends no request and triggers no callback, so the view
        // hears nothing.
        if (kugouId > 0) {
            loading = true;
            ApiRequests.getUserInfo(kugouId, new LoginResponseHandler() {
                @Override
                public void onSuccess(BaseResponse<LoginUserInfo> response) {
                    // The LoginResponseHandler's own success handling runs only for entry type 1,
                    // which updateSelfFlag treats as the user's own profile; other entries only
                    // cache and notify.
                    if(showPageInType == 1){
                        super.onSuccess(response);
                    }
                    loading = false;
                    // The info is cached even when the view is null, so getUserInfo() can return
                    // it later.
                    userInfo = response.data;
                    if (view != null) {
                        view.onUserInfo(response.data);
                    }

                }

                @Override
                public void showError(int i, String s) {
                    super.showError(i, s);
                    loading = false;
                    if (view != null) {
                        view.onError(i, s);
                    }

                }
            });
        }
    }
    private void updateSelfFlag() {
        if (showPageInType == 1) {
            // Example: entry type 2 with kugouId 55 and logged-in id 55 gives 1; entry type 2 with
            // kugouId -1 gives 0.
            selfFlag = 1;
        } else if (kugouId > 0) {
            selfFlag = (kugouId == LoginSession.getUserId()) ? 1 : 0;
        } else {
            selfFlag = 0;
        }
    }


    @Override
    public boolean isValid() {
        // Always false.
        return false;
    }

    public void setUserInfo(LoginUserInfo info) {
        if (info != null && view != null) {
            if (userInfo != null && info != null){
                // When the cached info and the new info share a kugou_id, the view is not notified
                // again.
                if (userInfo.kugou_id ==info.kugou_id){
                    return;
                }
            }
            userInfo = info;
            view.onUserInfo(userInfo);
        }
    }

    @Override
    public boolean isSelf() {
        // Recomputed on every call because the logged-in user can change after construction.
        updateSelfFlag();
        return selfFlag == 1 ? true : false;
    }

    @Override
    public int getSelfState(){
        return isSelf() ? 1 : 0;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public LoginUserInfo getUserInfo() {
        return userInfo;
    }

    public void updateArguments(long kugouId, int showPageInType) {
        this.kugouId = kugouId;
        this.showPageInType = showPageInType;
        updateSelfFlag();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Clearing drops any other keys the bundle held; getArguments() returns this same object,
        // so its holders see only the two new values.
        arguments.clear();
        arguments.putLong("KEY_KG_ID", kugouId);
        arguments.putInt("KEY_SHOW_PAGE_IN_TYPE", showPageInType);
    }
}
