/*
 * Marker type whose nested callback receives a context and attribute set.
 */
package com.zaltatro.uilib;

import android.content.Context;
import android.util.AttributeSet;

public interface AttrSource {
    interface Inflater {
        void inflate(Context context, AttributeSet set);
    }
}
