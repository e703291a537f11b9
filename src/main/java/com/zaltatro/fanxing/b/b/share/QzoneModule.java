/*
 * Shares to Qzone through a QqShareHelper made on the first share. share turns params into a Qzone
 * bundle and starts the share with a listener that shows a toast for each outcome and posts a
 * ShareEvent on the EventBus. onActivityResult hands Qzone's result back to the helper so the
 * listener gets called. Null params make share do nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.share.QqShareHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class QzoneModule extends BaseModuleController {

    public QzoneModule(Activity activity) {
        super(activity);
    }

    /**
     * Created lazily on the first share. Until then, onActivityResult forwards nothing.
     */
    private QqShareHelper shareHelper = null;

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.pz);
    }

    @Override
    public void share(Bundle params) {
        if (params == null) {
            return;
        }
        if (shareHelper == null) {
            // Kept for later shares and for onActivityResult, which must reach the helper that
            // started the share.
            shareHelper = new QqShareHelper();
        }
        Bundle share = buildQzoneBundle(params);
        // Each outcome posts a ShareEvent: 0 with type 2 on success, 1 with the message on error,
        // and 2 on cancel.
        shareHelper.shareToQzone(activity, share, new QqShareHelper.QzoneShareListener() {

            @Override
            public void onComplete() {
                ToastUtils2.show(activity, R.string.pr);
                // The 2 matches getType and sets this success apart from QqModule's, which carries
                // 1.
                EventBus.getDefault().post(new ShareEvent(0, 2, null));
            }

            @Override
            public void onError(String errorMsg) {
                // An empty error message falls back to a string resource.
                if (TextUtils.isEmpty(errorMsg)) {
                    // The same fallback resource as QqModule uses, so both modules show the same
                    // default error text.
                    errorMsg = activity.getString(R.string.pq);
                }
                ToastUtils2.show(activity, errorMsg);
                EventBus.getDefault().post(new ShareEvent(1, errorMsg));
            }

            @Override
            public void onCancel() {
                ToastUtils2.show(activity, R.string.po);
                // The cancel event carries only its code.
                EventBus.getDefault().post(new ShareEvent(2));
            }

        });
    }

    /**
     * Built fresh from params and always a link share, whatever the share type in params. QqModule
     * also has an image-only form, but this method does not.
     */
    private Bundle buildQzoneBundle(Bundle params) {
        ArrayList<String> urls = new ArrayList<String>();
        String url = getImageUrl(params);
        // A missing or empty image URL is not added to the list.
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        // Qzone gets a list of image URLs. When none is given, one built-in image URL is used, so
        // the list is never empty.
        if (urls.isEmpty()) {
            urls.add("http://p18.qhimg.com/dm/180_300_/" +
                    "t01a41d19e1e85517fe.png");
        }
        Bundle share = new Bundle();
        // Always req_type 1; the image goes as a string list under "imageUrl" instead of a single
        // string.
        share.putInt("req_type", 1);
        share.putString("title", getTitle(params));
        share.putString("summary", getDescription(params));
        share.putString("targetUrl", getUrl(params));
        share.putStringArrayList("imageUrl", urls);
        return share;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10104 reaches the helper, and only once a share has created it.
        if (requestCode == 10104 && shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getCode() {
        return R.drawable.ku;
    }

    @Override
    public int getType() {
        // Also the second value of the success ShareEvent posted in share.
        return 2;
    }

}
