/*
 * Builds a WeChat SDK WXMediaMessage from a share Bundle for concrete share modules. buildMessage
 * picks one media object by the Bundle's type and then fills the description, title and thumbnail
 * bytes through the base getters.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public abstract class MediaMessageShare extends BaseModuleController {

    public MediaMessageShare(Activity activity) {
        super(activity);
    }

    protected WXMediaMessage buildMessage(Bundle params) {
        WXMediaMessage.IMediaObject mediaObj = null;
        // Type 1 is text, 2 image, 3 music and 4 video. Any other value, including 0 when "type"
        // is absent, becomes a webpage.
        int shareType = getShareType(params);
        if (shareType == 1) {
            mediaObj = createTextObject(params);
        } else if (shareType == 2) {
            mediaObj = createImageObject(params);
        } else if (shareType == 3) {
            mediaObj = createMusicObject(params);
        } else if (shareType == 4) {
            mediaObj = createVideoObject(params);
        } else {
            mediaObj = createWebpageObject(params);
        }
        WXMediaMessage message = new WXMediaMessage(mediaObj);
        message.description = getDescription(params);
        message.title = getTitle(params);
        // The thumbnail is JPEG at quality 100, and the thumbnail bitmap is recycled once
        // compressed.
        message.thumbData = compressBitmap(getThumbnail(params), true);
        return message;
    }

    protected WXWebpageObject createWebpageObject(Bundle params) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getUrl(params);
        return webpage;
    }

    protected WXTextObject createTextObject(Bundle params) {
        WXTextObject text = new WXTextObject();
        // The text body comes from "desc", not from the title.
        text.text = getDescription(params);
        return text;
    }

    protected WXImageObject createImageObject(Bundle params) {
        WXImageObject image = new WXImageObject();
        // A local path takes precedence. When only "imgUrl" is present, neither imagePath nor
        // imageData is set. Otherwise the Bundle's bitmap is compressed at quality 85 without
        // recycling it.
        if (params.containsKey("imgPath")) {
            image.imagePath = params.getString("imgPath");
        } else if (!params.containsKey("imgUrl")) {
            image.imageData = compressBitmap(getImage(params), 85, false);
        }
        return image;
    }

    protected WXMusicObject createMusicObject(Bundle params) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = getUrl(params);
        // Without this key the low-band URL is left at the SDK object's default.
        if (params.containsKey("musicLowBandUrl")) {
            music.musicLowBandUrl = params.getString("musicLowBandUrl");
        }
        return music;
    }

    protected WXVideoObject createVideoObject(Bundle params) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = getUrl(params);
        if (params.containsKey("videoLowBandUrl")) {
            video.videoLowBandUrl = params.getString("videoLowBandUrl");
        }
        return video;
    }

}
