/*
 * Shares to Weibo. share builds a WeiboMultiMessage from params and sends it through a
 * WeiboShareHelper made on first use. The message always holds a text object and a webpage object
 * built from the description and URL. It holds an image object only when params yield a bitmap,
 * and that bitmap is shrunk first when it is larger than 2 MB.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.modul.capture.ScreenCapture;
import com.zaltatro.fanxing.share.WeiboShareHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboModule extends BaseModuleController {

    public WeiboModule(Activity activity) {
        super(activity);
    }

    private WeiboShareHelper weiboHelper = null;

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.q0);
    }

    @Override
    public void share(Bundle params) {
        if (params == null) {
            return;
        }
        if (weiboHelper == null) {
            // Built on the first share and reused after that.
            weiboHelper =  new WeiboShareHelper(activity);
        }
        WeiboMultiMessage message = buildWeiboMessage(params);
        weiboHelper.share(message);
    }

    private WeiboMultiMessage buildWeiboMessage(Bundle params) {
        String text = getDescription(params);
        // The image is optional. Without it, the message carries only text and the webpage.
        Bitmap image = getImage(params);

        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;

        if (image != null) {
            try {
                // Images over 2 * 1024 * 1024 = 2,097,152 bytes are compressed toward that size.
                if (image.getByteCount() > 2 * 1024 * 1024) {
                    // When compression throws or runs out of memory, the assignment never happens,
                    // so image keeps the original bitmap. That bitmap is still attached below.
                    image = ScreenCapture.compressToSize(image, 2 * 1024 * 1024L, 0.8f);
                }
            } catch (OutOfMemoryError e) {
                ((BaseActivity) activity).showToast("内存不足");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(image);
            message.imageObject = imageObject;
        }

        WebpageObject webpageObject = new WebpageObject();
        // Each message gets a fresh GUID.
        webpageObject.identify = Utility.generateGUID();
        // The webpage title is always empty; the description goes into the text fields instead.
        webpageObject.title = "";
        webpageObject.description = text;
        // Uses the 100x100 square thumbnail, or the fallback drawable when there is no image.
        webpageObject.setThumbImage(getThumbnail(params));
        // The link the webpage object opens is the share URL from params.
        webpageObject.actionUrl = getUrl(params);
        // The description is used as the text object, the webpage description and the default
        // text.
        webpageObject.defaultText = text;

        message.textObject = textObject;
        message.mediaObject = webpageObject;
        return message;
    }

    @Override
    public int getCode() {
        return R.drawable.kx;
    }

    @Override
    public int getType() {
        return 5;
    }

}
