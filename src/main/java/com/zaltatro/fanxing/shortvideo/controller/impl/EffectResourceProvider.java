/*
 * Serves effect names and drawable ids from two parallel resource arrays indexed by effect id,
 * plus a fixed mapping from list position to effect id.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.content.res.TypedArray;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.EffectProvider;

import java.util.Arrays;
import java.util.List;

public class EffectResourceProvider implements EffectProvider {
    private List<String> names;
    /**
     * Position 0 maps to 3 and position 3 maps to 1; positions above 4 throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] sortOrder = new int[]{3, 2, 4, 1, 5};

    private int[] drawableIds;

    public EffectResourceProvider(Context context) {
        names = Arrays.asList(context.getResources().getStringArray(R.array.al));
        final TypedArray array = context.getResources().obtainTypedArray(R.array.am);
        final int len = array.length();
        drawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            // An entry that is not a resource is stored as 0.
            drawableIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
    }

    @Override
    public String getName(int effectId) {
        return names.get(effectId);
    }

    @Override
    public int getDrawableId(int effectId) {
        return drawableIds[effectId];
    }

    /**
     * Counts names only, so the drawable array must be at least as long for every id to resolve.
     */
    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public int getSortOrder(int id) {
        return sortOrder[id];
    }

    @Override
    public String getSubtitle(int id) {
        return null;
    }

    @Override
    public String getHint(int id) {
        return null;
    }
}
