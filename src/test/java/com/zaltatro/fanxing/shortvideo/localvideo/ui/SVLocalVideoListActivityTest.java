/*
 * Walks the path from the Me tab to the local video list under Robolectric. The test opens
 * SVMineHomeNestScrollFragment in its container activity and reads the first cell of the works
 * grid. It then registers Gallery as the "media" provider, grants the storage permissions and
 * opens SVLocalVideoListActivity, polling until a row appears. Gallery copies a stub mp4 onto
 * external storage and feeds Robolectric's media retriever shadow the video's duration and frames,
 * so the row's duration label can be checked as "00:06".
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The way to upload a video of one's own: the Me tab's works grid leads with the shoot cell (it
 * opens the recorder, whose upload button opens this list), and the list shows the gallery's video.
 */
@RunWith(RobolectricTestRunner.class)
public class SVLocalVideoListActivityTest {

    /**
     * The device's gallery: one 6 s mp4 (96x160, no sound) on the external storage, whose length and
     * frames (each 2 s, decoded by the host's ffmpeg) the device's media retriever reads.
     */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            // query rebuilds this same path, so the row it returns points at the file copied here.
            File video = new File(Environment.getExternalStorageDirectory(), "DCIM/v.mp4");
            // DataSource ties the shadow's metadata and frames to this path, so a retriever opened
            // on the same path gets them.
            DataSource source = DataSource.toDataSource(video.getPath());
            try {
                video.getParentFile().mkdirs();
                Files.copy(Paths.get("stubs/com/zaltatro/devserver/data/media/video.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Takes frames at 0, 2 and 4 seconds, each pulled out by running the host's
                // ffmpeg, so the test needs ffmpeg on the path.
                for (int s = 0; s < 6; s += 2) {
                    File frame = new File(video.getParent(), "frame" + s + ".png");
                    // "-ss" placed before "-i" seeks in the input, "-vframes 1" writes a single
                    // frame, and "-y" overwrites a png left from an earlier run.
                    new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(s), "-i", video.getPath(),
                            "-vframes", "1", frame.getPath()).inheritIO().start().waitFor();
                    // Frame times are in microseconds, so s = 2 is registered at 2000000.
                    ShadowMediaMetadataRetriever.addFrame(source, s * 1000000L, BitmapFactory.decodeFile(frame.getPath()));
                }
            } catch (IOException | InterruptedException e) {
                // A failed copy or ffmpeg run aborts the provider's creation instead of leaving a
                // gallery with no frames.
                throw new IllegalStateException(e);
            }
            // The duration is in milliseconds: 6000 for the 6-second clip.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has the caller's projection as its columns; any URI other than the
            // external video one gets an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                File video = new File(Environment.getExternalStorageDirectory(), "DCIM/v.mp4");
                // The six values must line up with the caller's projection columns in order. The
                // 6000 here matches the duration given to the retriever.
                c.addRow(new Object[]{1, video.getPath(), 6000, video.length(), "v.mp4", 0});
            }
            return c;
        }

        /**
         * The provider only answers queries; it reports no type and ignores inserts, deletes and
         * updates.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theHomeTabsWorksLeadWithShootAndTheListShowsTheGallerysVideo() throws Exception {
        // A plain activity serves as the launcher whose started intents the test captures.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragmentWithTitle(home, SVMineHomeNestScrollFragment.class, null,
                SVMineHomeNestScrollFragment.createArguments(0, 1));
        // The container is built from the intent that startFragmentWithTitle just started.
        Activity mine = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Gives the fragment one second of main-looper time to load and bind the works grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView works = mine.findViewById(R.id.sv_mine_sub_recycler);
        // The grid's first cell holds the shoot label as its first child.
        TextView shoot = (TextView) ((android.view.ViewGroup) works.getChildAt(0)).getChildAt(0);
        assertEquals(mine.getString(R.string.sv_shoot), shoot.getText().toString());

        // Registered under the authority "media", which MediaStore URIs use, so the list's video
        // query reaches Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        shadowOf(home.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // ActionThrottle's static lastTime lives for the whole run, so it is reset to 0 before the
        // list activity opens.
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        Activity list = Robolectric.buildActivity(SVLocalVideoListActivity.class, new Intent(home, SVLocalVideoListActivity.class)).setup().get();
        RecyclerView videos = list.findViewById(R.id.e4);
        // Runs up to 100 rounds of 50 ms looper time plus a 20 ms real sleep, stopping as soon as
        // a row is bound; the sleep lets work on other threads make progress.
        for (int i = 0; i < 100 && videos.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The 6000 ms duration is shown as minutes and seconds, "00:06".
        assertEquals("00:06", ((TextView) videos.getChildAt(0).findViewById(R.id.aq2)).getText().toString());
    }
}
