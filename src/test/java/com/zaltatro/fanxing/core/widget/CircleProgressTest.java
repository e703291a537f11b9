package com.zaltatro.fanxing.core.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The circular progress the song list shows while a song downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleProgressTest {

    @Test
    public void animateToMovesTheProgress() {
        CircleProgress view = new CircleProgress(RuntimeEnvironment.getApplication());
        view.animateTo(40);
        assertEquals(40, view.getProgress());
    }
}
