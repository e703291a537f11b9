/*
 * Shows a verification page from WebVerifier in a popup-sized window and returns the outcome to
 * the caller as the activity result. onCreate reads the "jsurl" extra and sizes the window. It
 * then loads the page into a hidden WebView behind a non-cancelable loading dialog and arms a
 * 20-second timeout. When the page reports its size or an error, the callback reveals the WebView
 * and sets pageLoaded so the timeout leaves the popup open. onSuccess finishes with RESULT_OK, and
 * onDestroy tears down the WebView, the WebVerifier singleton, the dialog and any pending timeout.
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
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.captcha.web.WebVerifier;

/**
 * 验证弹窗Activity，验证结果通过setResult返回
 */
public class KgVerifyPopupActivity extends BaseActivity {
    private WebView webView;
    private View loadingView, errorView;
    private RelativeLayout container;
    private Dialog loadingDialog;
    private Handler mainHandler;
    private String jsUrl;
    /**
     * Set by onSizeChanged or onError; the 20-second timer finishes the activity unless this is true by then.
     */
    private boolean pageLoaded;
    /**
     * Display density taken in onCreate; onSizeChanged multiplies the page's dp sizes by it.
     */
    private float density;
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

    /*** 回调，这里处理WebView界面和Android原生交互*/
    private WebVerifier.Callback webCallback = new WebVerifier.Callback() {
        // onSuccess: 成功返回验证字段extra和url
        @Override
        public void onSuccess(String url, String extra) {
            // Sent back under the "result" extra; only this path sets RESULT_OK, so a timeout or a
            // missing jsurl leaves the caller with the default RESULT_CANCELED.
            ThirdVerifyInfo thirdVerifyInfo = new ThirdVerifyInfo();
            thirdVerifyInfo.extra = extra;
            thirdVerifyInfo.url = url;
            Intent intent = new Intent();
            intent.putExtra("result", thirdVerifyInfo);
            setResult(RESULT_OK, intent);
            finish();
        }

        // onReload: 重新加载验证页面，不会关闭WebView
        @Override
        public void onReload() {
            // Rebuilds the HTML from the same jsUrl and reloads it into the existing WebView with
            // a null base URL, leaving window size and visibility unchanged.
            webView.loadDataWithBaseURL(null, WebVerifier.getInstance().buildHtml(jsUrl), "text/html", "UTF-8", null);
        }

        // onError: 错误通知，显示错误视图
        @Override
        public void onError(int code, String msg) {
            loadingDialog.dismiss();
            // Unlike onSizeChanged, the window is not resized here; pageLoaded stops the timeout
            // from closing the popup while the error view shows.
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            pageLoaded = true;
        }

        // onSizeChanged: 尺寸通知，调整WebView窗体尺寸
        @Override
        public void onSizeChanged(float w, float h) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // w and h arrive in dp; e.g. w=252, h=300 at density 3 gives a 756 x 996 px window,
            // the extra 96 px being the same 32dp margin onCreate adds.
            layoutParams.width = (int)(w * density);
            layoutParams.height = (int)(h * density) + (int) (32 * density);
            getWindow().setAttributes(layoutParams);
            // The page has rendered once it reports its size; show it and disarm the timeout.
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
        // setToDefaults resets fontScale to 1 along with the other fields, so text in the popup
        // does not follow the system font size; it is applied on every lookup, not once.
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //定义主线程Handler
        mainHandler = new Handler(Looper.getMainLooper());

        //获取验证地址
        Intent intent = getIntent();
        jsUrl = intent.getStringExtra("jsurl");
        // Returning before the timer is posted means a missing URL only finishes the activity.
        if (jsUrl == null) {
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

        //加载WebView
        webView = webVerifier.load(getApplicationContext(), jsUrl, webCallback);
        webView.requestFocus();
        webView.forceLayout();

        //加载布局
        setContentView(R.layout.k5);
        container = (RelativeLayout) findViewById(R.id.abd);
        loadingView = findViewById(R.id.e9);
        errorView = findView(R.id.abe);
        errorView.setVisibility(View.INVISIBLE);
        // Hidden until onSizeChanged or onError.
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
                // If neither onSizeChanged nor onError has arrived, the popup closes without
                // setting a result.
                if (!pageLoaded) {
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
     * With this empty override back does not close the popup; within this class it finishes on
     * success, on timeout, or when jsurl is missing.
     */
    @Override
    public void onBackPressed() {
        // 拦截返回键，不关闭Activity
    }

    private Dialog createLoadingDialog(Context context, CharSequence msg, boolean cancelable, boolean showBg) {
        Dialog dialog = new Dialog(context, R.style.d1);
        dialog.setContentView(R.layout.ei);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With showBg false the dim flag is cleared, so the screen behind the dialog is not
        // darkened.
        if (!showBg) {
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
        //释放WebVerifier资源
        WebVerifier.getInstance().release();
        
        //释放资源
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        
        // 移除所有Handler回调，防止内存泄漏
        if (mainHandler != null) {
            // This also cancels a pending 20-second timeout, so it cannot call finish() after
            // destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
