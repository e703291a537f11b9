/*
 * Shows the URL passed as the launching intent's data in a WebView with JavaScript enabled. It
 * copies each page title into the title view, and it closes when the acp view is clicked or when
 * no URL is given.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b1);
        WebView share_web = (WebView) findViewById(R.id.b8n);
        // The title id comes from a different R class than the layout.
        share_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((TextView) findViewById(com.umeng.umzid.R.id.title)).setText(title);
            }
        });
        share_web.getSettings().setJavaScriptEnabled(true);
        // The data Uri is loaded as a string without changes. If it is missing or empty, the
        // activity finishes before anything loads.
        Uri uri = getIntent().getData();
        String url = null;
        if (uri != null) {
            url = uri.toString();
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        share_web.loadUrl(url);
        // The click listener is attached only once a URL has been loaded.
        findViewById(R.id.acp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
