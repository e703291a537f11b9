/*
 * Listed as a share target but saves the video. share reads the video link and the download folder
 * from params, names the file by the link's MD5, starts a DownloadService task and then posts a
 * success ShareEvent with this module's type, 12. Null params do nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import de.greenrobot.event.EventBus;

public class SaveVideoModule extends BaseModuleController {

    public SaveVideoModule(Activity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.a6z);
    }

    @Override
    public void share(Bundle params) {
        if (params == null) {
            return;
        }
        // The file name is the MD5 of the video link, so the same link always maps to the same
        // file name.
        String video = params.getString("extra_key_VIDEO_LINK");
        // Both values are passed on as read; a missing key gives null.
        String path = params.getString("extra_key_VIDEO_DOWNLOAD_DIR");
        String filename = Md5Utils.md5(video);
        DownloadService.startVideoTask(activity, video, filename, path, 1);
        // Posted as soon as the download task is started, not when it finishes.
        EventBus.getDefault().post(new ShareEvent(0, getType(), null));
    }

    @Override
    public int getCode() {
        return R.drawable.jd;
    }

    @Override
    public int getType() {
        return 12;
    }

}
