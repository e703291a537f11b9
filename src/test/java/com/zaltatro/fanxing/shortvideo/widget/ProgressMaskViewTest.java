package com.zaltatro.fanxing.shortvideo.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltatro.shortvideo.media.common.EffectParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressMaskViewTest {
    @Test
    public void theBandsOfTheEffectsShowOnTheFirstDraw() {
        ProgressMaskView mask = new ProgressMaskView(RuntimeEnvironment.getApplication(), null);
        mask.setMaxValue(10000);
        mask.setParam(Collections.singletonList(new EffectParam(1, 2000, 5000)));
        mask.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 100, 20);
        Bitmap screen = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(screen));

        // the effect from 2 s to 5 s of 10 s covers x 20 to 50; before it nothing is drawn
        assertEquals(0xFFFF6160, screen.getPixel(30, 10));
        assertEquals(0, screen.getPixel(10, 10));
    }
}
