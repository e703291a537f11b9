/*
 * Exercises DownloadDao on the song download queue: save, lookup by hash, status and sing-time
 * updates, and delete. The database helper lives for the whole process, so the test first deletes
 * its own hashes and counts the remaining rows rather than expecting an empty table. The quotes in
 * "h'1" and "It's Me" check that values are stored and matched as written.
 */
package com.zaltatro.fanxing.common.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The song download queue's record (table svapp_song): one row per file hash, values bound as
 * parameters, so a hash or name with a quote is stored and found as written.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTableTest {

    @Test
    public void songsAreKeptOneRowPerHashAndFoundByIt() {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        DownloadDao dao = new DownloadDao(AppManager.getApplication());
        // Both hashes are removed first, so rows left by an earlier run don't change the counts.
        dao.deleteRecord("h'1");
        dao.deleteRecord("h2");
        // The helper is one per process: songs other tests downloaded may be there.
        int others = dao.queryAll().size();

        dao.save(song("h'1", "It's Me", 10));
        dao.save(song("h2", "Song two", 0));
        // A second save of the same hash replaces its row.
        dao.save(song("h'1", "It's Me", 100));

        // One row despite two saves, because the second save replaced it, which is why progress
        // reads 100.
        List<DownloadItem> first = dao.queryItems("h'1");
        assertEquals(1, first.size());
        assertEquals("It's Me", first.get(0).getName());
        assertEquals(100, first.get(0).getProgress());

        dao.updateStatus("h2", 3);
        dao.updateSingTime("h'1", 5678L);
        assertEquals(3, dao.queryItems("h2").get(0).getStatus());
        assertEquals(5678L, dao.queryItems("h'1").get(0).getSingTime());

        // deleteRecord returns the number of rows removed, here 1.
        assertEquals(1, dao.deleteRecord("h2"));
        List<DownloadItem> all = dao.queryAll();
        // Of this test's rows only h'1 remains, alongside the others counted at the start.
        assertEquals(others + 1, all.size());
        assertTrue(dao.queryItems("h2").isEmpty());
    }

    private static DownloadItem song(String hash, String name, int progress) {
        DownloadItem item = new DownloadItem();
        item.setHash(hash);
        item.setName(name);
        item.setProgress(progress);
        // Every test song starts with status 1; updateStatus later changes h2's to 3.
        item.setStatus(1);
        return item;
    }
}
