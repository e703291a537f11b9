/*
 * Gates video publishing behind a real-name check and a bound-phone check, then calls
 * AuthCallback.onAuthFinished once the user may publish. startAuth sends a logged-out user to
 * login; otherwise queryAuthStatus asks the server for real-name status, and a verified or skipped
 * result falls through to checkPhoneBinding, which may query binding state, open the bind page or
 * notify the callback. Replies share the authFinished flag with the loading dialog so late or
 * cancelled replies are dropped. The host must forward onActivityResult so request codes 1002,
 * 1003 and 1005 can continue or report the flow.
 */
package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserBindProtocol;
import com.zaltatro.fanxing.core.protocol.realname.RealNameProtocol;
import com.zaltatro.fanxing.modul.mainframe.entity.PlayStatusEntity;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;

import org.json.JSONObject;

/**
 * 发布前认证检查与相关弹窗
 */
public class PublishAuthHelper {
    /**
     * -1 means no known type; 1 makes queryAuthStatus skip the real-name request, and
     * onActivityResult reads 0, 2 and 3 to pick the dialog shown after an unsuccessful
     * verification page.
     */
    private int authType = -1;
    private String authToken = "";
    private Context context;
    private RealNameProtocol realNameProtocol;
    /**
     * Optional; without it no loading dialog ever appears, and a successful result for request
     * 1003 never reaches the callback because that call is posted through it.
     */
    private Handler handler;
    private Dialog loadingDialog;
    /**
     * Set once a reply is handled or the loading dialog is dismissed, including by the user
     * cancelling it; while true, real-name replies are ignored.
     */
    private boolean authFinished;
    /**
     * Message that the delayed timeoutTask shows; each query sets it before posting the task.
     */
    private String loadingText;
    private AuthCallback callback;

    public interface AuthCallback {
        void onAuthFinished();
    }

