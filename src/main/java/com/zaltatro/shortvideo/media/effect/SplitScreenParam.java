/*
 * Carries per-source split-screen settings and the surface size as a BaseParam.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * The split screen of each source (by source index) and the surface it is drawn on.
 */
public class SplitScreenParam extends BaseParam {
    public int mSurfaceWidth;
    public int mSurfaceHeight;
    public List<SplitScreenInternalParam> mSplitScreenInternalParamList = new ArrayList<>();

    public static class SplitScreenInternalParam {
        public int partCount;
        public int anchorPointX;
        public int anchorPointY;
        public float scale;
    }

    public void copyValueFrom(SplitScreenParam other) {
        mSurfaceWidth = other.mSurfaceWidth;
        mSurfaceHeight = other.mSurfaceHeight;
        // A new list with the same element objects: adding to or removing from either list leaves
        // the other alone, but changing an element changes it in both.
        mSplitScreenInternalParamList = new ArrayList<>(other.mSplitScreenInternalParamList);
    }
}
