/*
 * A PopupWindow that refuses to show unless its anchor view's context is an Activity that is not
 * finishing. It also tells that Activity through PrivacyCallback: onAgree when shown and onDecline
 * when dismissed. The last anchor's context is kept so dismiss can reach the same Activity.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltatro.fanxing.splash.privacy.PrivacyCallback;
import com.zaltatro.fanxing.splash.privacy.PrivacyResult;

public class SafePopupWindow extends PopupWindow implements PrivacyResult {

    /**
     * Set by each guarded show call that has a non-null anchor. If it stays null, dismiss skips
     * the callback.
     */
    private Context anchorContext;

    public SafePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SafePopupWindow() {
    }

    public SafePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // A null parent skips every check and goes straight to the platform show.
        if (parent != null) {
            anchorContext = parent.getContext();
            // Without an Activity, or with a finishing one, the call returns and nothing is shown.
            if (!(anchorContext instanceof Activity)) {
                return;
            }
            if (((Activity) anchorContext).isFinishing()) {
                return;
            }
            // onAgree runs before the window is actually shown.
            if (anchorContext instanceof PrivacyCallback) {
                ((PrivacyCallback) anchorContext).onAgree(this);
            }
        }

        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {

        // Same checks as showAtLocation. Only this four-argument overload is guarded.
        if (anchor != null) {
            anchorContext = anchor.getContext();
            if (!(anchorContext instanceof Activity)) {
                return;
            }
            if (((Activity) anchorContext).isFinishing()) {
                return;
            }
            if (anchorContext instanceof PrivacyCallback) {
                ((PrivacyCallback) anchorContext).onAgree(this);
            }
        }

        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        // The callback fires on every dismiss call, including repeated ones, and always before the
        // platform dismiss.
        if (anchorContext != null && anchorContext instanceof PrivacyCallback) {
            ((PrivacyCallback) anchorContext).onDecline(this);
        }
        super.dismiss();
    }

}
