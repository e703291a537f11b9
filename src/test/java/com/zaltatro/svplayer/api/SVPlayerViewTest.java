/*
 * Drives SVPlayerView under Robolectric: fit-mode sizing, resizing after an orientation change,
 * and a start request made before the player is ready. measured() reads back the size the view
 * picks for itself, and layout() builds a fresh view from a fit mode, container size and video
 * size; the sizing tests go through these two helpers. The playback test sets up Robolectric's
 * MediaPlayer and storage shadows before the view gets its data source. It then supplies a surface
 * texture and idles the main looper so that the pending start can take effect.
 */
package com.zaltatro.svplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zaltatro.svplayer.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The player page sizes its video view from the container and the video (fit modes 1 to 4), and
 * resizes it when the screen turns.
 */
@RunWith(RobolectricTestRunner.class)
public class SVPlayerViewTest {

    private static int[] measured(SVPlayerView view) {
        // UNSPECIFIED specs impose no size, so the measured size is the one the view chose from
        // the earlier layout calls.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    private static int[] layout(int fitMode, int containerW, int containerH, int videoW, int videoH) {
        // Each call builds a new view, so no fit mode or size leaks from one case into the next.
        SVPlayerView view = new SVPlayerView(RuntimeEnvironment.getApplication(), null);
        view.setContainerDimen(fitMode, containerW, containerH);
        view.updateVideoLayout(containerW, containerH, videoW, videoH);
        return measured(view);
    }

    @Test
    public void fitModesSizeTheVideoAgainstTheContainer() {
        // Mode 1 fits: a 1920x1080 video in a 1080x1920 container takes the full width. Its height
        // of 1080*1080/1920 = 607.5 is truncated to 607.
        assertEquals(1080, layout(1, 1080, 1920, 1920, 1080)[0]);
        assertEquals(607, layout(1, 1080, 1920, 1920, 1080)[1]);
        // Mode 2 fills: the container height of 1920 is kept and the width becomes 1920*1920/1080
        // = 3413.3, so 3413, which overflows the container.
        assertEquals(3413, layout(2, 1080, 1920, 1920, 1080)[0]);
        // Mode 3 is checked only on its height, which equals mode 1's fitted 607.
        assertEquals(607, layout(3, 1080, 1920, 1920, 1080)[1]);
        // Mode 4 fills when the gap left by fitting is under a fifth of the container.
        assertEquals(1152, layout(4, 1080, 1920, 1080, 1800)[0]);
        // Fitting 1080x1800 leaves a 120 px gap, which is under 1920/5 = 384. The video therefore
        // fills: height 1920 and width 1080*1920/1800 = 1152.
        assertEquals(1920, layout(4, 1080, 1920, 1080, 1800)[1]);
    }

    @Test
    public void turningTheScreenFitsTheSameVideoIntoTheTurnedContainer() {
        SVPlayerView view = new SVPlayerView(RuntimeEnvironment.getApplication(), null);
        view.setContainerDimen(1, 1080, 1920);
        view.updateVideoLayout(1080, 1920, 1920, 1080);
        // Only the orientation is passed in, so the view must turn the container to 1920x1080 by
        // itself. The 16:9 video then fills it exactly.
        view.adjustScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        int[] size = measured(view);
        assertEquals(1920, size[0]);
        assertEquals(1080, size[1]);
    }

    @Test
    public void aStartRequestedBeforePreparePlaysOnceTheSurfaceAndPlayerAreReady() {
        String path = "/sdcard/sv/clip.mp4";
        // Makes external storage look mounted and gives it free blocks. The shadow player is told
        // about the path, with a 15000 ms duration and no preparation delay; without that entry it
        // would not know the path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(15000, 0));

        SVPlayerView view = new SVPlayerView(RuntimeEnvironment.getApplication(), null);
        DataSource source = new DataSource();
        source.setPath(path);
        view.setDataSource(RuntimeEnvironment.getApplication(), source);
        view.prepareAsync();
        // Requested before any surface exists, so the view must hold the start; it is not yet in a
        // playback state.
        view.startPlay();
        assertFalse(view.isInPlaybackState());

        view.onSurfaceTextureAvailable(new SurfaceTexture(1), 720, 1280);
        // The surface arrives and the posted main-looper work runs, which must carry out the held
        // start.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view.isPlaying());
        // The duration comes from the media info registered for the path above.
        assertEquals(15000, view.getPlayDurationMs());
        view.stopPlay();
        assertFalse(view.isPlaying());
    }
}
