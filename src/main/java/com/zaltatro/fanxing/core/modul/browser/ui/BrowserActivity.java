/*
 * Hosts a WebView page opened from the intent's data URI or its key_url extra, and wires it to
 * download, share and JavaScript-command helpers. BrowserWebViewClient and CustomChromeClient turn
 * page events into numbered Message objects posted to MessageHandler, which runs them on the main
 * thread. There they drive the progress bar, page script calls, share dialogs and command
 * dispatch. Page commands sent through prompt() are forwarded only when the page has the same host
 * and scheme as the URL the activity was opened with. File-chooser callbacks are parked in fields
 * until onActivityResult returns with request code 400 or 500. Custom URL schemes go through
 * handleUrlScheme, both for the first page and for later navigations.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltatro.common.utils.Logger2;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.browser.helper.DownloadHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.HijackingDefender;
import com.zaltatro.fanxing.core.modul.browser.helper.JavascriptMessageHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.ShareHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.ShareHost;
import com.zaltatro.fanxing.core.modul.browser.model.BrowserActionItem;
import com.zaltatro.fanxing.core.widget.crop.BitmapCropper;
import com.zaltatro.fanxing.modul.capture.ScreenCapture;
import com.zaltatro.fanxing.modul.mainframe.helper.AppInstallChecker;
import com.zaltatro.fanxing.shortvideo.holder.CountHolder;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.KgmvLog;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The overridden accessors below hand the activity, its WebView, the last seen image URL and its
 * message queue to the helpers built in onCreate, which each receive this activity.
 */
public class BrowserActivity extends BaseUIActivity implements ShareHost {
    private ViewGroup container;
    /**
     * Stays null if onCreate finishes early for a missing URL, which is why several callbacks
     * check it for null first.
     */
    private WebView webView;
    private ProgressBar progressBar;
    /**更多按钮**/
    private ImageView moreButton;
    /**
     * Built lazily on the first showMorePopup call and reused after that.
     */
    private PopupWindow morePopup;

    /**
     * Holds the fullscreen custom view from the chrome client; it is visible only while webView is
     * set to INVISIBLE.
     */
    private FrameLayout fullscreenContainer;

    private CustomChromeClient chromeClient;
    private WebSettings webSettings;
    /**
     * Non-null exactly while a fullscreen custom view is shown; the back key and onShowCustomView
     * both test it.
     */
    private View customView = null;
    /**
     * True from onPageStarted until onPageFinished; shareCurrentPage does nothing while it is set.
     */
    private boolean pageLoading = false;
    //判断是否是第一次页面跳转
    private boolean firstPage = true;
    /**
     * Cleared at each page start, then set to the first resource URL containing .png or .jpg, and
     * exposed through getDefaultImageUrl.
     */
    private String lastImageUrl = null;
    /**
     * Read from an intent extra that defaults to true; it gates both onReceivedTitle and message
     * code 6.
     */
    private boolean canUpdateTitle = true;

    /**
     * A Handler built without a looper binds to the constructing thread's looper, which is the
     * main thread for an activity, so every handleMessage branch may touch views.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    private DownloadHelper downloadHelper;
    private ShareHelper shareHelper;
    private JavascriptMessageHelper jsMessageHelper;

    /**
     * Taken from the can_go_back extra; unless the renewal-page case applies, it decides whether
     * the back key walks the WebView history.
     */
    private boolean canGoBack;
    private String fromSource;
    /**打开时的页面地址，只有与它同站的页面消息才会被执行**/
    private String openedUrl;

