/*
 * End-to-end Robolectric tests of the photo picker against a DevServer. topicsTab starts the
 * server, signs in, writes a red JPEG for the Gallery provider and opens the main frame on the
 * Topics tab, so every test calls it first. addPhoto and photoPage capture the caller's
 * startActivityForResult into the pick field and build PhotoSelectActivity from it; returnTo then
 * delivers that page's result against pick, so the two are used in pairs. Colours are checked at
 * pixel (100, 100) and reduced by nearest to red or blue, which tolerates JPEG loss. tearDown
 * stops the server.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.refresh.UserInfoRefresher;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pictures picked through the photo page (PhotoSelectActivity), which hands back addresses of the
 * app's file provider: on one's own album (the Topics tab's banner, its web page's link) its "Add
 * photo" takes one from the gallery and one from the camera onto the server's album, and in its
 * edit mode a photo's delete mark asks before it takes it off; on the feedback page (the Topics
 * tab's feedback button) one shows and is sent with the feedback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoImagePickerServerTest {
    /**
     * Started by topicsTab and stopped in tearDown.
     */
    private DevServer server;
    /**
     * The pending picker request: set by photoPage and answered by returnTo, one at a time.
     */
    private ShadowActivity.IntentForResult pick;

    /** The device's gallery: one red 640x480 photo, in the app's folder of the external storage. */
    public static class Gallery extends ContentProvider {
        /**
         * Written by topicsTab before the provider is created; query reports its path and length
         * at each call.
         */
        static File photo() {
            return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), "red.jpg");
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, selection and order are ignored, and one row is returned in the order id,
            // path, size, width, height. MatrixCursor.addRow throws if the row's length differs
            // from the projection's, so the picker has to ask for exactly five columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, photo().getPath(), photo().length(), 640, 480});
            return c;
        }

        /**
         * The picker only reads, so the remaining operations report nothing done.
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

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that failed midway, so the server's port is
        // released.
        AppAtDevServer.stop(server);
    }

    @Test
    public void addPhotoPutsAGalleryAndACameraPhotoOnTheServersAlbum() throws Exception {
        Activity album = album(topicsTab());
        assertEquals(album.getString(R.string.fx_photo_album), ((BaseUIActivity) album).getTitleBar().getTitleTextView().getText().toString());
        RecyclerView cells = cells(album);
        PhotoGridAdapter grid = (PhotoGridAdapter) cells.getAdapter();

        // Tile 0 of the picker grid is the camera and tile 1 is the gallery's red photo; photoPage
        // waits until both are shown.
        Activity photos = addPhoto(album);
        ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(1).performClick();
        // returnTo hands the picker's result to the album, which uploads the photo; the grid
        // counts it only once the server has answered, hence the await.
        returnTo(album, photos);
        AppAtDevServer.await(() -> grid.getPhotoCount() == 1);

        photos = addPhoto(album);
        ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(0).performClick();
        // Idled so the camera request started by the tile's click is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera app writes a blue photo where it is asked to.
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        // EXTRA_OUTPUT holds the address the picker asked the camera to write to; opening it
        // through the content resolver writes the blue JPEG there, as a camera app would.
        try (OutputStream out = photos.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            jpeg(Color.BLUE, out);
        }
        // The camera's result goes to the picker page, which then finishes with its own result for
        // returnTo.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        returnTo(album, photos);
        AppAtDevServer.await(() -> grid.getPhotoCount() == 2);

        assertEquals(2, grid.getPhotoCount());
        assertTrue(cells.isShown());
        // Newest first: the blue camera photo is at index 0 and the red gallery one at 1.
        assertEquals(Color.BLUE, served(grid.getPhotos().get(0).url));
        assertEquals(Color.RED, served(grid.getPhotos().get(1).url));
    }

    @Test
    public void aPhotoPickedForFeedbackShowsAndIsSentWithIt() throws Exception {
        Activity main = topicsTab();
        main.findViewById(R.id.b6z).performClick();
        // The feedback page is built from the intent the main frame started on the tap.
        Activity feedback = Robolectric.buildActivity(DKFeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView cells = feedback.findViewById(R.id.a_m);
        // The cells load asynchronously; the first one must exist before it can be tapped to ask
        // the picker for a photo.
        AppAtDevServer.await(() -> cells.getChildCount() > 0);
        cells.getChildAt(0).performClick();
        Activity photos = photoPage(feedback);
        ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(1).performClick();
        returnTo(feedback, photos);
        ImageView shown = cells.getChildAt(0).findViewById(R.id.a_t);
        // The picked picture loads asynchronously, so the wait is for a BitmapDrawable before its
        // pixel is read.
        AppAtDevServer.await(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, nearest(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(100, 100)));

        ((EditText) feedback.findViewById(R.id.a_i)).setText("The album page");
        ((EditText) feedback.findViewById(R.id.a_p)).setText("13800000002");
        feedback.findViewById(R.id.a_r).performClick();
        // The page finishes only after sending, so the server's last report is this feedback.
        AppAtDevServer.await(feedback::isFinishing);
        JsonObject sent = server.reports().get(server.reports().size() - 1).getAsJsonObject("suggest_data");
        // images holds a server path; served under /media at the base URL it must still decode as
        // red.
        assertEquals(Color.RED, served(server.baseUrl() + "/media" + sent.get("images").getAsString()));
    }

    @Test
    public void aPhotosDeleteMarkAsksAndOnlyOkTakesItOffThePageAndTheServersAlbum() throws Exception {
        Activity album = album(topicsTab());
        PhotoGridAdapter grid = (PhotoGridAdapter) cells(album).getAdapter();
        // Two photos are added one at a time, each awaited, so the counts reach 1 and then 2 in
        // order.
        for (int n = 1; n <= 2; n++) {
            Activity photos = addPhoto(album);
            ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(1).performClick();
            returnTo(album, photos);
            // A final copy of n, which the lambda below needs.
            int count = n;
            AppAtDevServer.await(() -> grid.getPhotoCount() == count);
        }
        // The photo at index 1 is the one kept; both deletions below take index 0, so after the
        // first one the kept photo moves to index 0.
        int kept = grid.getPhotos().get(1).photoId;
        // A second of looper time, so the next tap isn't throttled after the last add.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> edit = new ArrayList<>();
        // The edit button is found by its text, since the test has no id for it; its click shows
        // the delete marks.
        album.getWindow().getDecorView().findViewsWithText(edit, "编辑", View.FIND_VIEWS_WITH_TEXT);
        edit.get(0).performClick();

        Dialog asked = deleteMark(album, 0);
        // The confirmation has no title; button1 confirms and button3 cancels.
        assertEquals(View.GONE, asked.findViewById(android.R.id.title).getVisibility());
        assertEquals("确定删除这张照片？", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", ((TextView) asked.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("取消", ((TextView) asked.findViewById(android.R.id.button3)).getText().toString());
        asked.findViewById(android.R.id.button3).performClick();
        // Idled so the dismissal runs before the dialog's state and the count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(asked.isShowing());
        assertEquals(2, grid.getPhotoCount());

        deleteMark(album, 0).findViewById(android.R.id.button1).performClick();
        // The grid drops to one only once the server's delete has answered.
        AppAtDevServer.await(() -> grid.getPhotoCount() == 1);
        assertEquals(kept, grid.getPhotos().get(0).photoId);
        // The album opened again lists what the server keeps.
        PhotoGridAdapter again = (PhotoGridAdapter) cells(Robolectric.buildActivity(PhotoListActivity.class, album.getIntent()).setup().get()).getAdapter();
        AppAtDevServer.await(() -> again.getPhotoCount() == 1);
        assertEquals(kept, again.getPhotos().get(0).photoId);

        deleteMark(album, 0).findViewById(android.R.id.button1).performClick();
        AppAtDevServer.await(() -> grid.getPhotoCount() == 0);
        // With no photos left, the empty view R.id.eb shows with the text R.string.bh and the grid
        // is hidden; the fresh album below must show the same.
        assertTrue(album.findViewById(R.id.eb).isShown());
        assertEquals(album.getString(R.string.bh), ((TextView) album.findViewById(R.id.e6)).getText().toString());
        assertFalse(cells(album).isShown());
        Activity emptied = Robolectric.buildActivity(PhotoListActivity.class, album.getIntent()).setup().get();
        AppAtDevServer.await(() -> emptied.findViewById(R.id.eb).isShown());
        assertEquals(album.getString(R.string.bh), ((TextView) emptied.findViewById(R.id.e6)).getText().toString());
        assertEquals(0, ((PhotoGridAdapter) cells(emptied).getAdapter()).getPhotoCount());
    }

    private static RecyclerView cells(Activity album) {
        // The grid is the first child of R.id.e4.
        return (RecyclerView) ((ViewGroup) album.findViewById(R.id.e4)).getChildAt(0);
    }

    /** A tap on the delete mark of the album's photo at position, a moment after the last tap; the dialog it asks with. */
    private static Dialog deleteMark(Activity album, int position) {
        // A second of main-looper time keeps this tap from being dropped by the throttle after the
        // one before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cells(album).getChildAt(position).findViewById(R.id.ahz).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Signed in, the launcher, its consent agreed, and the main frame's Topics tab; the gallery holds its photo. */
    public Activity topicsTab() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        // The server's address is listed in the app's host list before the login, which uses it.
        AppAtDevServer.listHosts(server);
        // Signed in on an earlier start: the session and the user's profile, which the app fetches.
        AppAtDevServer.logIn(server, "13800000002");
        // The profile fetch is asynchronous; the wait lasts until LoginSession has the profile.
        UserInfoRefresher.getInstance().refresh();
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null);
        // The throttle's last tap may come from an earlier test, so it is zeroed to let this
        // test's first tap count.
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        // The person has allowed the camera too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // Binds to FileDownloadService's separate-process service are answered in-process with
        // this binder, since Robolectric runs no second process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        // The DCIM folder may not exist yet, so it is created before the red photo is written.
        Gallery.photo().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(Gallery.photo())) {
            jpeg(Color.RED, out);
        }
        // Registers Gallery under the authority "media", which MediaStore's content URIs use, so
        // the picker's queries reach it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Activity main = AppAtDevServer.openMainFrameOn("Topics");
        // Waits until the Topics tab has been built.
        AppAtDevServer.await(() -> main.findViewById(R.id.b6z) != null);
        return main;
    }

    /** The Topics tab's banner, tapped a moment after the last tap (ActionThrottle); its web page's link; the album it opens. */
    public static Activity album(Activity main) throws Exception {
        // The banner's container needs a child before a tap can land on it.
        AppAtDevServer.await(() -> main.findViewById(R.id.h1) != null && ((ViewGroup) main.findViewById(R.id.h1)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(main.findViewById(R.id.h1));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The page's link, tapped: the web view hands its address to the browser's client.
        WebView web = browser.getWebView();
        // The shadow web view only records the URL, so the test fetches the page itself from the
        // server and takes its first href.
        String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        link.find();
        // The link is handed to the client as a tap on it would be; the client starts
        // PhotoListActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        return Robolectric.buildActivity(PhotoListActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
    }

    /** A tap on the album's "Add photo", a moment after the last one; the photo page it opens. */
    public Activity addPhoto(Activity album) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        album.findViewById(R.id.ahx).performClick();
        return photoPage(album);
    }

    /** The photo page from asked for, once it shows its camera tile and the gallery's photo. */
    private Activity photoPage(Activity from) throws InterruptedException {
        // Overwrites pick, so returnTo answers the most recent request.
        pick = shadowOf(from).getNextStartedActivityForResult();
        Activity photos = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        // Two children: the camera tile and the gallery's one photo.
        AppAtDevServer.await(() -> ((RecyclerView) photos.findViewById(R.id.aig)).getChildCount() == 2);
        return photos;
    }

    /** The photo page's answer, back to the page that asked. */
    public void returnTo(Activity from, Activity photos) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the photo page set its result before that result's code and intent are
        // delivered against the request in pick.
        shadowOf(from).receiveResult(pick.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
    }

    /** A finger's tap at the middle of v. */
    private static void tap(View v) {
        // The centre of the view, in the view's own coordinates.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down 50 ms later at the same point: a short press, not a long one.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idled so the click that the up event posts runs before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void jpeg(int color, OutputStream out) {
        // A solid picture at the 640x480 that Gallery reports; quality 90 keeps the colour near
        // enough for nearest.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The colour of the picture the server serves at url. */
    private static int served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Pixel (100, 100) lies well inside the solid picture, away from its edges.
            return nearest(BitmapFactory.decodeStream(in).getPixel(100, 100));
        }
    }

    /** Red or blue, whichever the JPEG's pixel is nearer. */
    private static int nearest(int pixel) {
        // Only red and blue pictures are ever written here, so comparing those two channels sorts
        // a JPEG-shifted pixel back to its colour.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
