/*
 * Static helpers that open a fragment inside SVFragContainerActivity with an empty title, passing
 * the fragment's arguments in a Bundle.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassVideoHeaderFragment;
import com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.PoetListFragment;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

/**
 * fragment 启动器
 *
 */

public class ContainerLauncher {

    /**
     * 细分类别
     */
    public static void startSubCategory(Context mContext, VideoCategoryBean bean, String from) {
        // Copies the bean's category id, sub-category id, name, icon and both colours under string
        // keys, together with the caller's from tag; a null bean fails on the first field read.
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", bean.cid);
        bundle.putInt("sub_category_id", bean.sid);
        bundle.putString("SUB_CATEGORY_TITILE", bean.name);
        bundle.putString("SUB_CATEGORY_IMG", bean.icon);
        bundle.putString("BG_COLOR", bean.bg_color);
        bundle.putString("TEXT_COLOR", bean.txt_color);
        bundle.putString("SUB_CATEGORY_IMG", bean.icon);
        bundle.putString("from", from);
        SVFragContainerActivity.startFragmentWithTitle(mContext, ClassVideoHeaderFragment.class, "", bundle);
    }

    public static void startTaskFragment(Context context ) {
        // An empty Bundle is passed, not null.
        Bundle bundle = new Bundle();
        SVFragContainerActivity.startFragmentWithTitle(context, PoetListFragment.class, "", bundle);
    }
}
