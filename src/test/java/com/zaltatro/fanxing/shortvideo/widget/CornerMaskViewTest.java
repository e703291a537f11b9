package com.zaltatro.fanxing.shortvideo.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerMaskViewTest {
    @Test
    public void theMaskCoversAllButItsInnerHole() {
        CornerMaskView mask = new CornerMaskView(RuntimeEnvironment.getApplication());
        mask.setInnerSize(60, 60);
        mask.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 100, 100);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(screen));

        assertEquals(0xFFFF6160, screen.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, screen.getPixel(50, 50));
    }
}
