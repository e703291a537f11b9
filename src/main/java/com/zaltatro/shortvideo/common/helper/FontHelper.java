/*
 * Lazily creates one shared holder that loads two TrueType fonts from a fixed folder under the
 * storage root; only the Arial typeface is exposed.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.zaltatro.shortvideo.common.base.StorageConfig;

import java.io.File;

public class FontHelper {
    private static volatile FontHelper instance = null;

    private String fontDirectory; //字体文件路径

    private Typeface arialTypeface;
    private Typeface wenYueTypeface;

    private Context context;

    private FontHelper(Context context) {
        // Keeping the application context means the singleton does not hold on to the activity
        // passed in.
        this.context = context.getApplicationContext();
        fontDirectory = StorageConfig.rootDir + "svdyres"
                + File.separator + "andFont";
        // Both loads share one try, so if the first file fails the second is skipped and both
        // typefaces stay null.
        try {
            arialTypeface = Typeface.createFromFile(fontDirectory + "/arial-rounded-mt-bold.ttf");
            wenYueTypeface = Typeface.createFromFile(fontDirectory + "/WenYue-XinQingNianTi-NC-W8.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FontHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FontHelper.class) {
                if (instance == null) {
                    instance = new FontHelper(context);
                }
            }
        }
        return instance;
    }

    public Typeface getArialTypeface() {
        return arialTypeface;
    }
}
