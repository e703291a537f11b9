package com.zaltatro.fanxing.core.modul.browser.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.zaltatro.fanxing.b.b.share.WeChatModule;
import com.zaltatro.fanxing.common.share.ControllerFactory;
import com.zaltatro.shortvideo.core.share.ShareModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The in-app browser's share: what the page asks to share is what goes to the share target.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void aPageShareAfterAScreenshotShareSharesThePage() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WebView webView = new WebView(activity);
        final List<Bundle> shared = new ArrayList<>();
        ShareHelper helper = new ShareHelper(new ShareHost() {
            public Activity getHostActivity() { return activity; }
            public String getDefaultImageUrl() { return null; }
            public WebView getWebView() { return webView; }
            public void sendMessage(Message message) { }
        });
        // The WeChat target records what it is given.
        ReflectionHelpers.setField(helper, "shareService", new ControllerFactory(activity) {
            @Override
            public ShareModule getTask(int code) {
                return new WeChatModule(activity) {
                    @Override
                    public void share(Bundle params) {
                        shared.add(params);
                    }
                };
            }
        });
        helper.shareWithBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "shot.png");
        helper.dispatchShareConfig(new JSONObject("{\"onShareWechat\":{\"title\":\"page\",\"image\":\"\"}}"));
        assertEquals("page", shared.get(0).getString("title"));
        assertFalse(shared.get(0).containsKey("type"));
    }
}
