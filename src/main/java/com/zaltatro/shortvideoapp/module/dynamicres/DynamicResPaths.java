/*
 * Maps each kind of downloadable resource to a folder under the svdyres root, the same folder the
 * downloader writes into. Most getters append a fixed folder name. The deprecated licence and
 * model getters instead search their folder for the first file with a given suffix. getInstance
 * shares one instance.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideo.common.base.StorageConfig;
import com.zaltatro.shortvideo.media.effect.dyres.IDyRes;

import java.io.File;

/**
 * 动态资源,包括动态资源和配置文件本地存放和加载路径
 */
public class DynamicResPaths implements IDyRes {

    private static DynamicResPaths instance;
    /**
     * Ends with a slash, so the getters append bare folder names. StorageConfig.rootDir is read
     * once, when the instance is built.
     */
    private String rootDir = StorageConfig.rootDir + "svdyres/";

    public static DynamicResPaths getInstance() {
        if (instance == null) {
            synchronized (DynamicResPaths.class) {
                if (instance == null) {
                    instance = new DynamicResPaths();
                }
            }
        }
        return instance;
    }

    protected DynamicResPaths() {

    }

    /**
     * 水印配置文件路径
     */
    @Override
    public String getWatermarkDir() {
        return rootDir + "andWatermark";
    }


    public String getLogoMarkDir() {
        return rootDir + "andLogoMark";
    }

    @Override
    public String getLookupDir() {
        return rootDir + "andLookup";
    }

    @Override
    public String getCostarDir() {
        return rootDir + "andCostar";
    }

    /**
     * 商汤licence路径
     */
    @Override
    @Deprecated
    public String getStLicencePath() {
        return findFileBySuffix(rootDir+"andStlic", ".lic");
    }

    /**
     * 商汤模型路径
     */
    @Override
    @Deprecated
    public String getStArModelPath() {
        return findFileBySuffix(rootDir+"andSenseAR", ".model");
    }

    /**
     * 商汤人体模型路径
     */
    @Override
    @Deprecated
    public String getStBodyModelPath() {
        return findFileBySuffix(rootDir+"andStBodyModel", ".model");
    }

    /**
     * 丁咚音频存放路径
     */
    @Override
    public String getDjAudioDir() {
        return rootDir + "andDj";
    }

    /**
     * 短视频独播特效路径
     */
    @Override
    public String getSvEffectDir() {
        return rootDir + "andSveffect";
    }

    @Override
    public String getTempRootPath() {
        // Unlike the other paths, this one sits under AppConfig.svRootDir rather than the resource
        // root.
        return AppConfig.svRootDir + "media_record/";
    }

    /**
     * 滤镜路径
     */
    public String getFilterDir() {
        return rootDir + "andFilterV2";
    }

    /**
     * 脸部变白的图片资源
     */
    public String getFaceWhitePath() {
        // Built on getLookupDir, so the image is expected inside the lookup folder.
        return getLookupDir() + File.separator + "faceuwhite.png";
    }

    /**
     * Returns rootDir + "/" + the first listed name that ends with suffix. If the folder is
     * missing or has no match, it returns rootDir itself rather than null. For example, folder
     * "x/andStlic" holding "a.lic" gives "x/andStlic/a.lic". File.list gives no fixed order, so
     * with several matches any one of them may be chosen.
     */
    public static String findFileBySuffix(String rootDir, String suffix) {
        File root = new File(rootDir);
        if (root.exists()) {
            for (String fileName : root.list()) {
                if (fileName.endsWith(suffix)) {
                    return rootDir + "/" + fileName;
                }
            }
        }
        return rootDir;
    }
}
