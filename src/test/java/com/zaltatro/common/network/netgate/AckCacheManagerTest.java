package com.zaltatro.common.network.netgate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AckCacheManagerTest {

    @Test
    public void aSaveTouchesTheCacheOnlyOnceItHoldsTheLock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AckCacheConfig.getInstance().init(context, 0);
        File file = context.getFileStreamPath("netgate-ack-main");
        String cache = "{\"data\":{\"1\":{\"version\":2}}}";
        Files.write(file.toPath(), cache.getBytes(StandardCharsets.UTF_8));

        // a reader holds the file lock while the save starts; within one process the save's
        // lock attempt fails instead of waiting, so whatever it did before the lock stays visible
        try (FileChannel reader = new RandomAccessFile(file, "rw").getChannel();
             FileLock lock = reader.lock()) {
            new AckCacheManager().updateCache(new ArrayList<AckHostConfigEntity>(), new ArrayList<AckDataEntity>(),
                    "main", true, new ArrayList<AckHostConfigEntity>(), new ArrayList<AckDataEntity>(), null);
            assertEquals(cache, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
