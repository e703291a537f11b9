/*
 * Pairs a rendered line bitmap with one pixel span per word. The nested class holds a word's left
 * and right x in bitmap pixels.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A lyric line drawn into a bitmap, and the horizontal pixel span of each word in it.
 */
public class LyricPositionRowInfo {
    public Bitmap mBitmap;
    public ArrayList<LyricPositionRowInfoInternal> mLyricPositionRowInfoInternalList;

    public static class LyricPositionRowInfoInternal {
        public int left;
        public int right;
    }
}
