/*
 * Tests profile editing against a development server. The camera test follows the whole chain by
 * hand. The profile page starts the photo picker for a result, and the picker's camera tile asks
 * for permissions, which the test grants. The test then plays the camera app and the crop app by
 * writing real JPEGs to the content addresses they are handed. Finally it relays the picker's
 * result to the profile page and downloads the uploaded avatar to check its size and colour. The
 * gender test logs in by password, opens the profile from the Me tab and checks that the dialog's
 * picks come back from the server. ShadowImagesMedia makes getBitmap read real image data.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile page's avatar from the camera, signed in: the photo page's camera tile asks for the
 * camera, which the system grants as the manifest declares it, and hands the camera app and then the
 * crop app content addresses of the app's file provider (a device refuses a file address to another
 * app: FileUriExposedException); the cropped picture is uploaded and becomes the user's avatar. The
 * gender row's pick, reached from the Me tab, goes to the server and then shows in its rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UpdateUserInfoAvatarServerTest.ShadowImagesMedia.class)
public class UpdateUserInfoAvatarServerTest {
    /**
     * Started inside each test rather than in a setup method, and handed to AppAtDevServer.stop
     * afterwards.
     */
    private DevServer server;

    /** The device's MediaStore.Images.Media.getBitmap decodes the picture at the address; Robolectric's answers a blank 100 px one. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reading through the resolver lets the file provider's content addresses resolve. The
            // stream is closed after decoding, and a stream that is not an image decodes to null.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // StrictMode's file-address rule is process-wide, so it is switched off after every test,
        // even one that failed midway.
        StrictMode.disableDeathOnFileUriExposure();
        AppAtDevServer.stop(server);
    }

    @Test
    public void aCameraPhotoGoesByContentAddressAndBecomesTheAvatar() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.listHosts(server);
        AppAtDevServer.logIn(server, "13800000002");
        // Storage permissions are granted up front. Whatever the picker still asks for is granted
        // only when its request is answered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The device's rule for a target of 24 or above.
        StrictMode.enableDeathOnFileUriExposure();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Activity info = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
        // R.id.a6j starts the picker for a result. pick keeps that request so the picker's result
        // can be delivered back to this page at the end.
        info.findViewById(R.id.a6j).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        Activity photos = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        ((RecyclerView) photos.findViewById(R.id.aig)).getChildAt(0).performClick();
        // Cell 0 of the R.id.aig grid is tapped, and idling lets the permission request it
        // triggers be started.
        shadowOf(Looper.getMainLooper()).idle();

        // The system grants what the manifest declares.
        ShadowActivity.IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        List<String> declared = Arrays.asList(photos.getPackageManager().getPackageInfo(
                photos.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The asked permissions must be a subset of the manifest's requested ones, since an
        // undeclared permission is never granted.
        assertTrue(declared.containsAll(Arrays.asList(asked)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A zero-filled int array means every entry equals PERMISSION_GRANTED, which is 0. So the
        // answer reports all asked permissions as granted.
        shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        shadowOf(Looper.getMainLooper()).idle();

        // The camera app writes its photo where it is asked to.
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With the StrictMode rule on, a file address handed out in an intent would throw, so the
        // output address must use the content scheme.
        assertEquals("content", shot.getScheme());
        // A 640 by 480 picture of one colour, with green channel 140, is written as a quality-90
        // JPEG to the address the picker gave.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 140, 220));
        try (OutputStream out = resolver.openOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null data intent matches a camera that writes only to EXTRA_OUTPUT.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The crop app reads it, writes a 400 px square to the output and answers with its address.
        ShadowActivity.IntentForResult crop = shadowOf(photos).getNextStartedActivityForResult();
        // The crop request carries the camera picture as its data and a separate output address.
        // The test reads the first and writes a 400 by 400 scaled copy to the second.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap taken;
        try (InputStream in = resolver.openInputStream(crop.intent.getData())) {
            taken = BitmapFactory.decodeStream(in);
        }
        try (OutputStream out = resolver.openOutputStream(cropped)) {
            Bitmap.createScaledBitmap(taken, 400, 400, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The answer intent's action is the cropped address as a string.
        shadowOf(photos).receiveResult(crop.intent, Activity.RESULT_OK, new Intent(cropped.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's own result code and data are relayed to the profile page under the original
        // request, which closes the chain.
        shadowOf(info).receiveResult(pick.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        // The upload is taken as done once the session profile's img contains ccuserlogo.
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null && LoginSession.getUserInfo().img.contains("ccuserlogo"));
        Bitmap avatar;
        // Its address is relative to the picture host (pic_bss_base_url of the start config).
        try (InputStream in = new URL(server.baseUrl() + "/media" + LoginSession.getUserInfo().img).openStream()) {
            avatar = BitmapFactory.decodeStream(in);
        }
        // The server kept the 400 px crop. After the JPEG round trips, the centre pixel's green
        // must stay within 4 of 140.
        assertEquals(400, avatar.getWidth());
        assertEquals(140, Color.green(avatar.getPixel(200, 200)), 4);
    }

    @Test
    public void theGenderRowsPickIsSentAndShownOnceTheServerTakesIt() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        // Signed in by the app's own password login.
        UserHelper.loginByAccount(RuntimeEnvironment.getApplication(), "13800000002", Md5Utils.md5("dudu1002"), "", "", null);
        // The password login runs asynchronously, and the profile becomes non-null only once it
        // succeeds.
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null);
        Activity main = AppAtDevServer.openMainFrameOn("Me");
        // R.id.b2p on the Me tab starts the profile page, which is built from that intent.
        main.findViewById(R.id.b2p).performClick();
        Activity info = Robolectric.buildActivity(UpdateUserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // R.id.a6p opens a dialog with a gender choice and an age NumberPicker, and its confirm
        // button sends both.
        info.findViewById(R.id.a6p).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.sv_age_boy).performClick();
        ((NumberPicker) pick.findViewById(R.id.sv_age_picker)).setValue(4);
        pick.findViewById(R.id.sv_age_confirm).performClick();

        TextView age = info.findViewById(R.id.oi);
        // The age text changes only after the server accepts the change, hence the wait. The
        // gender row and the session's sex and age are checked only after it.
        AppAtDevServer.await(() -> "4".contentEquals(age.getText()));
        assertEquals("4", age.getText().toString());
        assertEquals("男", ((TextView) info.findViewById(R.id.a6r)).getText().toString());
        // The profile the page loaded again: what the server keeps.
        assertEquals(1, LoginSession.getUserInfo().sex);
        assertEquals(4, LoginSession.getUserInfo().age);
    }
}
