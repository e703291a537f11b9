package com.zaltatro.shortvideo.resources;

import com.zaltatro.shortvideo.R;

/**
 * 公共库代码使用的资源id。
 */
public final class ResourceIds {

    public static final int fa_keyboard_popview = R.layout.fa_keyboard_popview;

    private ResourceIds() {
    }
}
