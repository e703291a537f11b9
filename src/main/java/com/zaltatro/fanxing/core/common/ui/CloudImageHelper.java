/*
 * Rewrites image URLs so they name a requested size, written as WxH. Depending on the path it
 * swaps a known size token, replaces a trailing _WxH.ext suffix, or appends _size plus an
 * extension. URLs that are empty, of an unrecognised kind, or already contain the size come back
 * unchanged.
 */
package com.zaltatro.fanxing.core.common.ui;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudImageHelper {
    /**
     * 将头像url中的尺寸替换为指定的size
     */
    public  static  String  resizeAvatarUrl(String url,String size){
        // bss URLs are checked first; other avatars need the /v2/fxuserlogo/ path and a non-empty
        // size not yet present. The first known token found is replaced everywhere it occurs, e.g.
        // .../a_85x85.jpg with 200x200 becomes .../a_200x200.jpg; with no known token the suffix
        // is appended.
        if(!TextUtils.isEmpty(url)&&url.contains("/bss/mfx")){
            return appendBssSize(url,size);
        }
        else if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(size)&&url.contains("/v2/fxuserlogo/") && !url.contains(size)){
            if(url.contains("45x45")){
                url=url.replace("45x45",size);
            }else if(url.contains("85x85")){
                url=url.replace("85x85",size);
            }else if(url.contains("100x100")){
                url=url.replace("100x100",size);
            } else if(url.contains("200x200")){
                url=url.replace("200x200",size);
            } else if(url.contains("400x400")){
                url=url.replace("400x400",size);
            } else if(url.contains("640x640")){
                url=url.replace("640x640",size);
            } else {
                url = appendSizeSuffix(url, size);
            }

        }
        return url;
    }

    /**
     * 将视频图url中的尺寸替换为支持的size
     */
    public static String resizeVideoImage(String url, String size) {
        if (TextUtils.isEmpty(url) || !url.contains("fxvideoimg")) {
            return url;
        }
        // Only sizes listed in VIDEO_SIZES are applied; any other size returns the URL as is.
        for (String videoSize : VideoImageSizes.VIDEO_SIZES) {
            if (videoSize.equals(size)) {
                url = resizeVideoUrl(url, size);
                break;//找到一个相等的size就break
            }
        }
        return url;
    }

    private static String resizeVideoUrl(String url, String size) {
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("fxvideoimg") && !url.contains(size)){
            if(url.contains("373x497")){
                url = url.replace("373x497",size);
            }else if(url.contains("237x316")){
                url = url.replace("237x316", size);
            }else if(url.contains("200x200")){
                url = url.replace("200x200", size);
            }
            else{
                url = appendSizeSuffix(url, size);
            }
        }

        return url;
    }

    /**
     * 将图片通用的size改成指定的size
     */
    public static String resizeImageUrl(String url,String size){
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Video images skip the VIDEO_SIZES check and only append, so v_200x200.jpg asked for
        // 373x497 becomes v_200x200.jpg_373x497.jpg.
        if (url.contains("fxvideoimg")) {
            //当前图片可能之前已经处理过了，不需要重复处理了
            if (url.contains(size) ) {
                return url;
            }
            return appendSizeSuffix(url, size);
        } else if (url.contains("/v2/fxuserlogo/")) {
            for (String avatarSize : AvatarSizes.AVATAR_SIZES) {
                if (avatarSize.equals(size)) {
                    url = resizeAvatarUrl(url, size);
                    break;//找到一个相等的size就break
                }
            }
            return url;
        }
        return url;
    }
    /**
     * 根据指定的size拼一个url出来
     */
    private static String appendSizeSuffix(String url, String size) {
        // The extension is kept and repeated: a.jpg with 100x100 becomes a.jpg_100x100.jpg; URLs
        // ending in anything else, such as a query string, are returned unchanged.
        if (url.endsWith(".jpg")) {
            url = url + "_" + size + ".jpg";
        } else if (url.endsWith(".jpeg")) {
            url = url + "_" + size + ".jpeg";
        } else if (url.endsWith(".png")) {
            url = url + "_" + size + ".png";
        }
        return url;
    }

    private static String appendBssSize(String url, String size) {
        FxLogger.debug("CloudImageHelper", "#bssSizeUrl#input, url = " + url + ", size = " + size);
        if (url.contains(size)) {
            return url;
        }
        String fixedSize = url;

        // A trailing _WxH.png or .jpg is swapped, keeping png and otherwise writing jpg:
        // x_100x100.png with 200x200 gives x_200x200.png. Without one the suffix is appended, so
        // x.jpeg becomes x.jpeg_200x200.jpg.
        Matcher matcher = sizeSuffixPattern.matcher(fixedSize);
        if (matcher.find()) {
            fixedSize = matcher.replaceAll("_" + size + (fixedSize.endsWith(".png") ? ".png" : ".jpg"));
        } else {
            fixedSize = fixedSize + "_" + size + (fixedSize.endsWith(".png") ? ".png" : ".jpg");
        }
        FxLogger.debug("CloudImageHelper", "#bssSizeUrl#output url: " + fixedSize);
        return fixedSize;
    }
    
    /**
     * 匹配图片后缀中的尺寸
     */
    private static Pattern sizeSuffixPattern = Pattern.compile("_([1-9]\\d*)x([1-9]\\d*)\\.(png|jpg)$");


    public interface AvatarSizes{
        /**
         * Known avatar tokens, and the only sizes resizeImageUrl accepts for avatars.
         */
        String[] AVATAR_SIZES = new String[]{
                "45x45",
                "85x85",
                "100x100",
                "200x200",
                "400x400",
                "640x640",
        };
    }
    public interface VideoImageSizes{
        /**
         * 视频图支持的图尺寸（宽x高)
         */
        String[] VIDEO_SIZES = new String[]{
                "373x497",
                "237x316",
                "200x200"
        };
    }
}
