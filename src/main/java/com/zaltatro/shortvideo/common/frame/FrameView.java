package com.zaltatro.shortvideo.common.frame;

import android.content.Context;

/**
 * A receiver that also reports whether it is active and gives a context.
 */
public interface FrameView<T> extends FrameReceiver<T>
{
    boolean isActive();

    /** get a suitable context - for instance to find some String and stuff */
    Context getContext();
}
