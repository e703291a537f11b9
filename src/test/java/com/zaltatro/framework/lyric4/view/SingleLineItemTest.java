package com.zaltatro.framework.lyric4.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.util.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's Paint, which measures the font
public class SingleLineItemTest {
    @Test
    public void theLineIsSizedByTheStyleTextSize() {
        LyricStyle style = new LyricStyle();
        style.setDefaultTextSize(20);
        SingleLineItem item = new SingleLineItem(RuntimeEnvironment.getApplication(), 0, "hello", style);
        item.layout(0, 0, 400, 400);
        float centreY = 400 - DensityUtil.dpToPx(RuntimeEnvironment.getApplication(), 40);

        // a 20 px line is about 23 px high: 5 px off its centre is on it, 20 px off is not
        assertTrue(item.isYWithinBounds(0, centreY + 5));
        assertFalse(item.isYWithinBounds(0, centreY + 20));
    }
}
