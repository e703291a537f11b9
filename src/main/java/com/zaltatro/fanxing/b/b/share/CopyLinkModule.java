/*
 * Share target that copies the Bundle's "url" to the clipboard instead of sending it to an app. It
 * then posts a ShareEvent tagged 10 and shows a confirmation toast.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

import de.greenrobot.event.EventBus;

public class CopyLinkModule extends BaseModuleController {

    public CopyLinkModule(Activity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.px);
    }

    @Override
    public void share(Bundle params) {
        // A null Bundle does nothing: no copy, no event, no toast.
        if (params == null) {
            return;
        }
        String url = getUrl(params);
        ClipboardUtils.copy(activity, url);
        // Any registered ShareDialogBase receives this event and closes its parent dialog. The 10
        // matches getType.
        EventBus.getDefault().post(new ShareEvent(0, 10, null));
        ToastUtils2.show(activity, activity.getString(R.string.pp));
    }

    @Override
    public int getCode() {
        return R.drawable.ks;
    }

    @Override
    public int getType() {
        return 10;
    }

}
