package com.zaltatro.common.utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The image loading helper under the name the music cutter imports.
 */
public class SVDisplayOptionBuilder {

    public static DraweeImageHelper.RequestBuilder with(SimpleDraweeView view) {
        return DraweeImageHelper.with(view);
    }
}
