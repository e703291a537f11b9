/*
 * Picks the splash image to show from a Base64-encoded JSON list cached in the default
 * SharedPreferences. loadCachedSplash decodes the list and keeps the entries whose time window
 * covers now and whose image is already on disk. The image is img, or img_x when isLongScreen says
 * so, and findCachedImage looks it up in the adimage directory. One surviving entry is then drawn
 * at random. The chosen action_id is written back under DK_SPLASH_LAST_SPLASH_ID, so the next call
 * can skip it when several entries qualify.
 */
package com.zaltatro.fanxing.splash.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 缓存的启动图信息
 */
public class SplashCache {

    /**
     * 在缓存中查找启动图，并记录本次选中的启动图ID
     */
    public static SvSplashImageEntity loadCachedSplash(Context context) {
        // The cached list and the last-shown ID both live in the default SharedPreferences;
        // lastSplashId defaults to -1, which the exclusion step below treats as no previous
        // splash.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 上一次展示的启动图ID
        Long lastSplashId = prefs.getLong("DK_SPLASH_LAST_SPLASH_ID", -1);
        // 读取缓存的启动图信息
        String infoStr = prefs.getString("FX3_SPLASH_IMAGE_INFOS_CACHE", "");
        List<SvSplashImageEntity> infos = null;
        SvSplashImageEntity result = null;
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                // 得到json对应的list
                byte[] bytes = Base64Util.decode(infoStr);
                // The decoded bytes become a String in the platform default charset; an empty
                // result skips parsing and leaves result null.
                String json = new String(bytes);
                if (!TextUtils.isEmpty(json)) {
                    // Gson needs the TypeToken to build a generic List; malformed JSON throws
                    // JsonSyntaxException, which is caught and logged below, while a null or empty
                    // list just leaves enableInfos empty.
                    infos = JsonUtils2.fromJson(json, new TypeToken<List<SvSplashImageEntity>>() {
                    }.getType());
                    // 过滤出在有效时间内且图片已缓存的
                    List<SvSplashImageEntity> enableInfos = new ArrayList<>();
                    if (infos != null && !infos.isEmpty()) {
                        for (SvSplashImageEntity info : infos) {
                            long endTime = info.end;
                            // An entry qualifies only when start <= now <= end, with both bounds
                            // inclusive and now read from DeviceUtils.getCurrentTimeSeconds(), so
                            // start and end must use that same unit.
                            long startTime = info.start;
                            // 过滤无效时间段的
                            if (endTime < DeviceUtils.getCurrentTimeSeconds() || startTime > DeviceUtils.getCurrentTimeSeconds()) {
                                continue;
                            }
                            // 长屏手机使用img_x
                            String currentUrl = info.img;
                            // If the chosen URL is empty or its file is not cached,
                            // findCachedImage returns null and the entry is dropped even inside
                            // its time window.
                            if (isLongScreen(context)) {
                                currentUrl = info.img_x;
                            }
                            File f = findCachedImage(currentUrl, context);
                            if (f != null) {
                                // The parsed entry is changed in place so the caller receives the
                                // absolute path of the cached file.
                                info.localFilePath = f.getAbsolutePath();
                                enableInfos.add(info);
                            }
                        }
                    }
                    if (!enableInfos.isEmpty()) {
                        //只有一个时
                        if (enableInfos.size() == 1) {
                            // A single candidate is returned even if it was the one shown last
                            // time.
                            result = enableInfos.get(0);
                        } else {
                            //超过一个时，需要去掉上次展示的
                            if (lastSplashId > 0) {
                                // With two or more candidates, each entry whose action_id equals
                                // the previous pick is removed, so a splash is not repeated back
                                // to back; for example with IDs 7, 8, 9 and last ID 8, the draw is
                                // between 7 and 9.
                                Iterator<SvSplashImageEntity> iterator = enableInfos.iterator();
                                while (iterator.hasNext()) {
                                    SvSplashImageEntity entity = iterator.next();
                                    if (entity.action_id == lastSplashId) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // 开始随机
                            int index = new Random().nextInt(enableInfos.size());
                            // Uniform draw: nextInt(n) yields 0..n-1 over the remaining
                            // candidates.
                            result = enableInfos.get(index);
                        }
                    }
                }
            } catch (IOException e) {
                // Either caught failure leaves result null, so control falls through to the
                // no-splash branch and the stored ID is not touched.
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                FxLogger.logFormat("splash parse cache infos error -> %s", e.getMessage());
            }
        }
        if (result == null) {
            // 没有启动图
            FxLogger.logWithTag("splash cache infos -> ", "no cached splash");
        } else {
            // Only a successful pick updates the stored ID; when nothing qualifies, the previous
            // ID stays for the next call.
            FxLogger.logWithTag("splash cache infos -> ", "cached splash: " + result.action_id);
            // 记录本次展示的启动图ID
            prefs.edit().putLong("DK_SPLASH_LAST_SPLASH_ID", result.action_id).apply();
        }
        // Null means nothing was cached, decoding or parsing failed, or no entry was both in its
        // window and on disk.
        return result;
    }

    /**
     * 根据屏幕的高宽比判定是否是长屏: 高宽比更接近2.0(18:9)时为长屏, 更接近16:9时为普通屏幕
     *
     * @param context 上下文
     * @return boolean True为长屏手机, False为非长屏
     */
    private static boolean isLongScreen(Context context) {
        // 获取屏幕的 宽、高
        int width = DeviceUtils.getScreenWidth(context);
        int height = DeviceUtils.getScreenHeight(context);
        // 当前屏幕的高宽比
        float ratio = (height / (float) width);
        // 比较高宽比更接近 18:9 还是 16:9
        boolean isLongScreen;
        // Reference height-to-width ratios: 2.0 for 18:9 and about 1.7787 for 16:9.
        float s18_9 = 2f;
        float s16_9 = 1.7786666f;
        // Long when the ratio is at least as close to 2.0 as to 1.7787, so ties count as long;
        // e.g. 1080x2160 gives 2.0 (long), 1080x1920 gives about 1.7778 (normal), and 1080x2052
        // gives 1.9, which is 0.1 from 2.0 and about 0.121 from 1.7787 (long).
        isLongScreen = !(Math.abs(s18_9 - ratio) > Math.abs(s16_9 - ratio));
        return isLongScreen;
    }

    /**
     * 查找指定url的缓存文件
     */
    private static File findCachedImage(String imageUrl, Context context) {
        if (TextUtils.isEmpty(imageUrl)) return null;
        // A cached image is found by name: the file must be named with the MD5 of its URL inside
        // the directory that FileUtils2.getDir returns for adimage.
        String fileName = Md5Utils.md5(imageUrl);
        File dir = FileUtils2.getDir(context, "adimage");
        if (dir.exists()) {
            File[] childFiles = dir.listFiles();
            // listFiles returns null when the directory cannot be listed; that case, an empty
            // directory, a missing directory and no match all give null.
            if (childFiles == null || childFiles.length == 0) return null;
            for (File file : childFiles) {
                // The scan compares names exactly and returns the first match.
                if (TextUtils.equals(file.getName(), fileName)) {
                    return file;
                }
            }
        }
        return null;
    }

}
