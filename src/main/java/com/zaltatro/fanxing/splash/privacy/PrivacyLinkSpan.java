/*
 * Clickable span for one agreement link: it is drawn in a fixed blue with no underline, and a tap
 * opens its URL through PageNavigator.openBrowser with the context it was built with.
 */
package com.zaltatro.fanxing.splash.privacy;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageNavigator;

public class PrivacyLinkSpan extends ClickableSpan {

    private final Context context;
    private final String text;
    private final String url;

    public PrivacyLinkSpan(Context context, String text, String url) {
        this.context = context;
        this.text = text;
        this.url = url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link style, which would underline the text and use the theme's link
        // colour.
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#0090ff"));
    }

    @Override
    public void onClick(View widget) {
        PageNavigator.openBrowser(context, url, false);
    }

}
