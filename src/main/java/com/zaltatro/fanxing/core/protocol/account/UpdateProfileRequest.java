/*
 * Hands a profile edit to ApiRequests.updateProfile, which builds, sends and answers the request.
 * Nothing here validates, stores or converts the fields, and sendRequest makes no use of the
 * HttpProtocol request methods.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * Updates profile fields through ApiRequests. The endpoint key below is used only by the
 * HttpProtocol base.
 */
public class UpdateProfileRequest extends HttpProtocol {

    public UpdateProfileRequest(Context context) {
        super(context);
    }

    public void sendRequest(String nickname, String imgPath, int sex, String city,
                            String sign, com.zaltatro.common.net.ResponseCallback<BaseResponse> callback) {

        // All fields are passed through unchanged, and the result goes directly to the caller's
        // callback.
        ApiRequests.updateProfile(nickname, imgPath, sex, city, sign, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.setUserInfo;
    }
}
