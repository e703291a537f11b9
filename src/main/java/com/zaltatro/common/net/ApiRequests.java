/*
 * Builds the request parameters for user and short-video endpoints and hands each map to the
 * matching call on ServiceLocator.getShortVideoApi(). Every call is queued with enqueue, so
 * results reach the caller's callback rather than being returned. The methods are static and keep
 * no state of their own; they only read LoginSession (the login flag and inviteId) and use the
 * location and age helpers as fallbacks. Only likeVideo and queryVideoStates check login first;
 * the other methods send their request whether or not the user is logged in.
 */
package com.zaltatro.common.net;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.login2.LoginResponseHandler;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.helper.HomeHelper;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * @ClassName ApiRequests
 * @Description 用户与视频相关接口请求
 */
public class ApiRequests {

    /**
     * The flag is sent as 1 for a like and 0 for removing one. When the user is logged out, no
     * request is sent and the callback is never invoked; the login page is opened instead.
     */
    public static void likeVideo(Activity context, String videoId, long authorId, boolean flag, ResponseCallback<BaseResponse> responseCallback) {
        if (LoginSession.isLoggedIn()) {
            HashMap<String, Object> requestData = new HashMap<>();
            requestData.put("video_id", videoId);
            requestData.put("author_id", authorId);
            requestData.put("flag", flag ? 1 : 0);
            ServiceLocator.getShortVideoApi().likeVideo(requestData).enqueue(responseCallback);
            // The praise stat event is only submitted for likes, right after queueing the request,
            // so it does not wait for the server's answer.
            if (flag) {
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.praiseBtn));
            }
        } else {
            PageNavigator.openLogin(context);
        }

    }

    /**
     * The user id goes out under the "kugou_id" key, and unlike likeVideo there is no login check
     * here.
     */
    public static void loginByToken(long userId, String token, ResponseCallback<BaseResponse<LoginUserInfo>> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("kugou_id", userId);
        requestData.put("token", token);
        ServiceLocator.getShortVideoApi().login(requestData).enqueue(responseCallback);
    }

    /**
     * Each field goes into the nested "update_fields" map only if it passes its guard. Empty
     * strings, a negative sex and an age of zero or below are left out. For example, sex 0 is
     * sent, while age 0 is omitted.
     */
    public static void updateProfile(String nickName, String imgPath, int age, int sex, String city, String sign, ResponseCallback<BaseResponse> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();

        try {
            HashMap<String, Object> updateFields = new HashMap<>();
            if (!TextUtils.isEmpty(nickName)) {
                updateFields.put("nick_name", nickName);
            }
            if (!TextUtils.isEmpty(imgPath)) {
                updateFields.put("img", imgPath);
            }
            if (sex >= 0) {
                updateFields.put("sex", sex);
            }
            if (age > 0) {
                updateFields.put("age", age);
            }
            if (!TextUtils.isEmpty(city)) {
                updateFields.put("city", city);
            } else if (!TextUtils.isEmpty(LocationHelper.getInstance(AppManager.getApplication()).getCity())) {
                updateFields.put("city", LocationHelper.getInstance(AppManager.getApplication()).getCity());
            }

            // Sign is only checked against null, so an empty sign is still sent, unlike the other
            // text fields.
            if (sign != null) {
                updateFields.put("sign", sign);
            }

            requestData.put("update_fields", updateFields);

            if (!TextUtils.isEmpty(LoginSession.inviteId)) {
                requestData.put("invite_id", LoginSession.inviteId);
            }
        } catch (Exception e) {
            // If any step throws, the stack trace is printed and the request below is still sent
            // with whatever requestData already held, possibly without "update_fields".
            e.printStackTrace();
        }

        ServiceLocator.getShortVideoApi().updateInfo(requestData).enqueue(responseCallback);
    }

    public static void updateProfile(String nickName, String imgPath, int sex, String city, String sign, ResponseCallback<BaseResponse> responseCallback) {
        // Age comes from HomeHelper.getAge(), so a value of zero or below from there also leaves
        // age out.
        updateProfile(nickName, imgPath, HomeHelper.getAge(), sex, city, sign, responseCallback);
    }

    public static void getUserInfo(long kugouId, LoginResponseHandler networkResponseHandler) {
        // The response goes to a LoginResponseHandler rather than a ResponseCallback.
        ServiceLocator.getShortVideoApi().getUserInfo(kugouId).enqueue(networkResponseHandler);
    }


    /**
     * This and the four list methods below build the same userid/page/size map and differ only in
     * the endpoint they call.
     */
    public static void getUserVideos(long userId, int page, int size, ResponseCallback<BaseResponse<VideoListDataBean>> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("userid", userId);
        requestData.put("page", page);
        requestData.put("size", size);
        ServiceLocator.getShortVideoApi().getUserVideos(requestData).enqueue(responseCallback);
    }

    public static void getUserFavorites(long userId, int page, int size, ResponseCallback<BaseResponse<VideoListDataBean>> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("userid", userId);
        requestData.put("page", page);
        requestData.put("size", size);
        ServiceLocator.getShortVideoApi().getFavoriteVideos(requestData).enqueue(responseCallback);
    }

    public static void getUserLikeList(long userId, int page, int size, ResponseCallback<BaseResponse<SVMineLikeListEntity>> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("page", page);
        requestData.put("size", size);
        requestData.put("userid", userId);
        ServiceLocator.getShortVideoApi().getMyLikes(requestData).enqueue(responseCallback);
    }

    public static void getFansFollowList(long userId, int page, int size, ResponseCallback<BaseResponse<SVMineFansFollowListEntity>> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("page", page);
        requestData.put("size", size);
        requestData.put("userid", userId);
        ServiceLocator.getShortVideoApi().getMyFans(requestData).enqueue(responseCallback);
    }

    public static void getFollowList(long userId, int page, int size, ResponseCallback<BaseResponse<SVMineFansFollowListEntity>> responseCallback) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("page", page);
        requestData.put("size", size);
        requestData.put("userid", userId);
        ServiceLocator.getShortVideoApi().getMyFollow(requestData).enqueue(responseCallback);
    }

    public static void queryVideoStates(HashSet<String> videos, ResponseCallback<BaseResponse<Map<String, Boolean>>> responseCallback) {
        // When the user is logged out, this returns silently and the callback is never called.
        if (!LoginSession.isLoggedIn()) {
            return;
        }
        HashMap<String, Object> requestData = new HashMap<>();
        // Arrays.toString gives "[a, b]", and stripping the brackets leaves "a, b" with
        // comma-space separators. The order follows HashSet iteration, not insertion, and an empty
        // set yields an empty string.
        String ids = Arrays.toString(videos.toArray()).replace("[", "").replace("]", "");
        requestData.put("video_ids", ids);
        ServiceLocator.getShortVideoApi().checkLikes(requestData).enqueue(responseCallback);
    }

}
