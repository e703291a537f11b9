/*
 * Loads avatar images into Fresco views through FrescoImageLoader. An empty URL, or one containing
 * either of two fixed path fragments, gets a local drawable and no network request. Any other URL
 * is rewritten to a size string by CloudImageHelper.resizeImageUrl, passed through
 * CdnUrl.resolveUrl, then loaded as a circle.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.shortvideo.common.util.CdnUrl;

public class AvatarLoader {

    public static void loadAvatar(SimpleDraweeView avatarView, String url) {
        loadAvatarWithFallback(avatarView, url, R.drawable.zk, R.drawable.zk, "200x200");
    }

    public static void loadAvatarWithFallback(SimpleDraweeView avatarView, String url, int fallbackResId, int placeholderResId, String imageSize) {
        if (TextUtils.isEmpty(url) || url.contains("/fxusercmdavata/system.gif") || url.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
            FrescoImageLoader.setResourceImage(avatarView, fallbackResId);
        } else {
            String resizedUrl = CdnUrl.resolveUrl(CloudImageHelper.resizeImageUrl(url, imageSize));
            FrescoImageLoader.loadUrl(avatarView, resizedUrl, placeholderResId,true);
        }
    }

    /**
     * No empty or fixed-path check is made here: every URL is sized to 400x400 and loaded as a
     * circle, with an optional white border.
     */
    public static void loadAvatarSized(SimpleDraweeView avatarView, String url, int placeholderResId, boolean withBorder) {
        String resizedUrl = CdnUrl.resolveUrl(CloudImageHelper.resizeImageUrl(url, "400x400"));
        FrescoImageLoader.loadUrlAdaptive(avatarView, resizedUrl, placeholderResId, true, withBorder);
    }
}
