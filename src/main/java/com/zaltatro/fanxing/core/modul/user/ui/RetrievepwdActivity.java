/*
 * Shows a password-reset web page in a WebView that fills the whole activity, titled from the
 * "title" extra or a fixed default. Settings turn on JavaScript, DOM storage, zoom, wide-viewport
 * layout and an app cache in a private app directory. Links followed in the page load in the same
 * WebView, and the back key walks the page history before leaving the screen.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

public class RetrievepwdActivity extends BaseUIActivity{

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        String titString = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(titString)){
            setTitle("手机找回密码");
        }else{
            setTitle(titString);
        }
        webView = new WebView(this);
        setContentView(webView);

        // Any exception during setup is printed and reported with a toast, leaving the WebView
        // without a page.
        try{
            WebSettings setting = webView.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            setting.setSupportZoom(true);
            setting.setDomStorageEnabled(true);
            setting.setAppCacheEnabled(true);
            // 1024 * 1024 * 8 bytes is 8 MB.
            setting.setAppCacheMaxSize(1024 * 1024 * 8);
            String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            setting.setAppCachePath(appCachePath);
            setting.setAllowFileAccess(true);
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            webView.loadUrl("https://h5.example/apps/reset-pwd/dist/#/index");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Loading the URL here and returning true keeps every navigation inside this
                    // WebView.
                    webView.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
        }catch(Exception e){
            e.printStackTrace();
            ToastUtils2.showToast(this,"出错了~,请稍候重试!");
        }
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history while any exists; otherwise the base class handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }else{
            return super.handleKeyDown(keyCode,event);
        }
    }
}
