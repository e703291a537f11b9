/*
 * Sends shares and login requests to WeChat through its open SDK. The constructor creates and
 * registers an IWXAPI on the application context; shareToFriend and shareToTimeline differ only in
 * scene and both go through sendMessage, which checks the installed WeChat API level, records the
 * scene in WXEntryActivity and sends a request with a transaction name built from the media type.
 * login sends an auth request with a random state, and release unregisters and detaches the API.
 */
package com.zaltatro.fanxing.share;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.coolchild.R;
import com.zaltatro.coolchild.wxapi.WXEntryActivity;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.core.sharetask.ShareTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 微信，用于登录分享相关
 */
public class WeChatShareHelper
{
    private Context context;
    private IWXAPI api;

    public static boolean registered = false;

    public WeChatShareHelper(Activity activity, boolean registerToWechat)
    {
        // The application context is kept rather than the activity, so the helper does not hold
        // the activity.
        context = activity.getApplicationContext();
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void shareToFriend(WXMediaMessage message)
    {
        sendMessage(SendMessageToWX.Req.WXSceneSession, message);
    }

    public void shareToTimeline(WXMediaMessage message)
    {
        sendMessage(SendMessageToWX.Req.WXSceneTimeline, message);
    }

    private void sendMessage(int scene, WXMediaMessage message)
    {
        // An installed WeChat below the SDK's minimum level gets a toast and a ShareEvent with
        // code 3, and nothing is sent.
        if (api.getWXAppSupportAPI() < Build.MIN_SDK_INT)
        {
            ToastUtils.showToast(context, context.getString(R.string.pw));
            EventBus.getDefault().post(new ShareEvent(3, context.getString(R.string.pw)));
            return;
        }

        // The scene is recorded before the request so WXEntryActivity can tell which scene a
        // response belongs to.
        WXEntryActivity.setShareScene(scene);

        String transaction = buildTransaction(message);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scene;
        req.transaction = transaction;
        req.message = message;
        api.sendReq(req);
    }

    /**
     * Prefixes the current time in ms with a word for the media type: type 2 at 12345 gives
     * "img12345", while a null message, null media object or unknown type gives just "12345".
     */
    private String buildTransaction(WXMediaMessage message)
    {
        String ret = null;
        if (message != null
                && message.mediaObject != null)
        {
            switch (message.mediaObject.type())
            {
                case 7:
                    ret = "appdata";
                    break;
                case 8:
                    ret = "emoji";
                    break;
                case 6:
                    ret = "file";
                    break;
                case 2:
                    ret = "img";
                    break;
                case 3:
                    ret = "music";
                    break;
                case 1:
                    ret = "text";
                    break;
                case 4:
                    ret = "video";
                    break;
                case 5:
                    ret = "webpage";
                    break;
                default:
                    break;
            }
        }
        return ret == null ? String.valueOf(System.currentTimeMillis()) : ret + System.currentTimeMillis();
    }

    public void login()
    {
        // WeChat below this API level is refused with event 36 instead of a login request.
        if (api.getWXAppSupportAPI() < 553779201)
        {
            ShareTask.postEvent(36, context.getString(R.string.rm));
            return;
        }
        // The state is the time in ms, a colon and a UUID without hyphens, so each login request
        // carries its own value.
        String random = System.currentTimeMillis() + ":" + UUID.randomUUID().toString().replaceAll("-", "");
        try
        {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = random;
            api.sendReq(req);
        } catch (Exception e)
        {
            // A failure while sending is reported through event 36 rather than thrown.
            ShareTask.postEvent(36, context.getResources().getString(R.string.rh));
        }

    }

    public boolean isInstalled()
    {
        return api.isWXAppInstalled();
    }

    public void release()
    {
        if (api != null)
        {
            api.unregisterApp();
            api.detach();
        }

    }
}
