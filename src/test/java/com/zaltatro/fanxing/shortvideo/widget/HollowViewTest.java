package com.zaltatro.fanxing.shortvideo.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zaltatro.shortvideo.common.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HollowViewTest {
    @Test
    public void theMaskShowsWithItsHoleOnEachDraw() {
        HollowView mask = new HollowView(RuntimeEnvironment.getApplication(), null);
        int height = DeviceUtils.getDisplayHeight(RuntimeEnvironment.getApplication())
                - DeviceUtils.getStatusBarHeightByResource(RuntimeEnvironment.getApplication());
        mask.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 200, height);
        // the hole: 40dp round, its top 124dp above the bottom, at the left edge
        int holeX = DeviceUtils.dpToPx(RuntimeEnvironment.getApplication(), 40);
        int holeY = height - DeviceUtils.dpToPx(RuntimeEnvironment.getApplication(), 84);

        for (int draw = 0; draw < 2; draw++) {
            Bitmap screen = Bitmap.createBitmap(200, height, Bitmap.Config.ARGB_8888);
            mask.draw(new Canvas(screen));
            assertEquals(0xFF333333, screen.getPixel(150, 10));
            assertEquals(Color.TRANSPARENT, screen.getPixel(holeX, holeY));
        }
    }
}
