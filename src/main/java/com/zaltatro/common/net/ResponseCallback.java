/*
 * Base Retrofit callback that turns every outcome into either onSuccess or a single onFailure(int,
 * String) path. onResponse dismisses the optional loading dialog, then checks the body with
 * isSuccess. It routes to onSuccess, or to onFailure with the server's errcode and error.
 * Transport errors arrive at onFailure(Call, Throwable) and are mapped to code -1 with a message.
 * Subclasses implement onSuccess and may override onFailure or showError; showLoading is called on
 * the callback before the call is enqueued.
 */
package com.zaltatro.common.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.NetworkUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<T extends BaseResponse> implements Callback<T> {

    private LoadingDialog loadingDialog;
    private static Toast toast;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A null body, or any exception thrown by isSuccess or onSuccess, lands in the catch and
        // is reported through the transport-failure path with code -1.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            T res = response.body();
            if (isSuccess(res)) {
                onSuccess(res);
            } else {
                onFailure(res.errcode, res.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(call, e);
        }
    }

    protected boolean isSuccess(T res) {
        // errcode 3 or 20018 logs the user out, shows a toast and opens the login page. The toast
        // is static, created once and reused by every callback. The result still depends on status
        // alone.
        if(res.errcode == 3 || res.errcode == 20018) {
            UserHelper.logout(AppManager.getApplication().getApplicationContext());
            if (toast == null) {
                toast = Toast.makeText(AppManager.getApplication(), "登录过期，请重新登录", Toast.LENGTH_SHORT);
            }
            toast.show();
            PageNavigator.openLogin(AppManager.getApplication().getApplicationContext());
        }
        return res.status == 1;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        t.printStackTrace();
        // Only connection and unknown-host errors check connectivity, to choose between the
        // no-network message and the generic one; all other errors get the generic message.
        if (t instanceof ConnectException || t instanceof UnknownHostException) {
            if (!NetworkUtil.isNetworkAvailable(AppManager.getApplication())) {
                onFailure(-1, "无可用网络，请检查后再试");
            } else {
                onFailure(-1, "服务器开小差了");
            }
        } else {
            onFailure(-1, "服务器开小差了");
        }
    }

    /**
     * A failed answer (its errcode) or a failed call (-1); shows the message unless overridden.
     */
    public void onFailure(int errorCode, String message) {
        showError(errorCode, message);
    }

    public void showError(int state, String message) {
        if (!TextUtils.isEmpty(message)) {
            NetworkUtil.showToast(message);
        }
    }

    /**
     * Creates the dialog once per callback instance and returns this, so it can be chained before
     * enqueue.
     */
    public ResponseCallback<T> showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
        return this;
    }

    public abstract void onSuccess(T response);

}
