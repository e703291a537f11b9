/*
 * Adds nothing to SVPlayerView; its two-argument constructor is the one layout inflation calls.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The player view of the duet screens: the short-video player view under the name their layouts
 * use.
 */
public class SVMultiShowPlayerView extends SVPlayerView {

    public SVMultiShowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
