package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A song's collection lists the works made with it (the server holds two for "Little Star"). */
@RunWith(RobolectricTestRunner.class)
public class AudioCollectionServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theWorksMadeWithTheSongAreListed() throws Exception {
        server = AppAtDevServer.start();
        AudioEntity song = new AudioEntity();
        song.audio_id = 7001;
        PageNavigator.openAudioCollection(RuntimeEnvironment.getApplication(), song, 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AudioCollectionActivity page = Robolectric.buildActivity(AudioCollectionActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.o);
        AppAtDevServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getItemCount() > 0;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(2, list.getChildCount());
        assertFalse(page.findViewById(R.id.eb).isShown());
    }
}