    /**
     * Shared by captureScreenshot and shareImage; each overwrites it, and it is dismissed in that
     * flow's UI-thread step.
     */
    private Dialog loadingDialog;
    /**
     * Stays true from the start of an image load until its failure or completion, so repeated
     * share-image messages are dropped meanwhile.
     */
    private boolean imageSaving = false;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Handles message code 13. It grabs the WebView bitmap on the calling thread, crops and saves
     * it on a background thread, then hands it to ShareHelper back on the UI thread.
     */
    private void captureScreenshot() {
        if (webView == null || shareHelper == null) {
            return;
        }
        final Bitmap screenshot = ScreenCapture.capture(webView);
        if (screenshot == null) {
            return;
        }
        // The dialog shows at once; the UI-thread runnable below dismisses it after the share
        // call.
        loadingDialog = DialogUtils.showDefaultDialog(this);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                int bitmapWidth = screenshot.getWidth();
                int bitmapHeight = screenshot.getHeight();

                //分享就4:3比例分享
                int shareBitmapWidth = bitmapWidth;
                // Sets the share height to four thirds of the width, giving a 3:4 portrait frame;
                // for example, a width of 1080 gives a height of 1440.
                int shareBitmapHeight = bitmapWidth * 4 / 3;
                Bitmap bitmap;
                // Centres the crop vertically: a 1080x2000 capture gives (2000 - 1440) / 2 = 280,
                // so rows 280 to 1719 are kept. The value is zero or negative only when the branch
                // below skips cropping.
                int offSetY = (bitmapHeight - shareBitmapHeight) / 2;

                // A capture no taller than the 3:4 height is shared uncropped rather than padded.
                if (bitmapHeight <= shareBitmapHeight) {
                    bitmap = screenshot;
                } else {
                    bitmap = BitmapCropper.crop(screenshot,
                        0, offSetY, shareBitmapWidth, shareBitmapHeight);
                }

                if (bitmap == null) {
                    return;
                }

                // Writing the file happens here on the background thread, off the UI thread.
                final String imagePath = ScreenCapture.saveBitmap(bitmap);

                final Bitmap result = bitmap;
                // ShareHelper and the dialog are used only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareHelper.shareWithBitmap(result, imagePath);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles message code 14. It loads the JSON's image URL, saves it to the album directory,
     * then opens the image share dialog with the loaded bitmap, its saved path and the full JSON.
     */
    private void shareImage(JSONObject jsonObject) {
        // The network check runs before the null and empty checks, so an offline device always
        // sees the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.showToast(this, getResources().getString(R.string.t3));
            return;
        }
        if (jsonObject == null) {
            return;
        }
        final JSONObject data = jsonObject;
        final String imageUrl = jsonObject.optString("image");
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Drops the request while a previous image is still loading or saving.
        if (imageSaving) {
            return;
        }
        imageSaving = true;
        loadingDialog = DialogUtils.showDefaultDialog(this);
        // The loader reports the result through callbacks. Completion moves the disk write to a
        // background thread, and failure ends the flow right away.
        AppManager.getImageLoader().loadImage(imageUrl, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                // Clearing the flag after a failure lets the next share-image message try again.
                ToastUtils2.showToast(BrowserActivity.this, "网络状态不佳，请重试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                imageSaving = false;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // saveBitmapToFile does blocking file IO, so it runs here off the UI thread.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final String savePath = saveBitmapToFile(imageUrl, loadedImage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareHelper.showImageShareDialog(loadedImage, savePath, data);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // The flag is reset only after the dialog is shown, which ends the
                                // single-request window.
                                imageSaving = false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Names the file after the MD5 of the URL, so the same URL always maps to the same JPEG and is
     * written only once. The absolute path is returned on every exit path.
     */
    private String saveBitmapToFile(String url, Bitmap bitmap){
        File savePath = new File(AppConfig.duankuAlbumDir);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        String imgFileName = Md5Utils.getMd5(url) + ".jpg";
        File saveFile = new File(savePath, imgFileName);
        // An existing file is returned without encoding the bitmap again.
        if (FileUtils2.fileExists(saveFile.getAbsolutePath())) {
            return saveFile.getAbsolutePath();
        }
        FileOutputStream fos = null;
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            fos = new FileOutputStream(saveFile);
            // Encodes as JPEG at the maximum quality setting of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 通知系统图库扫描该文件
            AppManager.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, PermissionHelper.getUriForFile(
                            AppManager.getApplication(), saveFile)));
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the same path is still returned; the finally block closes the
            // stream either way.
            return saveFile.getAbsolutePath();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return saveFile.getAbsolutePath();
    }

    @Override
    protected boolean shouldSetupSlidingMenu() {
        // The sliding menu is set up only when the KEY_IS_GIRL_TEAM_PAGE extra is true; the same
        // flag also picks the top-bar icon in onCreate.
        return getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false);
    }

