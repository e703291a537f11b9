package com.zaltatro.shortvideoapp.module.effect.sound;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class SvAudioTrackViewTest {
    @Test
    public void theTrackShowsItsBarsOnTheFirstDraw() {
        SvAudioTrackView track = new SvAudioTrackView(RuntimeEnvironment.getApplication());
        track.setMaxValue(15000);
        track.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        track.layout(0, 0, 100, 40);
        Bitmap screen = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(screen));

        // The third bar, full height, in the track colour; the gap after it stays empty.
        assertEquals(0xFFFF8A00, screen.getPixel(16, 20));
        assertEquals(0, screen.getPixel(20, 20));
    }
}
