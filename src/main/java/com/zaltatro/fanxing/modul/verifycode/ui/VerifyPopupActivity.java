/*
 * Shows a verification page from WebVerifier in a popup-sized window and reports the outcome as
 * EventVerifyCode events through the VerifyCodeHelper singleton. Each event carries a code and the
 * "from" value. Code 1 carries the ThirdVerifyInfo on success, 3 means the page neither sized
 * itself nor errored within 20 seconds, and 4 means the "jsurl" extra was missing. The activity
 * attaches itself to the helper in onCreate and detaches in onDestroy; sizing, loading dialog,
 * callbacks and teardown otherwise match the result-based popup.
 */
package com.zaltatro.fanxing.modul.verifycode.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.EventVerifyCode;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.fanxing.modul.verifycode.helper.VerifyCodeHelper;
import com.captcha.web.WebVerifier;

/**
 * 验证弹窗Activity，验证结果通过VerifyCodeHelper以事件形式通知
 */
public class VerifyPopupActivity extends BaseActivity {
    private WebView webView;
    private View loadingView;
    private RelativeLayout container;
    private Dialog loadingDialog;
    private Handler mainHandler;
    private String jsUrl;
    /**
     * Set by onError and onSizeChanged; when still false after 20 seconds, the timeout sends event 3 and
     * closes.
     */
    private boolean pageLoaded;
    private float density;
    /**
     * Value of the "from" extra, 0 when absent; copied into each event this activity sends.
     */
    private int fromSource;
    /**
     * Fraction of the display width used for the popup before onCreate clamps it to 582dp.
     */
    private float widthRatio = 0.7f;
    
    // 布局相关常量
    private final float baseWidthDp = 291.2f;
    private final int innerPaddingDp = 2;
    private final int outerPaddingDp = 4;
    private final int bottomPaddingDp = 6;
    private final int topPaddingDp = 7;