    @Override
    protected void onSlideReady() {
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the URL checks; it defaults to allowing the page title to replace the
        // activity title.
        canUpdateTitle = getIntent().getBooleanExtra("KEY_IS_CAN_UPDATE_TITLE", true);

        String url = getIntent().getStringExtra("key_url");
        if (KgmvLog.isDebugEnabled()) {
            KgmvLog.info("urlIfNeed: " + url);
        }
        // A data URI takes precedence over the key_url extra when both are present.
        Uri uri = getIntent().getData();
        // With neither source the activity closes at once, without a transition animation, before
        // any view is inflated.
        if (uri == null && TextUtils.isEmpty(url)) {
            FxLogger.warn("BROWSER", "uri is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        if (uri != null)  {
            url = uri.toString();
        }
        // Catches a data URI whose string form is empty, even though the earlier check passed.
        if (TextUtils.isEmpty(url)) {
            FxLogger.warn("BROWSER", "url is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // Fixed at launch and never updated by navigation, so isOpenedSite always compares against
        // the site the activity was opened with.
        openedUrl = url;
        fromSource = getIntent().getStringExtra("key_from");

        setHomeAsUpVisible(true);
        // Views exist only after this point. onDestroy uses a non-null container as its sign that
        // setup got this far.
        setContentView(R.layout.a2);

        container = (ViewGroup) findView(R.id.cb);
        webView = (WebView) findView(R.id.s);
        progressBar = (ProgressBar) findView(R.id.cc);
        fullscreenContainer = (FrameLayout) findView(R.id.cd);

        webSettings = webView.getSettings();
        // initWebSettings reads both webSettings and webView, so it must run after both are
        // assigned.
        initWebSettings();

        downloadHelper = new DownloadHelper(this);
        shareHelper = new ShareHelper(this);
        jsMessageHelper = new JavascriptMessageHelper(this,
            getIntent().getBooleanExtra("KEY_IS_CANCEL_ACCOUNT", false),
            fromSource);

        // Registered only on the full-setup path; onDestroy unregisters it under the same
        // container check.
        registerNetworkReceiver();

        boolean showMoreButton = getIntent().getBooleanExtra("show_more_button", true);
        canGoBack = getIntent().getBooleanExtra("can_go_back", true);

        if (showMoreButton) {
            initMoreButton();
        }
        // The client is set before loadUrl so that the first onPageStarted can send custom schemes
        // through handleUrlScheme.
        webView.setWebViewClient(new BrowserWebViewClient());
        // Exposes the checker to page scripts as hijeck_caller; onPageFinished calls its check
        // method. It receives this activity's hashCode, the same value compared against
        // BrowserActionItem.type below.
        webView.addJavascriptInterface(new HijackingDefender.JsHijackChecker(HijackingDefender.getInstance(),
                hashCode()), "hijeck_caller");
        chromeClient = new CustomChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setDownloadListener(downloadHelper.getDownloadListener());

        // Starts the first load; onPageStarted's firstPage branch then decides whether the URL is
        // a scheme to hand off.
        webView.loadUrl(url);

        if (getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false)) {
            setGirlTeamIcon();
        }
    }

    /**
     * 注册网络回调
     */
    private void registerNetworkReceiver() {
        // Listens for connectivity changes so the NetType part of the user agent can be rebuilt.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);
        // The receiver calls appendUserAgent on webView, which is already assigned when this runs
        // in onCreate.
        registerReceiver(networkReceiver, filter);
    }

    /**
     * 销毁网络回调
     */
    private void unregisterNetworkReceiver() {
        // Exceptions are swallowed, for example the IllegalArgumentException thrown when the
        // receiver is not registered.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    private void initWebSettings() {
        // JavaScript must be enabled for the prompt-based command channel and the injected
        // hijeck_caller check script.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 支持放大缩小
        webSettings.setBuiltInZoomControls(true);

        // Lets page media start without a user tap; the setter needs API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Allows http resources inside https pages; the mixed-content setter needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Runs last, after the other settings, reading whatever user agent the WebView currently
        // has.
        appendUserAgent(webView);
    }

    /**
     * Static so other WebViews can reuse it. Any earlier " kgshortvideo" suffix is cut off first,
     * so repeated calls replace the suffix instead of stacking it.
     */
    public static void appendUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        int tempId = userAgent.indexOf(" kgshortvideo");
        if (tempId != -1) {
            userAgent = userAgent.substring(0, tempId);
        }
        // Appends the version code, channel name and network type; for example, a Wi-Fi connection
        // ends the string with " NetType/WIFI".
        userAgent += " kgshortvideo/6." + AppManager.getVersionCode() + "." + AppManager.getChannelName() + " NetType/" +
                getNetType(webView.getContext());
        settings.setUserAgentString(userAgent);
    }

    /**
     * 网络回调
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        // Each connectivity broadcast rebuilds the user agent with the current network type.
        @Override
        public void onReceive(Context context, Intent intent) {
            BrowserActivity.appendUserAgent(webView);
        }
    };

    /**
     * Maps NetworkUtils codes -1 to 3 onto labels; any other code falls back to the literal
     * "UNKNWON" exactly as spelled.
     */
    private static String getNetType(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        String netTypeStr = "UNKNWON";
        switch (netType) {
            case -1:
                netTypeStr = "NONE";
                break;
            case 0:
                netTypeStr = "WIFI";
                break;
            case 1:
                netTypeStr = "2G";
                break;
            case 2:
                netTypeStr = "3G";
                break;
            case 3:
                netTypeStr = "4G";
                break;
        }
        return netTypeStr;
    }

    /**
     * Adds the more icon to the top bar with a 20dp right margin; tapping it opens the popup menu.
     */
    private void initMoreButton() {
        moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.qt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = DeviceUtils.dpToPx(this, 20);
        params.gravity = Gravity.CENTER_VERTICAL;
        addTopRightView(moreButton, params);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });
    }

    /**
     * Compares only host and scheme. For example, an opened URL on https with some host matches a
     * page on the same host in different letter case and with any path, but the same host over
     * http does not match.
     */
    private boolean isOpenedSite(String pageUrl) {
        if (openedUrl == null || pageUrl == null) {
            return false;
        }
        Uri expected = Uri.parse(openedUrl);
        Uri actual = Uri.parse(pageUrl);
        // A null host on the opened URL always yields false, and so does a null pageUrl or
        // openedUrl above.
        return expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
                && TextUtils.equals(expected.getScheme(), actual.getScheme());
    }

    /**
     * Handles message code 4. It runs the given text as a window member call, for example "foo(1)"
     * becomes "javascript:window.foo(1)", and only while isActive is set.
     */
    private void callWindowJavascript(String javascriptPart) {
        if (isActive && javascriptPart != null && !TextUtils.isEmpty(javascriptPart)) {
            String javascriptExec = "window." + javascriptPart;
            webView.loadUrl("javascript:" + javascriptExec);
        }
    }

    /**
     * The container check skips cleanup when onCreate finished before inflating the views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (container != null) {
            unregisterNetworkReceiver();
            // Detaches the WebView from its parent before destroy.
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            jsMessageHelper.closeAllSockets();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses WebView timers and media along with the activity; the matching resume is in
        // onResume.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    /**
     * Leaving fullscreen here restores portrait orientation and the top bar before the activity
     * goes to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Any exception from the base back handling is turned into a plain finish.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Order matters: a fullscreen custom view is closed first, then WebView history is walked,
        // and only then does the base class see the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldHandleBack()) {
            if (customView != null) {
                chromeClient.onHideCustomView();
                return true;
            }
            if (webView.canGoBack()) {
                FxLogger.warn("BROWSER", "webview 返回上一页");
                webView.goBack();
                return true;
            }
        }
        return super.onKeyEvent(keyCode, event);
    }

    /**
     * On the renewal page with history, back always walks the WebView history, even when
     * can_go_back was false.
     */
    private boolean shouldHandleBack() {
        if (webView != null) {
            String url = webView.getUrl();

            //续费页面优先处理web的回退事件，否则根据can_go_back参数来决定
            if (!TextUtils.isEmpty(url)
                    && url.contains("rmobile/liveMall/views/renewal")
                    && webView.canGoBack()) {
                return true;
            }
        }
        return canGoBack;
    }

    @SuppressWarnings("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 100 and 200 return early, so neither jsMessageHelper.onActivityResult nor
        // super sees them; 400 and 500 fall through to both.
        if (requestCode == 100) {
            jsMessageHelper.resumePendingLogin();
            return;
        } else if (requestCode == 200) {
            jsMessageHelper.startLoginPage(this);
            return;
        } else if (requestCode == 400) {
            if (uploadCallback == null) {
                return;
            }
            // A cancelled pick or a missing intent delivers null to the single-file callback.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            uploadCallback.onReceiveValue(result);
            // Clearing the callback keeps a later result from answering a chooser that is already
            // done.
            uploadCallback = null;
        } else if (requestCode == 500) {
            handleFileResult(requestCode, resultCode, intent);
        }

        if (jsMessageHelper != null) {
            jsMessageHelper.onActivityResult(requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Gathers every URI in the clip data, but a non-null data string then replaces them with a
     * single URI. For example, two clip items plus a data string yield only the data string's URI.
     */
    @SuppressWarnings("NewApi")
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 500 || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    result[i] = item.getUri();
                }
            }
            if (dataString != null) {
                result = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered even with null, which is how a cancelled pick reaches the
        // WebView.
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }

    /**
     * Inflates the menu once and gives all four items moreClickListener; the item with id ce is
     * hidden in debug mode.
     */
    private void showMorePopup(View v) {
        if (morePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.a3, null);
            int width = getResources().getDimensionPixelOffset(R.dimen.c2);
            View shareButton = addTopCenterView(view, R.id.ce, moreClickListener);
            addTopCenterView(view, R.id.cg, moreClickListener);
            addTopCenterView(view, R.id.ck, moreClickListener);
            addTopCenterView(view, R.id.ci, moreClickListener);

            if (AppManager.isDebugMode()) {
                shareButton.setVisibility(View.GONE);
            }

            morePopup = new SafePopupWindow(view,
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            morePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // Right-aligns the popup inside the container, less a margin: a container width of 1080,
        // popup width of 400 and margin of 30 give x = 650. The y value is the container's top on
        // screen.
        int x = (int) (container.getWidth() - morePopup.getWidth()
            - getResources().getDimension(R.dimen.dx));
        morePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1]);
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    private void reloadPage() {
        webView.reload();
    }

    private void copyPageUrl() {
        ClipboardUtils.copyText(this, webView.getUrl());
        toast = ToastUtils2
            .showToast(this, getString(R.string.pp));
    }

    private void shareCurrentPage() {
        // Sharing is refused until the current page finishes loading.
        if (pageLoading) {
            return;
        }
        shareHelper.requestShareConfig();
    }

    /**
     * An exception from startActivity, such as no app handling ACTION_VIEW, ends in the no-browser
     * toast.
     */
    private void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String currentUrl;
        try {
            currentUrl = webView.getUrl();
            if (TextUtils.isEmpty(currentUrl)) {
                return;
            }
            intent.setData(Uri.parse(currentUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast = ToastUtils2
                .showToast(this, "当前设备没有安装浏览器");
        }
    }

    /**
     * Returns true when the URL was handed off or consumed, so the caller stops WebView loading.
     * It covers live-room links, fanxing2 send.message commands and two payment-app schemes;
     * anything else returns false.
     */
    public static boolean handleUrlScheme(WebView webview, String url) {
        Context context = webview.getContext();
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.startsWith("fanxing://live.example?action=")
                || url.startsWith("fanxing://live.example/?action=")
                || url.startsWith("http://live.example/?action=")) {
            // If building or starting the live-room intent throws, control falls through to the
            // final return false.
            try {
                Intent intent;
                intent = FxCoreLiveActivity.createViewIntent(context, false, url);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("fanxing2://")) {
            // Only fanxing2 URLs carrying the send.message prefix are consumed; other fanxing2
            // URLs return false.
            int start = url.indexOf("fanxing2://send.message/?");
            if (start != -1) {
                String msg = url.substring(start + "fanxing2://send.message/?".length());
                try {
                    // If decoding fails, the still-encoded text is passed on unchanged.
                    msg = URLDecoder.decode(msg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                FxLogger.info("BROWSER", "url message:" + msg);
                // Passes the current page URL along with the decoded message to the command
                // handler.
                JavascriptMessageHelper.handleCmd600(context, false, webview.getUrl(), msg);
                return true;
            }
        } else if (url.startsWith("weixin://wap/pay?")) {
            // The scheme is opened only when the matching package is installed; either way true is
            // returned so the WebView never tries to load the raw scheme.
            if (AppInstallChecker.isAppInstalled(context, "com.tencent.mm")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                ToastUtils2.showToastWithDuration(context, "还没安装微信额", Toast.LENGTH_LONG);
            }
            return true;
        } else if (url.startsWith("alipays://")) {
            // Same install check and hand-off as the previous branch, for the second payment-app
            // package.
            if (AppInstallChecker.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                ToastUtils2.showToastWithDuration(context, "还没安装支付宝额", Toast.LENGTH_LONG);
            }
            return true;
        }
        return false;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void sendMessage(Message message) {
        messageHandler.sendMessage(message);
    }

    /**
     * Drives fullscreen video, titles, progress, the prompt-based command channel, geolocation and
     * file choosing for the page.
     */
    class CustomChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            FxLogger.debug("BROWSER", "onShowCustomView");
            // A second custom view while one is already shown is refused and closed at once
            // through its callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Fullscreen video forces landscape and hides the top bar; onHideCustomView undoes
            // each of these steps.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideTopBar();
        }

        @Override
        public void onHideCustomView() {
            FxLogger.debug("BROWSER", "onHideCustomView");
            // Does nothing when no custom view is shown, so onStop and the back key can call it
            // without checking.
            if (customView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            fullscreenContainer.removeView(customView);
            customView.setVisibility(View.GONE);
            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clearing the field is what lets the back key and onShowCustomView act normally
            // again.
            customView = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showTopBar();
        }

        @Override
        @Deprecated
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the storage the page asked for, for example 10 MB requested gives a 20
            // MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (canUpdateTitle) {
                setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress is sent as message code 3 with the percentage in arg1.
            messageHandler.obtainMessage(3, newProgress, 0).sendToTarget();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // prompt() is the page-to-app command channel. Text is forwarded as message code 5
            // only when it is non-empty, does not start with the excluded start.music scheme, and
            // the page is on the opened site.
            if (!TextUtils.isEmpty(message) && !message.startsWith("kugouurl://start.music/?") && isOpenedSite(url)) {
                int start = message.indexOf("fanxing2://send.message/?");
                if (start != -1) {
                    message = message.substring(start + "fanxing2://send.message/?".length());
                }
                FxLogger.info("BROWSER", "收到网页调用信息message:" + message);
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = message;
                sendMessage(msg);
            }
            // Every prompt is confirmed with "true" without showing a dialog, whether or not it
            // was forwarded.
            result.confirm("true");
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants location to the requesting origin for this request only; the final false
            // means it is not remembered.
            callback.invoke(origin, true, false);
        }

        // For Android >= 5.0
        @SuppressWarnings("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Stored for handleFileResult, which answers it when request code 500 comes back.
            BrowserActivity.this.filePathCallback = filePathCallback;
            ArrayList<String> acceptTypes = null;
            boolean captureEnabled = false;
            if (fileChooserParams != null) {
                String[] types = fileChooserParams.getAcceptTypes();
                if (types != null && types.length > 0) {
                    acceptTypes = parseAcceptTypes(types);
                }
                // Multiple-selection mode sets captureEnabled, which openFileChooser turns into
                // allowing multiple picks.
                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    captureEnabled = true;
                }
            }
            String type = "*/*";
            // A single accepted type is used as is; none or several fall back to any type. For
            // example, "image/png,image/jpeg" splits into two entries and gives any type.
            if (acceptTypes != null && acceptTypes.size() == 1 && !TextUtils.isEmpty(acceptTypes.get(0))) {
                type = acceptTypes.get(0);
            }
            if (Logger2.enabled) {
                Logger2.errorWithTag("webchooser", "onShowFileChooser : type = " + type);
            }
            // The first argument false makes openFileChooser use request code 500, the multi-URI
            // path.
            BrowserActivity.this.openFileChooser(false, type, captureEnabled);
            return true;
        }

    }

    private ArrayList<String> parseAcceptTypes(String[] types) {
        ArrayList<String> acceptTypes = new ArrayList<String>();
        if (types != null && types.length > 0) {
            for (String type : types) {
                if (!TextUtils.isEmpty(type)) {
                    String[] subTypes = type.split(",");
                    if (subTypes.length > 0) {
                        for (int i = 0; i < subTypes.length; i++) {
                            if (!TextUtils.isEmpty(subTypes[i])) {
                                acceptTypes.add(subTypes[i]);
                            }
                        }
                    }
                }
            }
        }
        return acceptTypes;
    }

    /**
     * Routes navigation, page start and finish, resource loads and SSL errors; progress updates
     * reach the UI through the handler.
     */
    class BrowserWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Only one payment check URL on two specific platform release strings is fetched
                // by hand with a Referer header; every other request uses default loading.
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb") &&
                        (Build.VERSION.RELEASE.equals("4.4.3") || Build.VERSION.RELEASE.equals("4.4.4"))) {
                    // 请求微信支付的url
                    URL url1 = URI.create(url).toURL();
                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    // 加referrer
                    connection.setRequestProperty("Referer", "http://m.live.example/");
                    connection.setRequestMethod("GET");
                    InputStream inputStream = connection.getInputStream();
                    // The connection's stream is handed to the WebView as the response body, with
                    // mime type "html".
                    return new WebResourceResponse("html", "UTF-8", inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FxLogger.info("BROWSER", "onPageStarted: " + url);
            lastImageUrl = null;
            pageLoading = true;
            // Only the first page is checked for app schemes here; later pages are checked in
            // shouldOverrideUrlLoading.
            if (firstPage) {
                firstPage = false;
                if (handleUrlScheme(webView, url)) {
                    view.stopLoading();
                    finish();
                }
            }
            // When a page equal to pendingUrl, set by a BrowserActionItem event, starts loading,
            // loading stops and the activity finishes.
            if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(url)) {
                view.stopLoading();
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            // Message code 2 hides the progress bar.
            messageHandler.sendEmptyMessage(2);

            FxLogger.debug("BROWSER", "onPageFinished 加载完成：" + url);
            // Builds a script passing the URL and the page's html inner markup to
            // hijeck_caller.check; the URL is placed inside single quotes.
            String script = "javascript:window.hijeck_caller.check('" + url +
                    "','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
            // 支付宝页面不注入检测脚本
            if (!url.startsWith("https://mclient.alipay.com")) {
                view.loadUrl(script);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FxLogger.debug("BROWSER", "shouldOverrideUrlLoading 处理后的url：" + url);
            // fanxing2 commands are dropped unless the current page is on the opened site.
            if (url.startsWith("fanxing2://") && !isOpenedSite(view.getUrl())) {
                return true;
            }
            if (handleUrlScheme(webView, url)) {
                return true;
            }
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://m.live.example");
            // Non-scheme links are loaded manually with a Referer header, and message code 1
            // resets and shows the progress bar; true is always returned.
            webView.loadUrl(url, extraHeaders);
            messageHandler.sendEmptyMessage(1);
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            FxLogger.verbose("BROWSER", "doUpdateVisitedHistory:isReload:" + isReload
                + "  -->url" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Keeps only the first image-like resource since page start, matched by .png or .jpg
            // anywhere in the URL.
            if (lastImageUrl == null) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains(".png") || url.contains(".jpg")) {
                        lastImageUrl = url;
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handleSslError(view, handler, error);
        }
    }

    /**
     * Every branch, including an empty user agent and the two listed version strings, cancels the
     * request, so pages with certificate errors are not loaded; exceptions are swallowed.
     */
    public void handleSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            String userAgent = webView.getSettings().getUserAgentString();
            if (TextUtils.isEmpty(userAgent)) {
                handler.cancel();
            } else {
                if (userAgent.contains("Chrome/54.0.2840.68")
                        || userAgent.contains("Chrome/54.0.2840.85")) {
                    handler.cancel();
                } else {
                    handler.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A single-URI callback that is answered and cleared when request code 400 returns.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser and answered and cleared in handleFileResult.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Opens a picker for openable content of the given type, but only if some app can resolve the
     * intent. single selects request code 400, otherwise 500 is used, with multiple selection
     * allowed on API 21 and up when captureEnabled is set.
     */
    private void openFileChooser(boolean single, String type, boolean captureEnabled) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        if (DeviceUtils.isIntentResolvable(getActivity(), intent)) {
            try {
                if (single) {
                    startActivityForResult(intent, 400);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && captureEnabled) {
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }
                    startActivityForResult(intent, 500);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getDefaultImageUrl() {
        return lastImageUrl;
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; messages arriving after
     * it is collected or finishing are dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<BrowserActivity> activityRef;

        MessageHandler(BrowserActivity activity) {
            activityRef = new WeakReference<BrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Codes 1 to 3 drive the progress bar: 1 shows it at zero, 2 hides it, 3 sets arg1 as
            // the progress.
            if (msg.what == 1) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(0);
            } else if (msg.what == 2) {
                activity.progressBar.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                activity.progressBar.setProgress(msg.arg1);
            } else if (msg.what == 4) {
                activity.callWindowJavascript((String) msg.obj);
            } else if (msg.what == 5) {
                // Code 5 carries prompt text from onJsPrompt to the command dispatcher.
                activity.jsMessageHelper.dispatchCommand((String) msg.obj);
            } else if (msg.what == 6) {
                if (activity.canUpdateTitle) {
                    activity.setTitle(String.valueOf(msg.obj));
                }
            } else if (msg.what == 7) {
                // Codes 7, 14 and 8 carry a JSONObject for the share dialog, image sharing and
                // share configuration.
                activity.shareHelper.showShareDialog((JSONObject) msg.obj);
            } else if (msg.what == 14) {
                activity.shareImage((JSONObject) msg.obj);
            } else if (msg.what == 8) {
                activity.shareHelper.dispatchShareConfig((JSONObject) msg.obj);
            } else if (msg.what == 9) {
                // Code 9 replies -1 to the page, the same code that ShareEvent statuses other than
                // 0 and 1 produce.
                activity.jsMessageHelper.replyResultCode(-1);
            } else if (msg.what == 209) {
                if (msg.obj != null) {
                    activity.handleJsonMessage((JSONObject) msg.obj);
                }
            } else if (msg.what == 13) {
                activity.captureScreenshot();
            }
        }
    }

    private void handleJsonMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
    }

    /** share **/
    public void onEventMainThread(ShareEvent event) {
        if (event == null) {
            return;
        }

        // Maps status 0 to reply 1 and status 1 to reply 0; any other status replies -1.
        if (event.status == 0) {
            jsMessageHelper.replyResultCode(1);
        } else if (event.status == 1) {
            jsMessageHelper.replyResultCode(0);
        } else {
            jsMessageHelper.replyResultCode(-1);
        }
    }

    public void onEventMainThread(CountHolder event) {
        if (event == null) {
            return;
        }
        // Forwards the event's count to the page as the command reply.
        jsMessageHelper.replyResult(event.count);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks within the one-second throttle window return before reaching the popup
            // dismiss.
            if (!ActionThrottle.tryAcquire1s()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.ci) {
                openInBrowser();
            } else if (id == R.id.ce) {
                shareCurrentPage();
            } else if (id == R.id.ck) {
                copyPageUrl();
            } else if (id == R.id.cg) {
                reloadPage();
            }
            dismissMorePopup();
        }
    };

    private void setGirlTeamIcon(){
        setTopBarDrawable(R.drawable.a5y);
    }

    /**旧页面跳到新页面，跳转后关闭旧的页面**/
    private String pendingUrl;
    /**
     * Acts only on events whose type equals this activity's hashCode and whose title equals the
     * decoded current URL. It then loads the event's url and records the title as pendingUrl for
     * onPageStarted.
     */
    public void onEventMainThread(BrowserActionItem browserActionItem) {
        if (browserActionItem == null) {
            return;
        }
        if (browserActionItem.type != hashCode()) {
            return;
        }
        if (webView == null || isFinishing()) {
            return;
        }
        try {
            // A null current URL makes decode throw; the catch below absorbs it.
            String currentUrl =URLDecoder.decode(webView.getUrl(),"UTF-8");
            if (TextUtils.isEmpty(currentUrl)) {
                return;
            }
            if (!currentUrl.equals(browserActionItem.title)) {
                return;
            }
            webView.loadUrl(browserActionItem.url);
            // Set after loadUrl; onPageStarted compares each starting URL with it.
            pendingUrl = browserActionItem.title;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
