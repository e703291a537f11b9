/*
 * Stores the user info of every successful profile reply in LoginSession. Subclasses that override
 * onSuccess must call super first if they read the session afterwards.
 */
package com.zaltatro.fanxing.core.modul.user.login2;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;

/**
 * Callback for the calls that return the logged-in user's profile: a successful reply becomes the
 * session's user info before subclasses act on it.
 */
public class LoginResponseHandler extends ResponseCallback<BaseResponse<LoginUserInfo>> {

    @Override
    public void onSuccess(BaseResponse<LoginUserInfo> response) {
        // A reply without data leaves the session's previous user info unchanged.
        if (response != null && response.data != null) {
            LoginSession.setUserInfo(response.data);
        }
    }
}
