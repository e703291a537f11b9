/*
 * Drives RecordMaterialDownloadManager to fetch one chosen song from the development server, then
 * checks that the listener fired once and that the audio file and lyric were written to disk.
 * setUp logs in a test account and points the two fixed hosts at the server through the ACK host
 * cache; tearDown empties those hosts again. While the test waits, it plays the system's part by
 * passing each started service intent to a single DownloadService instance.
 */
package com.zaltatro.fanxing.shortvideo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.shortvideo.media.base.ffmpeg.ShadowFFmpegCmd;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A song chosen for the recorder against the development server (RecordMaterialDownloadManager:
 * record play, the file through DownloadService, lyric search and download, the accompaniment
 * through the song tracker): it comes back chosen with no error, its file and lyric on disk. The
 * fixed hosts reach the server through the app's ACK host cache; the run starts the services the
 * app starts, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFFmpegCmd.class)
public class RecordMaterialServerTest {
    private DevServer server;
    private DownloadService downloads;

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
        // The login comes before any request, so the recorder's calls carry a session.
        AppAtDevServer.logIn(server, "13800000003");
        setHosts(1, server.uploadHost(), server.baseUrl().substring("http://".length()));
    }

    @After
    public void tearDown() throws Exception {
        // Version 2 with empty host lists overwrites the cached entries, so later code does not
        // reach a stopped server.
        setHosts(2, null, null);
        AppAtDevServer.stop(server);
    }

    private void setHosts(int version, String tls, String plain) {
        // The result is discarded; the call is there only so the ACK manager exists before the
        // cache is updated.
        AckManager.getInstance();
        AckCacheManager.getInstance().update("wifi", Arrays.asList(
                new DnsHostConfig("short-video.example", version, tls == null ? Arrays.asList() : Arrays.asList(tls)),
                new DnsHostConfig("tracker.example", version, plain == null ? Arrays.asList() : Arrays.asList(plain))),
                null, true, null, null);
        // Reloading the cached "wifi" hosts makes the new entries apply to the requests that
        // follow.
        HostConfigSource.loadCachedHosts("wifi");
    }

    @Test
    public void aChosenSongLandsWithItsLyricOnDisk() throws Exception {
        Activity recorder = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AudioEntity song = new AudioEntity();
        song.audio_id = 7001;
        song.hash = "20ff83939a3a69b7b25daf15aab0000d";
        song.audio_name = "Little Star";
        List<String> results = new ArrayList<>();
        List<AudioEntity> chosen = new ArrayList<>();
        // Only onAudioChanged is overridden; it records each callback as "code error" text
        // together with the audio it carried.
        new RecordMaterialDownloadManager(1).downloadRecordAudio(recorder, song, new NoOpAudioListener() {
            @Override
            public void onAudioChanged(AudioEntity audio, int code, int error) {
                results.add(code + " " + error);
                chosen.add(audio);
            }
        });
        AppAtDevServer.await(() -> {
            // Robolectric only records started services and does not run them, so each pending
            // intent is drained and delivered here. The service is built from the first intent and
            // reused for every later one.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (downloads == null) {
                    downloads = Robolectric.buildService(DownloadService.class, s).create().get();
                }
                downloads.onStartCommand(s, 0, 1);
            }
            // Polling stops as soon as the listener has fired at least once.
            return !results.isEmpty();
        });

        // The list must hold exactly one callback, with code 1 and error -1.
        assertEquals(Arrays.asList("1 -1"), results);
        AudioEntity audio = chosen.get(0);
        // The downloaded file must match the server's stub mp3 byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/com/zaltatro/devserver/data/media/song.mp3")),
                Files.readAllBytes(Paths.get(audio.path)));
        assertEquals("[00:00.00]Twinkle twinkle little star", Files.readAllLines(Paths.get(audio.lyricPath)).get(0));
    }
}
