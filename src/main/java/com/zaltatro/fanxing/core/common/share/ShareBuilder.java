/*
 * Collects share parameters into one Bundle through chained setters, each writing a fixed key and
 * returning the same builder. Several methods are second names for others and write the same key,
 * so when two calls touch one key the later call wins. The builder keeps a single Bundle for its
 * whole life, and build hands that same Bundle out.
 */
package com.zaltatro.fanxing.core.common.share;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Builds the Bundle a share module reads: url, title, desc, imgUrl, imgPath, image, type and the
 * low-band media urls.
 */
public class ShareBuilder {
    /**
     * Created once per builder and never replaced; every setter and build use this same instance.
     */
    private final Bundle bundle = new Bundle();

    public static ShareBuilder create() {
        return new ShareBuilder();
    }

    public ShareBuilder setLink(String url) {
        bundle.putString("url", url);
        return this;
    }

    public ShareBuilder setTitle(String title) {
        bundle.putString("title", title);
        return this;
    }

    public ShareBuilder title(String title) {
        return setTitle(title);
    }

    public ShareBuilder setDescription(String desc) {
        bundle.putString("desc", desc);
        return this;
    }

    public ShareBuilder description(String desc) {
        return setDescription(desc);
    }

    /**
     * Writes the same "url" key as setLink, so text and setLink overwrite each other and the
     * Bundle holds whichever ran last.
     */
    public ShareBuilder text(String text) {
        bundle.putString("url", text);
        return this;
    }

    public ShareBuilder setImageUrl(String url) {
        bundle.putString("imgUrl", url);
        return this;
    }

    public ShareBuilder coverUrl(String url) {
        return setImageUrl(url);
    }

    public ShareBuilder localPath(String path) {
        bundle.putString("imgPath", path);
        return this;
    }

    public ShareBuilder setThumbnail(Bitmap image) {
        bundle.putParcelable("image", image);
        return this;
    }

    public ShareBuilder cover(Bitmap image) {
        return setThumbnail(image);
    }

    /**
     * The low-band url of a music or video share; the share module reads the one of its kind.
     */
    public ShareBuilder setLowBandUrl(String url) {
        // Both keys always get the same value, so one call serves either kind of share.
        bundle.putString("musicLowBandUrl", url);
        bundle.putString("videoLowBandUrl", url);
        return this;
    }

    public ShareBuilder setType(int type) {
        bundle.putInt("type", type);
        return this;
    }

    public ShareBuilder type(int type) {
        return setType(type);
    }

    public ShareBuilder setShareTag(String tag) {
        bundle.putString("share_tag", tag);
        return this;
    }

    /**
     * Returns the builder's own Bundle rather than a copy, so setter calls made after build still
     * change the Bundle already handed out.
     */
    public Bundle build() {
        return bundle;
    }
}