    public PublishAuthHelper(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /**
     * Reply handlers check this before touching UI; a context that is not an Activity counts as
     * not alive, so every real-name reply would be ignored.
     */
    public boolean isActivityAlive() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onAuthFinished();
        }
    }

    /**
     * The context must be an Activity here and in checkPhoneBinding, where it is cast to open
     * pages; a logged-out user also clears authType.
     */
    public void startAuth() {
        if (LoginSession.isLoggedIn()) {
            queryAuthStatus();
        } else {
            authType = -1;
            PageNavigator.openLogin((Activity) context);
        }
    }

    private void queryAuthStatus() {
        // The real-name request is skipped when the server setting disables it or authType is 1,
        // the value onActivityResult sets after verification was submitted for review.
        if (!ShootBanManager.getInstance().isRealAuthEnabled() || authType == 1) {
            checkPhoneBinding();
            return;
        }
        authFinished = false;
        if (handler != null) {
            loadingText = "正在获取认证状态...";
            // The loading dialog appears only if no reply arrives within 300 ms, because every
            // reply path removes this task first.
            handler.postDelayed(timeoutTask, 300);
        }
        if (realNameProtocol == null) {
            realNameProtocol = new RealNameProtocol(context);
        }
        realNameProtocol.fetchRealNameInfo(LoginSession.getUserId(), new HttpProtocol.TypedObjectCallback<PlayStatusEntity>() {
            @Override
            public void onNetworkError() {
                // Routed through onFail so network errors share its guard, cleanup and toast.
                onFail(-1, "连接失败，请检查网络");
            }

            @Override
            public void onFail(Integer code, String msg) {
                // Ends early when the screen is gone or the flow already ended, for example after
                // the user cancelled the loading dialog.
                if (!isActivityAlive() || authFinished) {
                    return;
                }
                authFinished = true;
                if (handler != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils2.show(context, TextUtils.isEmpty(msg) ? "获取实名认证信息失败，请重试！" : msg);
            }

            @Override
            public void onObjectSuccess(PlayStatusEntity result) {
                if (!isActivityAlive() || authFinished) {
                    return;
                }
                if (result == null) {
                    // A null body counts as a failure with an empty message, which shows the
                    // generic retry toast.
                    onFail(-1, "");
                    return;
                }
                authToken = result.getAuthenToken();
                if (handler != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                // Result 1 continues to the phone check without setting authFinished, so the
                // loading dialog can stay up while binding state is queried.
                if (result.getAuthenResult() == 1) {
                    checkPhoneBinding();
                    return;
                }
                authFinished = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // -2 asks the user to verify, -3 reports a review in progress, and -1 or 2 to 4
                // show the failed dialog; the last two still let the user publish. Any other code
                // shows the server message or a generic toast.
                switch (result.getAuthenResult()) {
                    case -2:
                        showNotVerifiedDialog();
                        break;
                    case -3:
                        showReviewDialog();
                        break;
                    case -1:
                    case 2:
                    case 3:
                    case 4:
                        showAuthFailedDialog();
                        break;
                    default:
                        ToastUtils2.show(context, TextUtils.isEmpty(result.getAuthenMsg()) ? "获取实名认证信息失败，请重试！" : result.getAuthenMsg());
                        break;
                }
            }
        });
    }

    /**
     * When binding is required and not known to be done, an unknown state (-1) triggers a server
     * query and any other state opens the bind page with request code 1005; otherwise the dialog
     * closes and the callback fires.
     */
    private void checkPhoneBinding() {
        // 状态 1 表示已绑定手机，-1 表示尚未查询绑定状态
        if (ShootBanManager.getInstance().getSettings().isBindPhoneEnabled()
                && LoginSession.getState() != 1) {
            if (LoginSession.getState() == -1) {
                queryBindStatus();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                PageNavigator.openBindPhoneForResult((Activity) context,
                        "绑定手机", 9, 1005);
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            notifyCallback();
        }
    }

    /**
     * If the dialog is already showing from the real-name step, its text changes at once;
     * otherwise the same 300 ms delayed display applies.
     */
    private void queryBindStatus() {
        loadingText = "正在获取绑定手机状态...";
        if (loadingDialog != null && loadingDialog.isShowing()) {
            showLoadingDialog(loadingText);
        } else if (handler != null) {
            handler.postDelayed(timeoutTask, 300);
        }
        new UserBindProtocol(context).getBind(LoginSession.getUserId(), LoginSession.getToken(),
                new UserBindProtocol.ProfileCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (!isActivityAlive() && authFinished) {
                            return;
                        }
                        if (handler != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        authFinished = true;
                        // Storing 1 or 0 keeps the checkPhoneBinding call below from querying
                        // again: bindmobile 0 sets state 0, so that call opens the bind page,
                        // while 1 lets it notify the callback.
                        if (result.optInt("bindmobile") == 1) {
                            LoginSession.setState(1);
                        } else {
                            LoginSession.setState(0);
                        }
                        checkPhoneBinding();
                    }

                    @Override
                    public void onError(int status, String error) {
                        if (!isActivityAlive() && authFinished) {
                            return;
                        }
                        if (handler != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        authFinished = true;
                        // The flow stops here, so the user has to start it again.
                        ToastUtils2.show(context, "获取绑定手机状态失败，请重试！");
                    }
                });
    }

    private void showNotVerifiedDialog() {
        // Both buttons only close the dialog; nothing in this class continues the flow from it.
        DialogUtils.showTwoButtonDialogOptions(context, null,
                "你还没有完成实名认证，视频暂不能发布，是否立即进行认证?", "实名认证", "取消", true, true,
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The positive button publishes anyway by notifying the callback; the other only closes the
     * dialog.
     */
    private void showAuthFailedDialog() {
        DialogUtils.showTwoButtonDialogOptions(context, null,
                "实名认证失败，请尽快修正身份信息再次认证，视频发布后需要审核", "发布视频", "重新认证", false, true,
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        notifyCallback();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showReviewDialog() {
        // No negative text is passed, and confirming notifies the callback so publishing proceeds
        // during review.
        DialogUtils.showTwoButtonDialogOptions(context, null,
                "认证审核中，视频发布后需要审核", "发布视频", null, true, true,
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        notifyCallback();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shown from onActivityResult for authType 3; acknowledging it leads on to showReviewDialog,
     * whose button lets the user publish.
     */
    private void showAuthPendingDialog() {
        DialogUtils.showTwoButtonDialogOptions(context, "认证提示",
                "您的信息正在认证中\n我们将会在2~4个工作日完成审核", "我知道了", null, true, true,
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        showReviewDialog();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Creates the dialog once and keeps it; its dismiss listener ends the flow, so a user cancel
     * makes later replies be ignored. Later calls reuse it, replace its message and show it again
     * if hidden.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showMessageCancelable(context, msg, true);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    authFinished = true;
                }
            });
        } else {
            ((TextView) loadingDialog.findViewById(R.id.ra)).setText(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * 认证相关的onActivityResult处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1005 is the bind page opened by checkPhoneBinding; the outcome is only reported as a
        // toast, and the callback is not called here.
        if (requestCode == 1005) {
            if (LoginSession.isActive()) {
                ToastUtils2.show(context, "成功绑定，可以发布作品了");
            } else {
                ToastUtils2.show(context, "绑定手机失败");
            }
        } else if (requestCode == 1002) {
            // When request 1002 returns with a logged-in user, the real-name query runs again.
            if (LoginSession.isLoggedIn()) {
                queryAuthStatus();
            }
        } else if (requestCode == 1003) {
            // On success the callback fires 1500 ms after the toast; without a handler it never
            // fires.
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils2.show(context, "认证成功，可以发布视频了！", Gravity.CENTER);
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback();
                        }
                    }, 1500);
                }
            } else {
                if (authType == 0) {
                    showAuthFailedDialog();
                } else if (authType == 2) {
                    showAuthFailedDialog();
                } else if (authType == 3) {
                    // Setting 1 makes the next queryAuthStatus skip the real-name request; the
                    // pending notice appears only for a logged-in user.
                    authType = 1;
                    if (LoginSession.isLoggedIn()) {
                        showAuthPendingDialog();
                    }
                } else {
                    showNotVerifiedDialog();
                }
            }
        }
    }

    /**
     * 标记手机已绑定
     */
    public void markPhoneBound() {
        // State 1 makes checkPhoneBinding notify the callback without querying the server or
        // opening the bind page.
        LoginSession.setState(1);
    }

    /**
     * Posted by both queries and removed by their reply handlers, so it runs only when a reply
     * takes longer than 300 ms.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            showLoadingDialog(loadingText);
        }
    };
}
