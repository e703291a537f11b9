/*
 * Wraps the Tencent SDK for QQ share, Qzone share and QQ login, turning its IUiListener callbacks
 * into the small listener interfaces declared at the end. Each public action builds a fresh
 * IUiListener, stores it in the one listener field and starts the SDK call; the host activity must
 * then pass its results to onActivityResult, which hands them to that latest listener. After a
 * login succeeds, the user's nickname and head image URL are fetched and saved in preferences.
 * release frees the SDK resources when the helper is no longer used.
 */
package com.zaltatro.fanxing.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.appImpl.DkAppImpl;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShareHelper
{
    /**
     * Public flag for callers; nothing in this class reads or sets it.
     */
    public static boolean sharing = false;

    private Tencent tencent;
    /**
     * Holds only the listener of the most recent share or login, since each call replaces it; a
     * result arriving for an earlier request goes to the newer one.
     */
    private IUiListener listener;

    public QqShareHelper()
    {
        // One Tencent instance per helper, bound to the application context.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppManager.getApplication());
    }

    public void shareToQQ(Activity activity, Bundle params, final QqShareListener listener)
    {
        Bundle bundle = new Bundle();
        // The caller's params are copied into a new Bundle, so a null params sends an empty one.
        if (params != null) bundle.putAll(params);

        this.listener = new IUiListener()
        {
            @Override
            public void onComplete(Object o)
            {
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onError(UiError uiError)
            {
                if (listener != null) listener.onError(uiError.errorMessage);
            }

            @Override
            public void onCancel()
            {
                if (listener != null) listener.onCancel();
            }
        };

        tencent.shareToQQ(activity, bundle, this.listener);
    }

    public void shareToQzone(Activity activity, Bundle params, final QzoneShareListener listener)
    {
        Bundle bundle = new Bundle();
        if (params != null) bundle.putAll(params);

        this.listener = new IUiListener()
        {
            @Override
            public void onComplete(Object o)
            {
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onError(UiError uiError)
            {
                if (listener != null) listener.onError(uiError.errorMessage);
            }

            @Override
            public void onCancel()
            {
                if (listener != null) listener.onCancel();
            }
        };

        tencent.shareToQzone(activity, bundle, this.listener);
    }

    /**
     * The "all" scope is passed to the SDK login; success needs access_token, openid and
     * expires_in in the JSON reply.
     */
    public void login(Activity activity, final QqLoginListener listener)
    {
        this.listener = new IUiListener()
        {
            @Override
            public void onComplete(Object object)
            {
                // A reply that is not a JSONObject is dropped without calling the listener.
                if (!(object instanceof JSONObject)) return;

                JSONObject jsonObject = (JSONObject) object;

                try
                {
                    String token = jsonObject.getString("access_token");
                    String open = jsonObject.getString("openid");
                    // The expiry value is not kept, but a missing key throws and is reported as an
                    // error.
                    jsonObject.getString("expires_in");

                    notifySuccess(token, open);

                    // The caller is told of success before the profile request starts, so saved
                    // nickname and image may arrive later.
                    fetchUserInfo(DkAppImpl.getAppContext());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    notifyError(e.getMessage());
                }
            }

            @Override
            public void onError(UiError uiError)
            {
                notifyError(uiError.errorMessage);
            }

            @Override
            public void onCancel()
            {
                notifyCancel();
            }

            protected void notifySuccess(String token, String open)
            {
                if (listener != null) listener.onSuccess(token, open);
            }

            protected void notifyError(String errorMsg)
            {
                if (listener != null) listener.onError(errorMsg);
            }

            protected void notifyCancel()
            {
                if (listener != null) listener.onCancel();
            }
        };
        tencent.login(activity,"all", this.listener);
    }

    private void fetchUserInfo(final Context context)
    {
        // Uses the token the SDK now holds after login.
        UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener()
        {
            @Override
            public void onComplete(Object object)
            {
                try
                {
                    if (object instanceof JSONObject)
                    {
                        JSONObject jsonObject = (JSONObject) object;
                        String nickName = jsonObject.getString("nickname");
                        String imgUrl = jsonObject.getString("figureurl_qq_2");

                        PrefsUtils.put(context, "KEY_QQ_NICKNAME", nickName);
                        PrefsUtils.put(context, "KEY_QQ_HEAD_IMG_URL", imgUrl);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // On a parse failure both stored values are blanked, so stale data from an
                    // earlier account is not left behind.
                    PrefsUtils.put(context, "KEY_QQ_NICKNAME", "");
                    PrefsUtils.put(context, "KEY_QQ_HEAD_IMG_URL", "");
                }
            }

            @Override
            public void onError(UiError uiError)
            {

            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Must be called from the host activity's onActivityResult, or the SDK never delivers the
        // share or login result.
        if (listener != null) Tencent.handleResultData(data, listener);
    }

    public void release()
    {
        if (tencent != null) tencent.releaseResource();
    }

    public interface QqLoginListener
    {
        void onCancel();
        void onError(String errorMsg);
        void onSuccess(String token, String open);
    }

    public interface QqShareListener
    {
        void onComplete();
        void onError(String errorMsg);
        void onCancel();
    }

    public interface QzoneShareListener
    {
        void onComplete();
        void onError(String errorMsg);
        void onCancel();
    }
}
