package com.zaltatro.shortvideoapp.appImpl;

import android.os.Environment;
import android.util.SparseArray;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.zaltatro.datacollect.crash.CrashHandler;
import com.zaltatro.fanxing.common.filemanager.DownloadManager2;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.base.config.UmsStatsInitializer;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.guide.GuideQueue;
import com.zaltatro.fanxing.modul.setting.TimeLockHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionManager;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own Application for the tests (robolectric.properties names it). Each test starts like
 * a new process (the test JVM keeps statics between tests): AppManager's once-per-process state and
 * its list of open activities (an earlier test's activities make the launcher close at once) are
 * cleared and FxConfigManager forgets the config it loaded (else a server's switch, such as the quiz
 * tab whose endless bob never lets the main frame settle, outlives its test), DownloadManager2 forgets
 * the Application it listens on, ActionThrottle its last tap (a time on an earlier test's clock, which
 * Robolectric sets back for each test, so a tap could wait for it), the crash handlers that the start chains on (CrashHandler's and
 * UmsAgent's, each once per process) come off again, the start's guide queue (time lock, update, draft
 * dialogs) waits again for its steps and the time lock's dialog may show again, QuestionManager
 * forgets an earlier test's open quiz card (a card held open refuses the feed's play), and SoLoader is put in
 * test mode because the host has no native library folder, before the start runs; without Fresco's
 * native memory (libimagepipeline) its pipeline keeps fetched pictures in Java buffers, and without its
 * native JPEG transcoder it sizes a JPEG down by sampling (else a resized JPEG, such as an uploaded
 * avatar, never shows). The device has
 * free storage (2 GB on the external and the data volume; Robolectric's StatFs reports none), its
 * external storage mounted, its app files there in one folder for the process (Robolectric makes one
 * a test, but the app keeps their paths from its first start, and its file provider the folder), and its MediaPlayer reads the mp4s and mp3s it is given (Mp4MediaInfo,
 * Mp3MediaInfo). Its H.264 decoder (Robolectric's pass-through MediaCodec, which hands each packet's
 * time and flags on to a surface) takes a packet of up to 1 MB (Robolectric's takes 512 bytes).
 */
public class TestDkApplication extends DkApplication {
    /** The process's folder of app files on external storage, which the app's paths (AppConfig) keep from its first start. */
    private static Path externalFiles;
    /** The process's own uncaught-exception handler, before the app's start chained its crash handlers on. */
    private static Thread.UncaughtExceptionHandler processHandler;

    @Override
    public void onCreate() {
        try {
            Field delegate = AppManager.class.getDeclaredField("delegate");
            Field defaultDelegate = AppManager.class.getDeclaredField("defaultDelegate");
            Field initialized = AppManager.class.getDeclaredField("initialized");
            delegate.setAccessible(true);
            defaultDelegate.setAccessible(true);
            initialized.setAccessible(true);
            delegate.set(null, defaultDelegate.get(null));
            initialized.set(null, false);
            Field activities = AppManager.class.getDeclaredField("activityRefs");
            activities.setAccessible(true);
            ((List<?>) activities.get(null)).clear();
            Field config = FxConfigManager.class.getDeclaredField("instance");
            config.setAccessible(true);
            config.set(null, null);
            Field downloads = DownloadManager2.class.getDeclaredField("instance");
            downloads.setAccessible(true);
            downloads.set(null, null);
            Field throttle = ActionThrottle.class.getDeclaredField("lastTime");
            throttle.setAccessible(true);
            throttle.setLong(null, 0);
            Field crashHandler = CrashHandler.class.getDeclaredField("installed");
            crashHandler.setAccessible(true);
            crashHandler.set(null, false);
            Field ums = UmsStatsInitializer.class.getDeclaredField("initialized");
            ums.setAccessible(true);
            ums.set(null, false);
            Map<String, Boolean> guideTags = ReflectionHelpers.getStaticField(GuideQueue.class, "tagStates");
            guideTags.replaceAll((tag, added) -> false);
            ReflectionHelpers.<SparseArray<?>>getStaticField(GuideQueue.class, "pendingTasks").clear();
            ReflectionHelpers.setStaticField(GuideQueue.class, "position", 0);
            ReflectionHelpers.setStaticField(GuideQueue.class, "finished", false);
            TimeLockHelper.used = false;
            QuestionManager.clearCallback();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (externalFiles == null) {
            externalFiles = Environment.getExternalStoragePublicDirectory("").toPath();
            processHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(processHandler);
        ShadowEnvironment.setExternalStoragePublicDirectory(externalFiles);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = Mp4MediaInfo.of(source);
            return info != null ? info : Mp3MediaInfo.of(source);
        });
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 0, (in, out) -> { }));
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true).build());
    }
}
