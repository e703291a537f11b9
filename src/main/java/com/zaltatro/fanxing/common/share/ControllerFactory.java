/*
 * Builds all seven share modules for one activity at construction and serves them by the type each
 * one reports from getType; nothing adds or removes modules afterwards. The context must be an
 * Activity, or the cast throws ClassCastException before any module exists.
 */
package com.zaltatro.fanxing.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.fanxing.b.b.share.SaveVideoModule;
import com.zaltatro.fanxing.b.b.share.CopyLinkModule;
import com.zaltatro.fanxing.b.b.share.WeiboModule;
import com.zaltatro.fanxing.b.b.share.QqModule;
import com.zaltatro.fanxing.b.b.share.WeChatModule;
import com.zaltatro.fanxing.b.b.share.MomentsModule;
import com.zaltatro.fanxing.b.b.share.QzoneModule;
import com.zaltatro.shortvideo.core.share.ShareBase;
import com.zaltatro.shortvideo.core.share.ShareModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets of a screen, one module per target type: 1 QQ, 2 Qzone, 3 WeChat, 4 WeChat
 * Moments, 5 Weibo, 10 copy link, 12 save the video to the phone. Activity results go to every module.
 */
public class ControllerFactory extends ShareBase {

    private final List<ShareModule> modules = new ArrayList<>();

    public ControllerFactory(Context context) {
        super((Activity) context);
        Activity activity = (Activity) context;
        modules.add(new QqModule(activity));
        modules.add(new QzoneModule(activity));
        modules.add(new WeChatModule(activity));
        modules.add(new MomentsModule(activity));
        modules.add(new WeiboModule(activity));
        modules.add(new CopyLinkModule(activity));
        modules.add(new SaveVideoModule(activity));
    }

    @Override
    public List<ShareModule> getAllTasks() {
        // A copy, so callers changing the returned list do not alter the modules kept here.
        return new ArrayList<>(modules);
    }

    /**
     * The modules of the given types, in the order the types are given; unknown types are skipped.
     */
    @Override
    public List<ShareModule> getTasks(int... codes) {
        // Duplicate codes repeat the same module, e.g. passing one code twice returns its module
        // twice.
        List<ShareModule> tasks = new ArrayList<>();
        for (int code : codes) {
            ShareModule module = getTask(code);
            if (module != null) {
                tasks.add(module);
            }
        }
        return tasks;
    }

    @Override
    public ShareModule getTask(int code) {
        // The first module whose getType matches wins, scanning in construction order.
        for (ShareModule module : modules) {
            if (module.getType() == code) {
                return module;
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Always true, as the constructor fills the list and nothing removes from it.
        return !modules.isEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not filtered by request code here; every module sees every result.
        for (ShareModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
