/*
 * Computes video display sizes. computeSize fits a video's aspect ratio inside a container and
 * returns [width, height], while getScreenSize returns the largest 16:9 portrait window that fits
 * the screen below the notch.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import android.view.View;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * @Description: 视频比例自适应的工具类
 */

public class VideoViewResizeHelper {


    private String tag = "VideoViewResizeHelper";

    /**
     * Same as the four-argument form with isFull set to true.
     */
    public static int[] computeSize(View screenView, int width, int height) {
        return computeSize(screenView, width, height, true);
    }

    /**
     * 按视频宽高比计算在容器内的显示尺寸
     */
    public static int[] computeSize(View screenView, int vuewWidth, int vuewHeight, boolean isFull) {
        if (screenView == null) {
            return null;
        }

        float vuewWidth2Height = vuewWidth * 1.0f / vuewHeight;
        float vuewHeight2Width = vuewHeight * 1.0f / vuewWidth;

        int sWidth = screenView.getWidth();
        int sHeight = screenView.getHeight();
        // With isFull, any video whose height-to-width ratio is not exactly 16:9 is fitted into a
        // display-wide 16:9 box instead of the view's own size.
        if (isFull && (vuewHeight * 1.0f / (vuewWidth)) != 16.0f / 9) {
            sWidth = DeviceUtils.getDisplayWidth(AppManager.getApplication());
            sHeight = sWidth * 16 / 9;
        }

        //高不被充满
        int realHeight;
        //宽不被充满
        int realWidth;
        // Example: a 1280x720 video with display width 1080 gets a 1080x1920 box; realHeight =
        // 1080 * 0.5625 = 607 fits, so the result is [1080, 607].
        if (vuewWidth >= vuewHeight) {
            // 宽/高 >= 1 的时候，高不会被充满
            realHeight = (int) (sWidth * vuewHeight2Width);
            if (realHeight > sHeight) {
                realHeight = sHeight;
                realWidth = (int) (realHeight * vuewWidth2Height);
            } else {
                realWidth = sWidth;
            }
        } else {
            // 宽/高 < 1 的时候，宽不会被充满
            realWidth = (int) (sHeight * vuewWidth2Height);
            // Example: a 720x1440 video in a 1080x1920 box gives realWidth = 1920 * 0.5 = 960,
            // which fits, so the result is [960, 1920]. A box too narrow clamps the width and
            // recomputes the height.
            if (realWidth > sWidth) {
                realWidth = sWidth;
                realHeight = (int) (realWidth * vuewHeight2Width);
            } else {
                realHeight = sHeight;
            }
        }
        FxLog.debug("resize", "realWidth =" + realWidth + " realHeight =" + realHeight);
        int[] p = new int[2];
        p[0] = realWidth;
        p[1] = realHeight;

        return p;
    }

    public static int[] getScreenSize() {
        // 按16:9计算播放窗口尺寸，不超出屏幕的一边以另一边为准
        int[] realScreenWidth = DeviceUtils.getRealScreenSize(BaseApplication.getAppContext());
        int widthReal = realScreenWidth[0];
        // The notch height is taken off the height only.
        int heightReal = realScreenWidth[1] - DeviceUtils.getNotchHeight(BaseApplication.getAppContext());

        float ratio = 16.0f / 9;

        float windowRatio = heightReal * 1.0f / widthReal;
        int width, height;
        // A screen that is taller than 16:9 uses the full width. For a 1080 wide screen the
        // height becomes 1920, which fits inside the screen.
        if (windowRatio > ratio) {
            width = widthReal;
            height = Math.round((width) * ratio);
        } else {
            // A screen no taller than 16:9 uses the full height. Example: 1080x1600 gives width
            // 1600 / (16/9) = 900, so the result is [900, 1600].
            height = heightReal;
            width = Math.round(height / ratio);
        }

        int []widthAndHeight = new int[2];
        widthAndHeight[0] =width;
        widthAndHeight[1] = height;
        return widthAndHeight;
    }
}
