/*
 * Holds the ordered picture entries of an animation, each with a time window, a source index and a
 * bitmap. copyValueFrom gives this object its own list.
 */
package com.zaltatro.shortvideo.media;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an animation, each shown for its source from startTime to endTime.
 */
public class AnimationParam {
    public List<AnimationInternalParam> mAnimationInternalParamList = new ArrayList<>();

    public static class AnimationInternalParam {
        public float startTime;
        public float endTime;
        public int sourceIndex;
        public Bitmap path;
    }

    /**
     * The list is copied but its entries are shared, so editing an AnimationInternalParam changes
     * both objects; other must not be null.
     */
    public void copyValueFrom(AnimationParam other) {
        mAnimationInternalParamList = new ArrayList<>(other.mAnimationInternalParamList);
    }
}
