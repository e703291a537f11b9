/*
 * Dialog base for share panels. Each show registers it with EventBus, builds the title once
 * through the subclass, and fetches share content through ShareLinkProtocol while none is held. A
 * ShareEvent closes the parent dialog stored in the dialog field. Dismissing this dialog also
 * dismisses the parent and unregisters. The registered flag keeps registration and unregistration
 * paired across repeated show and dismiss calls.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.protocol.share.ShareLinkProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.core.share.ShareManager;

import de.greenrobot.event.EventBus;

public abstract class ShareDialogBase extends Dialog {

    protected String shareContent;
    protected String title;
    protected Dialog dialog;
    protected boolean loading;

    protected ShareDialogBase(Activity activity) {
        super(activity);
        // The share manager is only checked for null in the event handler.
        shareManager = AppManager.getShareManager(activity);
    }

    @Override
    public void show() {
        super.show();
        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
        // The title must exist before fetchContent, because the fetch request sends it.
        if (TextUtils.isEmpty(title)) {
            title = buildTitle();
        }
        if (TextUtils.isEmpty(shareContent)) {
            fetchContent();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissParent();
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }

    protected void dismissParent() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected abstract String buildTitle();

    /**
     * The check in show looks only at shareContent, not loading, so showing again before the
     * result arrives starts another fetch.
     */
    protected void fetchContent() {
        loading = true;
        ShareLinkProtocol.fetchShareLink(title, new ShareLinkProtocol.ShareCallback() {

            @Override
            public void onResult(final String content) {
                loading = false;
                shareContent = content;
            }
            
        });
    }

    private ShareManager shareManager;

    private boolean registered;

    /**
     * 收取到分享回调结果，关闭Dialog
     */
    public void onEventMainThread(ShareEvent event) {
        // Closes the parent dialog only when the app gave a share manager.
        if (event == null) {
            // A null event is ignored.
            return;
        }
        if (shareManager == null) {
            return;
        }
        // Only the parent closes here; this dialog itself stays showing.
        dismissParent();
    }

}
