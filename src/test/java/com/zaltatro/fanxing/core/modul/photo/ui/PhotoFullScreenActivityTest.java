/*
 * Drives the photo full-screen page through an album backed by the development server. Each test
 * reaches the album through the shared walk helper, adds photos through the picker and taps a grid
 * cell, then builds the page by hand from the intent the album started. The delete test checks the
 * confirm dialog and deletes twice, each time comparing the page title, the album's adapter and a
 * freshly opened album with what the server keeps. The comment test opens the comment list from
 * the page's count button and sends one comment. The rotation test saves and restores the page's
 * state. All clean-up is handed to walk after every test.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoImagePickerServerTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The full-screen page of a photo of one's own album (a tap on it in the album): its delete
 * control asks first; 取消 keeps the photo, 确定 takes it off the server's album and the page. Its
 * comment button lists the photo's comments as the server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFullScreenActivityTest {
    /**
     * One helper instance per test. Every navigation step goes through it, and its tearDown is the
     * only clean-up this class does.
     */
    private final PhotoImagePickerServerTest walk = new PhotoImagePickerServerTest();

    @After
    public void tearDown() throws Exception {
        walk.tearDown();
    }

    @Test
    public void deleteAsksThenTakesThePhotoOffTheServersAlbum() throws Exception {
        Activity main = walk.topicsTab();
        Activity album = PhotoImagePickerServerTest.album(main);
        PhotoGridAdapter grid = grid(album);
        // Two photos are added one at a time. After each one the loop waits for the grid to hold i
        // photos (1, then 2) before adding the next. The lambda needs count as an
        // effectively-final copy of i.
        for (int i = 1; i <= 2; i++) {
            Activity photos = walk.addPhoto(album);
            ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(1).performClick();
            walk.returnTo(album, photos);
            int count = i;
            AppAtDevServer.await(() -> grid.getPhotoCount() == count);
        }
        // The photo at index 1 is recorded before any delete. Once the first photo (index 0) is
        // deleted, it must be the only one the reopened album lists.
        int kept = grid.getPhotos().get(1).photoId;
        // The first photo, tapped a moment after the last tap: its full-screen page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) ((ViewGroup) album.findViewById(R.id.e4)).getChildAt(0)).getChildAt(0).findViewById(R.id.ahy).performClick();
        // The album only records the start intent, so Robolectric builds the full-screen activity
        // from it explicitly.
        Activity full = Robolectric.buildActivity(PhotoFullScreenActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();

        Dialog ask = delete(full);
        // The confirm button sits on button1, but the cancel button sits on button3, the neutral
        // slot, not button2.
        assertEquals("确定删除这张照片？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", ((TextView) ask.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("取消", ((TextView) ask.findViewById(android.R.id.button3)).getText().toString());
        // Cancel closes the dialog once the looper idles. The title still reads 1/2 (first of two
        // photos), so nothing was deleted.
        ask.findViewById(android.R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals("1/2", full.getTitle().toString());

        // Confirming deletes on the server asynchronously. The wait ends when the title drops to
        // 1/1, and by then the album's grid must also hold one photo.
        delete(full).findViewById(android.R.id.button1).performClick();
        AppAtDevServer.await(() -> "1/1".contentEquals(full.getTitle()));
        assertEquals("1/1", full.getTitle().toString());
        assertEquals(1, grid.getPhotoCount());
        // The album opened again lists what the server keeps: the other photo.
        PhotoGridAdapter again = grid(PhotoImagePickerServerTest.album(main));
        // The reopened album loads from the server, so the wait is only for any photo to appear.
        // The assertions then pin the kept id and a count of exactly 1.
        AppAtDevServer.await(() -> again.getPhotoCount() > 0);
        assertEquals(kept, again.getPhotos().get(0).photoId);
        assertEquals(1, again.getPhotoCount());

        // The last photo deleted: the page closes onto the album, empty, which says so.
        delete(full).findViewById(android.R.id.button1).performClick();
        // Deleting the last photo finishes the page. The album's grid is then empty, its R.id.eb
        // view is shown and R.id.e6 carries the text of R.string.bh.
        AppAtDevServer.await(full::isFinishing);
        assertTrue(full.isFinishing());
        assertEquals(0, grid.getPhotoCount());
        assertTrue(album.findViewById(R.id.eb).isShown());
        assertEquals(album.getString(R.string.bh), ((TextView) album.findViewById(R.id.e6)).getText().toString());
    }

    /**
     * The comment list starts empty, with its empty view shown. A comment sent from that list must
     * come back as the count on the full-screen page's R.id.a0w button, which is read from the
     * still-open full activity.
     */
    @Test
    public void theCommentButtonListsThePhotosCommentsTheServerKeeps() throws Exception {
        Activity album = PhotoImagePickerServerTest.album(walk.topicsTab());
        Activity full = Robolectric.buildActivity(PhotoFullScreenActivity.class, openFirstPhoto(album)).setup().get();
        full.findViewById(R.id.a0w).performClick();
        // The click on R.id.a0w only records a start intent, so the comment list is built from it
        // explicitly.
        Activity comments = Robolectric.buildActivity(PhotoCommentListActivity.class, shadowOf(full).getNextStartedActivity()).setup().get();

        AppAtDevServer.await(() -> comments.findViewById(R.id.eb).isShown());
        assertEquals("暂无评论哦~", ((TextView) comments.findViewById(R.id.e6)).getText().toString());
        // The title bar's Comment opens the input bar; a comment sent from it is kept: the photo's
        // count, listed again, reads 1.
        comments.findViewById(R.id.a0t).performClick();
        // R.id.a0t must reveal the field R.id.dx before text is typed into it, and R.id.dw sends
        // the text.
        assertTrue(comments.findViewById(R.id.dx).isShown());
        ((EditText) comments.findViewById(R.id.dx)).setText("Lovely red");
        comments.findViewById(R.id.dw).performClick();
        TextView count = full.findViewById(R.id.a0w);
        // The count changes only after the server round trip, so the test waits for it rather than
        // asserting at once.
        AppAtDevServer.await(() -> "1".contentEquals(count.getText()));
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void turningTheDeviceKeepsThePhotoPageOpen() throws Exception {
        Activity album = PhotoImagePickerServerTest.album(walk.topicsTab());
        Intent open = openFirstPhoto(album);
        ActivityController<PhotoFullScreenActivity> page = Robolectric.buildActivity(PhotoFullScreenActivity.class, open).setup();

        // The device turned: the page goes and is made again, and shows the photo again.
        Bundle state = new Bundle();
        // The old page is saved into the bundle, then taken down through pause, stop and destroy.
        // The new page is built from the same intent plus that bundle, must not finish itself and
        // shows 1/1 for the single photo.
        page.saveInstanceState(state).pause().stop().destroy();
        Activity turned = Robolectric.buildActivity(PhotoFullScreenActivity.class, open).setup(state).get();
        assertFalse(turned.isFinishing());
        assertEquals("1/1", turned.getTitle().toString());
    }

    /** A tap on the page's delete control (top right); the dialog it asks with. */
    private static Dialog delete(Activity full) {
        // getLatestDialog returns the most recent dialog, so it must be read right after the click
        // that opens the delete dialog.
        full.findViewById(R.id.a0y).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static PhotoGridAdapter grid(Activity album) {
        // The grid is the first child of the R.id.e4 container. Its adapter holds the photo list
        // and count the tests poll.
        return (PhotoGridAdapter) ((RecyclerView) ((ViewGroup) album.findViewById(R.id.e4)).getChildAt(0)).getAdapter();
    }

    /** Adds a gallery photo to the album and taps it in the grid; returns the intent that opens it. */
    private Intent openFirstPhoto(Activity album) throws Exception {
        // These are the delete test's loop steps for a single photo: add it, return to the album
        // and wait for a count of 1.
        Activity photos = walk.addPhoto(album);
        ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(1).performClick();
        walk.returnTo(album, photos);
        AppAtDevServer.await(() -> grid(album).getPhotoCount() == 1);
        // The one-second idle separates the grid tap from the picker's tap. The tap then goes to
        // the first cell's R.id.ahy, and the intent it started is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) ((ViewGroup) album.findViewById(R.id.e4)).getChildAt(0)).getChildAt(0).findViewById(R.id.ahy).performClick();
        return shadowOf(album).getNextStartedActivity();
    }
}