    /*** 回调，这里处理WebView界面和Android原生交互 */
    private WebVerifier.Callback webCallback = new WebVerifier.Callback() {
        // onSuccess: 成功返回验证字段extra和url
        @Override
        public void onSuccess(String url, String extra) {
            ThirdVerifyInfo thirdVerifyInfo = new ThirdVerifyInfo();
            thirdVerifyInfo.extra = extra;
            thirdVerifyInfo.url = url;
            // Code 1 with url and extra; sent before finish(), while the activity is still
            // attached to the helper.
            VerifyCodeHelper.getInstance().onEvent(new EventVerifyCode(1, fromSource, thirdVerifyInfo));
            finish();
        }

        // onReload: 重新加载验证页面，不会关闭WebView
        @Override
        public void onReload() {
            //重新加载验证页面
            webView.loadDataWithBaseURL(null, WebVerifier.getInstance().buildHtml(jsUrl), "text/html", "UTF-8", null);
        }

        // onError: 错误通知
        @Override
        public void onError(int type, String msg) {
            //加载出错，隐藏loading并显示WebView，不自动关闭
            loadingDialog.dismiss();
            // No event is sent on error; the popup stays open with the WebView shown, and
            // pageLoaded keeps the timeout from sending code 3.
            loadingView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            pageLoaded = true;
        }

        // onSizeChanged: 尺寸通知，调整WebView窗体尺寸
        @Override
        public void onSizeChanged(float w, float h) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // w and h arrive in dp; e.g. w=252, h=300 at density 3 gives 756 x 996 px, including
            // the 32dp margin also used in onCreate.
            layoutParams.width = (int)(w * density);
            layoutParams.height = (int)(h * density) + (int) (32 * density);
            getWindow().setAttributes(layoutParams);
            //页面已加载，隐藏loading并显示WebView
            loadingDialog.dismiss();
            loadingView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            pageLoaded = true;
        }
    };

    /***每次获取Resources时重置为默认配置*/
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        // setToDefaults resets fontScale to 1 and the other fields, so text here does not follow
        // the system font size; it runs on every lookup.
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册到VerifyCodeHelper
        VerifyCodeHelper.getInstance().attachActivity(this);

        //定义主线程Handler
        mainHandler = new Handler(Looper.getMainLooper());

        //获取验证地址
        Intent intent = getIntent();
        jsUrl = intent.getStringExtra("jsurl");
        // Read before the check so the code-4 event below carries it.
        fromSource = intent.getIntExtra("from", 0);
        if (jsUrl == null) {
            // Code 4 reports the missing URL; returning here skips loading, the loading dialog and
            // the timer.
            VerifyCodeHelper.getInstance().onEvent(new EventVerifyCode(4, fromSource));
            finish();
            return;
        }

        //计算弹窗宽度，最大582dp
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.density = dm.density;
        // Example: 1080 px at density 3 gives 756 px = 252dp, kept; 2560 px at density 2 gives
        // 1792 px = 896dp, clamped to 582dp and recomputed as 1164 px.
        int screenWidth = (int) (dm.widthPixels * widthRatio);
        int screenWidthDp = (int) (screenWidth / density);
        if (screenWidthDp >= 582) {
            screenWidthDp = 582;
            screenWidth = (int) (screenWidthDp * density);
        }

        // 按宽度预先计算高度
        float webHeightDp = WebVerifier.calcHeight(screenWidthDp, 7);
        int webHeight = (int) (webHeightDp * density);

        //传递弹窗宽度screenWidthDp给验证页面
        WebVerifier webVerifier = WebVerifier.getInstance();
        // fwidth sends the clamped dp width to the page.
        String options = "themeColor:'ff0000',type:'popup',fwidth:" + screenWidthDp;
        webVerifier.setOptions(options);
        
        // 使用WebVerifier加载WebView
        webView = webVerifier.load(getApplicationContext(), jsUrl, webCallback);
        webView.requestFocus();
        webView.forceLayout();

        //设置布局
        setContentView(R.layout.k5);
        container = (RelativeLayout) findViewById(R.id.abd);
        loadingView = findViewById(R.id.e9);
        // Stays hidden until onSizeChanged or onError.
        webView.setVisibility(View.INVISIBLE);

        container.addView(webView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = screenWidth;
        // 使用预计算的高度
        layoutParams.height = webHeight + (int) (32 * density);
        getWindow().setAttributes(layoutParams);

        //显示加载loading
        loadingDialog = createLoadingDialog(this, "加载中", false, false);
        // Repeats the false passed to createLoadingDialog, so back cannot close the dialog either.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        //设置20秒无反应自动关闭页面
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Code 3 is sent only if neither onSizeChanged nor onError has arrived.
                if (!pageLoaded) {
                    VerifyCodeHelper.getInstance().onEvent(new EventVerifyCode(3, fromSource));
                    finish();
                }
            }
        }, 20 * 1000);
    }

    /**
     * The popup keeps the window as its theme makes it: no status-bar styling.
     */
    @Override
    protected void applyStatusBar() {
    }

    /**
     * With this empty override back does not close the popup; within this class it finishes after
     * code 1, 3 or 4 is sent.
     */
    @Override
    public void onBackPressed() {
        // 拦截返回键，不关闭Activity
    }

    // 创建加载弹窗
    private Dialog createLoadingDialog(Context context, CharSequence msg, boolean isCancel, boolean dimEnable) {
        Dialog dialog = new Dialog(context, R.style.d1);
        dialog.setContentView(R.layout.ei);
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        if (!dimEnable) {
            // With dimEnable false the dim flag is cleared, so the screen behind the dialog is not
            // darkened.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        TextView tipTextView = (TextView) dialog.findViewById(R.id.ra);
        // A null or empty message falls back to the R.string.bv text.
        if (TextUtils.isEmpty(msg)) {
            tipTextView.setText(R.string.bv);
        } else {
            tipTextView.setText(msg);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 从VerifyCodeHelper注销
        VerifyCodeHelper.getInstance().detachActivity(this);
        
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            
            // Removed from its parent before destroy() so the view hierarchy no longer holds it.
            ViewGroup webViewContainer = (ViewGroup) webView.getParent();
            if (webViewContainer != null) {
                webViewContainer.removeView(webView);
            }
            
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        
        // 释放WebVerifier资源
        WebVerifier.getInstance().release();
        
        //释放其他资源
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        
        // 移除所有Handler回调，防止内存泄漏
        if (mainHandler != null) {
            // This also cancels a pending timeout, so code 3 cannot be sent after the activity has
            // detached.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
