package com.zaltatro.fanxing.core.modul.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-app browser as PageNavigator opens it: it loads the web URL it was given, keeps http links
 * in itself, hands the app's own schemes to the screens they name, and shares the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private BrowserActivity open(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openBrowser(from, url, true);
        return Robolectric.buildActivity(BrowserActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void loadsHttpUrlsInItself() {
        BrowserActivity browser = open("http://127.0.0.1:9/page");
        WebView webView = browser.getWebView();
        assertEquals("http://127.0.0.1:9/page", shadowOf(webView).getLastLoadedUrl());
        assertFalse(browser.isFinishing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1:9/next"));
        assertEquals("https://127.0.0.1:9/next", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://m.live.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void appSchemesOpenTheScreenTheyName() throws Exception {
        BrowserActivity browser = open("http://127.0.0.1:9/page");
        WebView webView = browser.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A page message (command 600) jumps to the page type it names: 1102 is a user's photos.
        String message = "{\"cmd\":600,\"jsonStr\":{\"pageType\":1102,\"params\":{\"fxUserId\":5}}}";
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "fanxing2://send.message/?" + URLEncoder.encode(message, "UTF-8")));
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(PhotoListActivity.class.getName(), className(next));
        assertEquals(5L, next.getLongExtra("user_id", 0));

        // fanxing://live.example?action=... goes to the app's own VIEW handler.
        assertTrue(client.shouldOverrideUrlLoading(webView, "fanxing://live.example?action=openShortVideoHomeTab"));
        next = shadowOf(browser).getNextStartedActivity();
        assertEquals(FxCoreLiveActivity.class.getName(),
                browser.getPackageManager().resolveActivity(next, 0).activityInfo.name);

        // A WeChat payment link without WeChat installed is taken (a toast), not loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay_id=1"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertEquals("http://127.0.0.1:9/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageMessagesAreTakenOnlyFromTheOpenedSite() throws Exception {
        BrowserActivity browser = open("http://127.0.0.1:9/page");
        WebView webView = browser.getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        String message = "{\"cmd\":600,\"jsonStr\":{\"pageType\":1102,\"params\":{\"fxUserId\":5}}}";

        // A page of another site, reached from the opened one, sends it by prompt and by link.
        chrome.onJsPrompt(webView, "http://other.example/", message, "", new JsPromptResult(r -> { }));
        webView.loadUrl("http://other.example/");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "fanxing2://send.message/?" + URLEncoder.encode(message, "UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(browser).getNextStartedActivity());

        // The opened site's own page is heard.
        chrome.onJsPrompt(webView, "http://127.0.0.1:9/page", message, "", new JsPromptResult(r -> { }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoListActivity.class.getName(), className(shadowOf(browser).getNextStartedActivity()));
    }

    @Test
    public void firstPageWithAnAppSchemeClosesTheBrowser() {
        String url = "fanxing://live.example?action=openShortVideoHomeTab";
        BrowserActivity browser = open(url);
        WebView webView = browser.getWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        assertTrue(browser.isFinishing());
        assertEquals(Uri.parse(url), shadowOf(browser).getNextStartedActivity().getData());
    }

    @Test
    public void withoutUrlItCloses() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(from, BrowserActivity.class)).setup().get();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void sharingThePageOffersTheShareTargets() {
        BrowserActivity browser = open("http://127.0.0.1:9/page");
        ReflectionHelpers.<View>getField(browser, "moreButton").performClick();
        PopupWindow more = ReflectionHelpers.getField(browser, "morePopup");
        // A tap a while after the start (the throttle's last tap may be an earlier test's).
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        more.getContentView().findViewById(R.id.ce).performClick();
        // The page gives no share config in time, so the default targets are offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(5, ((ViewGroup) share.findViewById(R.id.hp)).getChildCount());
    }

    @Test
    public void kgcoolchildLinkReachesTheScreenItNames() throws Exception {
        String h5 = "http://127.0.0.1:9/h5";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("kgcoolchild://com.zaltatro.coolchild"
                + "?action=openShortVideoWebView&url=" + URLEncoder.encode(h5, "UTF-8")));
        // Other apps and browsers may deliver it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.exported);
        FxCoreLiveActivity router = Robolectric.buildActivity(FxCoreLiveActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        Intent launch = shadowOf(router).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), className(launch));
        Bundle data = launch.getBundleExtra("extra_datas");

        // The start hands the bundle's action to PageNavigator, which opens the named page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PageNavigator.handleAction(from, data.getString("extra_action"), data));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), className(next));
        assertEquals(h5, next.getDataString());
    }
}
