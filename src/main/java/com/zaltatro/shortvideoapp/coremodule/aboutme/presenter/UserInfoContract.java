/*
 * Declares the contract between a profile view and its user-info presenter. The view receives the
 * presenter through the frame receive hook and gets user data or errors through callbacks. The
 * presenter exposes the self check, its arguments and the loaded user info.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideo.common.frame.FrameItem;
import com.zaltatro.shortvideo.common.frame.FrameReceiver;

public interface UserInfoContract {

    interface UserInfoView extends FrameReceiver<UserInfoPresenter>, UserInfoCallback {
        void onError(int errorCode, String errorMessage);

        /**
         * The view gets its presenter under this name too.
         */
        void setDataProvider(UserInfoPresenter presenter);

        @Override
        default void receive(UserInfoPresenter presenter) {
            // The default receive routes the frame delivery into setDataProvider, so implementing
            // views only need to implement setDataProvider.
            setDataProvider(presenter);
        }
    }

    interface UserInfoPresenter extends FrameItem {

        boolean isSelf();
        Bundle getArguments();
        LoginUserInfo getUserInfo();
        int getSelfState();
    }

    interface UserInfoCallback {

        /**
         * 获取用户信息
         */
        void onUserInfo(LoginUserInfo userInfo);

    }
}
