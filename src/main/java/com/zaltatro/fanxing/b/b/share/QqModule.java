/*
 * Shares to QQ through a QqShareHelper made on the first share. share turns the incoming params
 * into a QQ bundle and starts the share with a listener that reports the outcome. onActivityResult
 * passes QQ's result back to that helper so the listener gets called. Null params make share do
 * nothing.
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

public class QqModule extends BaseModuleController {

    public QqModule(Activity activity) {
        super(activity);
    }

    /**
     * Created lazily on the first share. Until then, onActivityResult forwards nothing.
     */
    private QqShareHelper shareHelper = null;

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.py);
    }

    @Override
    public void share(Bundle params) {
        if (params == null) {
            return;
        }
        if (shareHelper == null) {
            // Kept for later shares and for onActivityResult, which has to reach the same helper
            // that started the share.
            shareHelper = new QqShareHelper();
        }
        Bundle share = buildQqBundle(params);
        // Each outcome shows a toast and posts a ShareEvent: 0 with type 1 on success, 1 with the
        // message on error, and 2 on cancel.
        shareHelper.shareToQQ(activity, share, new QqShareHelper.QqShareListener() {

            @Override
            public void onComplete() {
                ToastUtils2.show(activity, R.string.pr);
                // The 1 matches getType, so subscribers can tell a QQ success from a Qzone one,
                // which carries 2.
                EventBus.getDefault().post(new ShareEvent(0, 1, null));
            }

            @Override
            public void onError(String errorMsg) {
                // An empty error message is replaced by a string resource, so the toast is never
                // blank.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.pq);
                }
                ToastUtils2.show(activity, errorMsg);
                // The event carries the replaced text, so subscribers also never get an empty
                // message.
                EventBus.getDefault().post(new ShareEvent(1, errorMsg));
            }

            @Override
            public void onCancel() {
                ToastUtils2.show(activity, R.string.po);
                // The cancel event carries only its code, with no type and no message.
                EventBus.getDefault().post(new ShareEvent(2));
            }

        });
    }

    /**
     * Reads everything through the inherited getters and returns a new bundle; params itself is
     * not changed.
     */
    private Bundle buildQqBundle(Bundle params) {
        Bundle qqShare = new Bundle();
        // Type 2 sends only the local image path, with req_type 5. Every other type sends a link
        // share with req_type 1.
        if (getShareType(params) == 2) {
            qqShare.putInt("req_type", 5);
            // An image-only share carries no title, summary or target URL.
            qqShare.putString("imageLocalUrl", getImagePath(params));
        } else {
            qqShare.putInt("req_type", 1);
            qqShare.putString("title", getTitle(params));
            qqShare.putString("summary", getDescription(params));
            qqShare.putString("targetUrl", getUrl(params));
            String image = getImageUrl(params);
            // "imageUrl" is put only when non-empty.
            if (!TextUtils.isEmpty(image)) {
                qqShare.putString("imageUrl", image);
            }
        }
        return qqShare;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler always runs, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10103 is passed to the helper, and only once a share has created it.
        if (requestCode == 10103 && shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getCode() {
        return R.drawable.kt;
    }

    @Override
    public int getType() {
        // Also the second value of the success ShareEvent posted in share.
        return 1;
    }

}
