package com.zaltatro.framework.lyric4.view;

import static org.junit.Assert.assertEquals;

import com.zaltatro.framework.lyric4.LyricStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's Paint, whose colour carries its alpha
public class LyricItemTest {
    @Test
    public void theStrokeOfAFadedItemFadesWithIt() {
        LyricStyle style = new LyricStyle();
        style.setStrokeEnabled(true);
        LineLyricItem item = new LineLyricItem(RuntimeEnvironment.getApplication(), new String[]{"hello"}, style, 0);
        item.setAlpha(100);

        assertEquals(100, item.getStrokePaint().getAlpha());
    }
}
