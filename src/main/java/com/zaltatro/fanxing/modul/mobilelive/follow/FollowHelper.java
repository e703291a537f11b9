/*
 * Sends follow or unfollow requests for a user id and reports the result with toasts. A static set
 * of pending user ids blocks a second request for the same user until the first one finishes. Each
 * callback removes the id before doing anything else. Only a successful response posts a
 * FollowStateEvent on the default EventBus; the error and failure paths show a toast and post
 * nothing.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow;

import android.content.Context;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;

/**
 * 关注/取消关注
 */
public class FollowHelper {

    /**
     * Created on demand and reset to null once empty. It holds the user ids that have a request in
     * flight, whether follow or unfollow.
     */
    private static Set<Long> pendingUserIds;

    /**
     * 关注
     */
    public static void follow(Context context, long userId, boolean optimize) {
        changeFollow(context, userId, 1, optimize);
    }

    /**
     * 取消关注
     */
    public static void unfollow(Context context, long userId, boolean optimize) {
        changeFollow(context, userId, 0, optimize);
    }

    /**
     * 修改关注，followType 为 1 时关注，否则取消关注
     */
    public static void changeFollow(final Context context, final long userId, final int followType, final boolean optimize) {
        // Without a login, the login page opens and no request is sent or marked pending.
        if (!LoginSession.isLoggedIn()) {
            PageNavigator.openLogin(context);
            return;
        }
        // Ids of zero or below are ignored silently.
        if (userId <= 0) {
            return;
        }
        if (pendingUserIds == null) {
            pendingUserIds = new HashSet<Long>(1);
        }
        // A repeat call for an in-flight id returns silently, even if it asks for the opposite
        // action.
        if (pendingUserIds.contains(userId)) {
            return;
        }
        pendingUserIds.add(userId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        // Held weakly so the callback does not keep the caller alive. Toasts are skipped once the
        // context is gone, but the success event still posts.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        ApiCallback<BaseResponse> callback = new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                removePending(userId);
                Context actualContext = contextRef.get();
                    // optimize picks which of two follow-success strings is shown; unfollow always
                    // uses a single string.
                    if (followType == 1) {
                        if (actualContext != null) {
                            if (optimize) {
                                ToastUtils2.showWithGravity(actualContext, actualContext.getString(R.string.a2l), 17);
                            } else {
                                ToastUtils2.showWithGravity(actualContext, actualContext.getString(R.string.a2m), 17);
                            }
                        }
                    } else {
                        if (actualContext != null) {
                            ToastUtils2.showWithGravity(actualContext, actualContext.getString(R.string.a3b), 17);
                        }
                    }
                    // Posted on every successful response with followType and userId, so listeners
                    // can update follow state.
                    EventBus.getDefault().post(new FollowStateEvent(followType, userId));
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                removePending(userId);
                Context actualContext = contextRef.get();
                    if (followType == 1) {
                        if (actualContext != null) {
                            ToastUtils2.showWithGravity(actualContext, "关注失败" + errorMessage, 17);
                        }
                    } else {
                        if (actualContext != null) {
                            ToastUtils2.showWithGravity(actualContext, "取消关注失败" + errorMessage, 17);
                        }
                    }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Transport failure shows only a network-error toast, with the same text for
                // follow and unfollow.
                removePending(userId);
                Context actualContext = contextRef.get();
                if (actualContext != null) {
                    ToastUtils2.showWithGravity(actualContext, "关注失败，请检查网络连接", 17);
                }
            }
        };

        // Any followType other than 1, such as 0 or 2, takes the unfollow branch. The stat event
        // is submitted right after enqueuing, before any response arrives.
        if (followType == 1) {
            ServiceLocator.getShortVideoApi().follow(params).enqueue(callback);
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.followPageBtn));
        } else {
            ServiceLocator.getShortVideoApi().unfollow(params).enqueue(callback);
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.unfollowPageBtn));
        }
    }

    /**
     * Dropping the set when it is empty means the next changeFollow call creates a fresh one.
     */
    private static void removePending(long userId) {
        if (pendingUserIds == null) {
            return;
        }
        pendingUserIds.remove(userId);
        if (pendingUserIds.isEmpty()) {
            pendingUserIds = null;
        }
    }

}
