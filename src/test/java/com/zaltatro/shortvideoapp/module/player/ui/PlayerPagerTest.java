package com.zaltatro.shortvideoapp.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed tab of the main frame: the server's first page fills the vertical pager, the page
 * swiped into view is the one whose player takes over the playlist, and a drag near the end
 * appends the next page. The server holds 35 more videos than its usual data set.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagerTest {
    private DevServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePageSwipedIntoViewTakesThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path data = Files.createTempDirectory("devserver");
        File source = new File("stubs/com/zaltatro/devserver/data");
        for (File f : source.listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), data.resolve(f.getName()));
            }
        }
        JsonArray videos = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(source.getPath(), "videos.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        for (int i = 1; i <= 35; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", String.valueOf(8000 + i));
            v.addProperty("title", "Counting game " + i);
            v.addProperty("kugou_id", 1001);
            videos.add(v);
        }
        Files.write(data.resolve("videos.json"), videos.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("devserver.data", data.toString());
        try {
            server = DevServer.start(0);
        } finally {
            System.clearProperty("devserver.data");
        }
        PrefsUtils.put(app, "DEBUG_INSTANCE", true);
        PrefsUtils.put(app, "DEBUG_API_URL", server.baseUrl());
        LoginSession.clearSession();
        SignedApiClient.initClient();
        // ServiceLocator keeps the services it built for an earlier test's server.
        for (String name : new String[]{"serviceA", "serviceC", "serviceD", "serviceE"}) {
            Field field = ServiceLocator.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().visible().get();
        ((ViewGroup) main.findViewById(R.id.aab)).getChildAt(2).performClick();

        LoopVerticalViewPager pager = null;
        for (int i = 0; i < 250 && (pager == null || pager.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            pager = find(main.getWindow().getDecorView());
        }
        assertEquals(30, pager.getAdapter().getCount());
        assertEquals("5001", OpusPlaylist.getInstance().getCurrent().id);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5002", OpusPlaylist.getInstance().getCurrent().id);

        pager.setCurrentItem(20);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        for (int i = 0; i < 250 && pager.getAdapter().getCount() == 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(40, pager.getAdapter().getCount());
    }

    private static LoopVerticalViewPager find(View view) {
        if (view instanceof LoopVerticalViewPager) {
            return (LoopVerticalViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LoopVerticalViewPager pager = find(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }
}
