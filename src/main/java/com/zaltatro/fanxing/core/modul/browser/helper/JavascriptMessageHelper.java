/*
 * Parses page messages as JSON and hands the page jump to PageNavigator, logging and dropping any
 * message that fails. The pending login state lives in static fields, so every helper instance
 * shares it and it outlives the page that set it. resumePendingLogin clears that state before
 * replaying it, so a request runs at most once.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import org.json.JSONObject;

/**
 * Handles the messages a web page sends through "fanxing2://send.message/?{json}": command 600
 * opens an app page (PageNavigator.handlePageJump) from "jsonStr", or from the message itself when
 * it has no command. A page that needs login first records its request in pendingRequestCode and
 * pendingBundle; resumePendingLogin replays it once the user is logged in.
 */
public class JavascriptMessageHelper {
    /**
     * 0 means nothing is waiting, and any nonzero code is replayed by resumePendingLogin.
     */
    public static int pendingRequestCode;
    public static Bundle pendingBundle;

    private final Activity activity;
    private final boolean cancelAccount;

    public JavascriptMessageHelper(Activity activity, boolean cancelAccount, String fromSource) {
        this.activity = activity;
        this.cancelAccount = cancelAccount;
    }

    public static void handleCmd600(Context context, boolean allowLogin, String pageUrl, String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // A message without cmd is the page-jump object itself, and one with any cmd other
            // than 600 is ignored without logging.
            if (json.has("cmd")) {
                if (json.optInt("cmd") != 600) {
                    return;
                }
                Object data = json.opt("jsonStr");
                // jsonStr may arrive as a nested object or as a JSON string; a missing jsonStr
                // becomes the text "null", which fails to parse and is logged.
                json = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
            }
            PageNavigator.handlePageJump(context, allowLogin, json);
        } catch (Exception e) {
            // Any failure, including one thrown inside handlePageJump, ends here and is only
            // logged.
            FxLogger.warn("BROWSER", "bad page message from " + pageUrl + ": " + msg);
        }
    }

    public void dispatchCommand(String msg) {
        // Login is allowed unless this helper was built with cancelAccount, and the log shows a
        // null page URL.
        handleCmd600(activity, !cancelAccount, null, msg);
    }

    /**
     * The pages of this version read no result back (they call no app callback), so results of
     * share and count requests end here.
     */
    public void replyResult(int result) {
        FxLogger.debug("BROWSER", "result " + result);
    }

    public void replyResultCode(int code) {
        FxLogger.debug("BROWSER", "result code " + code);
    }

    public void resumePendingLogin() {
        int code = pendingRequestCode;
        Bundle bundle = pendingBundle;
        // The fields are cleared before dispatching, so a request stored again during
        // handleTabRequest is not wiped.
        pendingRequestCode = 0;
        pendingBundle = null;
        if (code != 0) {
            PageNavigator.handleTabRequest(activity, code, bundle);
        }
    }

    public void startLoginPage(Activity from) {
        PageNavigator.openLogin(from);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK resumes the pending request, while a cancelled result
        // leaves it waiting.
        if (resultCode == Activity.RESULT_OK) {
            resumePendingLogin();
        }
    }

    /**
     * The page opens no sockets through this helper, so there is none to close.
     */
    public void closeAllSockets() {
    }
}
