/*
 * Drives the app's real startup inside Robolectric. It starts the development server, finds the
 * launcher activity from the package's launch intent, and accepts the consent dialog if one shows.
 * It then builds whichever activity the launcher started next and taps the Home tab. Between
 * steps, idle() lets the main looper and the server's answers catch up, and show() prints each
 * view tree and writes a PNG under target/. When no screen follows the launcher, it prints that
 * and stops early instead of failing.
 */
package com.zaltatro.coolchild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a *Test: run it by name (see README) to start the app as a person would, against the
 * development server that its settings point at: the launcher and its privacy consent, then, once
 * consent is given, the main frame on its first tab and on the Home tab. Each screen is printed and
 * saved as a picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        // The finally stops the server even when a step throws.
        DevServer server = AppAtDevServer.start();
        try {
            launch(server);
        } finally {
            server.stop();
        }
    }

    private void launch(DevServer server) throws Exception {
        System.out.println("-- development server on " + server.baseUrl());
        // Hosts the code writes in full are reached through the app's host list (ack), which lists the server.
        AppAtDevServer.listHosts(server);
        // The system's part: FileDownloader's service answers its bind.
        Service downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Binding to that component now returns the built service's binder, so the download
        // library connects without a real service process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));
        Context ctx = RuntimeEnvironment.getApplication();
        // The person has allowed storage in the system's permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        // The launcher activity comes from the package's manifest, so the run follows whatever the
        // app declares.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so it is on screen before
        // idling.
        Activity splash = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        System.out.println("App " + ctx.getClass().getName() + " \""
                + ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()) + "\" launched " + cls.getName());
        show("launcher", splash.getWindow().getDecorView());
        // Only the most recent dialog is checked; if none is showing, the run goes on without
        // giving consent.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            show("consent", consent.getWindow().getDecorView());
            // R.id.vn is the view clicked to give consent.
            consent.findViewById(R.id.vn).performClick();
            System.out.println("-- consent given");
        }
        idle();
        // Robolectric only records started activities, so the next screen is built here from that
        // intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("-- no screen started after the launcher");
            return;
        }
        Class<? extends Activity> mainCls =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainCls, next).setup().get();
        idle();
        // Prints a server config value and a start config value, to show that the server's
        // settings reached the app.
        System.out.println("-- started " + mainCls.getName() + "; server config: quiz tab "
                + FxConfigManager.getInstance().getString(ConfigKeys.firstTaskSwitch) + ", start config: service_base_url "
                + ConfigHelper.getString("service_base_url", ""));
        show("main", main.getWindow().getDecorView());
        // Found by its label. When no tab reads Home, the result is null and the Home step is
        // skipped.
        View home = tab(main.getWindow().getDecorView(), "Home");
        if (home != null) {
            home.performClick();
            idle();
            System.out.println("-- Home tab");
            show("home", main.getWindow().getDecorView());
        }
    }

    /** Runs the main looper for 2 s of its clock, letting the server's answers arrive meanwhile. */
    private static void idle() throws InterruptedException {
        // 40 steps of 50 ms advance 2 s of looper time, with about 400 ms of real sleep in total.
        // That gives the network threads time to post their replies.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The clickable tab whose label reads text. */
    private static View tab(View v, String text) {
        // contentEquals compares any CharSequence, such as styled text. The parent is returned
        // because the label sits inside the clickable tab.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getParent() instanceof View) {
            return (View) v.getParent();
        }
        // The search is depth-first in child order, and the first match wins.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = tab(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(String name, View root) throws Exception {
        dump(root, "");
        // A view that has not been laid out has width or height 0, and 1080x1920 is used then.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The host draws no frames of its own (no surface): a picture that fades in (Fresco's 300 ms)
        // starts its fade at its first draw, so the screen is drawn once, then again once that has passed.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        String file = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + w + "x" + h + ")");
    }

    private static void dump(View v, String indent) {
        // Views that are not VISIBLE are skipped, along with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Views without an id have a non-positive id and print none.
        if (v.getId() > 0) {
            try {
                id = " @id/" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
