/*
 * Singleton that fetches the logged-in user's info and posts a UserStateEvent on the default
 * EventBus: state 1 when the returned user matches the target id, state 0 on error. Each refresh
 * first copies the LoginSession user id into targetUserId, and the loading flag allows only one
 * request at a time.
 */
package com.zaltatro.fanxing.core.modul.user.refresh;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.login2.LoginResponseHandler;
import com.zaltatro.fanxing.core.modul.user.model.UserStateEvent;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;

import de.greenrobot.event.EventBus;

public class UserInfoRefresher {
	/**
	 * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
	 */
	private static volatile UserInfoRefresher instance;
	public static UserInfoRefresher getInstance() {
		if (instance == null) {
			synchronized (UserInfoRefresher.class) {
				if (instance == null) {
					instance = new UserInfoRefresher();
				}
			}
		}
		return instance;
    }
	private long targetUserId;
	/**
	 * Set just before a request starts and cleared in both callbacks, so refreshIfIdle and
	 * fetchUserInfo return at once while a request is open.
	 */
	private boolean loading;
	private UserInfoRefresher() {
	}
	/**
	 * Clearing targetUserId to 0 makes every later fetchUserInfo return at once until it is set
	 * again; updateTargetUserId sets it to the signed-in user (0 when signed out).
	 */
	public void reset() {
		targetUserId = 0;
		updateTargetUserId();
	}
	public void refresh() {
		refreshIfIdle(false);
	}
	public void refreshIfIdle(boolean force) {
		if (loading) {
			return;
		}
		updateTargetUserId();
		fetchUserInfo();
    }
    
    private void fetchUserInfo() {
    	// Zero or a negative id means no user is logged in, so no request is sent.
    	if (targetUserId <= 0) {
    		return;
    	}
    	if (loading) {
    		return;
    	}
		loading = true;
		ApiRequests.getUserInfo(LoginSession.getUserId(), new LoginResponseHandler() {
				@Override
				public void onSuccess(BaseResponse<LoginUserInfo> response) {
					super.onSuccess(response);
					loading = false;
					LoginUserInfo data = response.data;
					// After the copy, getUserId returns the kugou_id value from the response,
					// which is what the target check below compares.
					data.toOlderData();
					// When the ids differ, for example because another account logged in while the
					// request was running, no event is posted at all.
					if (data.getUserId() == targetUserId && 0 != targetUserId) {
						postStatus(1);
					}
				} 
				@Override
				public void showError(int code, String message) {
					loading = false;
					postStatus(0);
				}
	        });
    }
    private void postStatus(int state) {
    	EventBus.getDefault().post(new UserStateEvent(state));
    }
    private void updateTargetUserId() {
    	targetUserId = LoginSession.getUserId();
    }
}
