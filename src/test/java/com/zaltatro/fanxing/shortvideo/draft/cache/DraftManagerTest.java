/*
 * Exercises the DraftManager singleton against Robolectric storage, with user 4242 logged in. Each
 * test saves drafts built by draft() and then calls reset() before loadDrafts(), so the list is
 * read back from disk and not from memory. setUp deletes all drafts between two resets, so every
 * test starts with an empty box. The tests cover ordering, seven-day expiry, a stray file in the
 * drafts root and a refused write permission.
 */
package com.zaltatro.fanxing.shortvideo.draft.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The draft box: saveDraft writes a session's draft into its folder, and loadDrafts lists the
 * user's drafts newest first, dropping (and deleting) a draft whose session is 7 days old.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {
    /**
     * One day in milliseconds, used to set how long ago a session started.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final DraftManager drafts = DraftManager.getInstance();

    @Before
    public void setUp() {
        // The delegate makes AppManager hand out the Robolectric application to any code that asks
        // it for one.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Both storage permissions are granted up front; noDraftsWithoutStoragePermission later
        // revokes the write permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginSession.setLoginInfo(4242, "token", null);
        // Resetting on both sides of deleteAllDrafts means a test starts with neither drafts in
        // memory nor draft files on disk.
        drafts.reset();
        drafts.deleteAllDrafts();
        drafts.reset();
    }

    @After
    public void tearDown() {
        drafts.reset();
        LoginSession.clearSession();
    }

    @Test
    public void savedDraftsAreListedNewestFirst() throws Exception {
        VideoDraft first = draft("first", 0);
        assertTrue(drafts.saveDraft(first));
        // The short pause makes the two saves differ in time, which the newest-first order depends
        // on.
        Thread.sleep(5);
        assertTrue(drafts.saveDraft(draft("second", 0)));
        // saveDraft has filled in the draft's path, and a file exists there.
        assertTrue(new File(first.getPath()).isFile());

        drafts.reset();
        List<VideoDraft> list = drafts.loadDrafts();
        assertEquals(2, list.size());
        assertEquals("second", list.get(0).getSession().getAudioName());
        assertEquals("first", list.get(1).getSession().getAudioName());
        // The loaded draft carries the logged-in user's id, although draft() never sets one.
        assertEquals(4242, list.get(1).getUserId());
    }

    @Test
    public void aDraftOlderThanSevenDaysIsDroppedAndDeleted() {
        // At 8 days old this draft falls past the 7-day limit, while the 6-day-old one below stays
        // within it.
        VideoDraft old = draft("old", 8 * DAY);
        drafts.saveDraft(old);
        drafts.saveDraft(draft("recent", 6 * DAY));

        drafts.reset();
        List<VideoDraft> list = drafts.loadDrafts();
        assertEquals(1, list.size());
        assertEquals("recent", list.get(0).getSession().getAudioName());
        // The old draft's whole session folder is gone, not just its file.
        assertFalse(new File(old.getPath()).getParentFile().exists());
    }

    @Test
    public void aPlainFileBesideTheDraftFoldersLeavesTheDraftsListed() throws Exception {
        VideoDraft kept = draft("kept", 0);
        drafts.saveDraft(kept);
        // The draft file sits in a session folder inside the drafts root, so notes.txt lands in
        // the root beside the draft folders.
        assertTrue(new File(new File(kept.getPath()).getParentFile().getParentFile(), "notes.txt").createNewFile());

        drafts.reset();
        List<VideoDraft> list = drafts.loadDrafts();
        assertEquals(1, list.size());
        assertEquals("kept", list.get(0).getSession().getAudioName());
    }

    @Test
    public void noDraftsWithoutStoragePermission() {
        drafts.saveDraft(draft("kept", 0));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drafts.reset();
        // With write permission denied, loading returns null rather than an empty list, and saving
        // returns false.
        assertNull(drafts.loadDrafts());
        assertFalse(drafts.saveDraft(draft("refused", 0)));
    }

    /** A recording session as the recorder keeps it, started the given time ago. */
    private static VideoDraft draft(String audioName, long age) {
        RecordSession session = new RecordSession();
        session.setAudioName(audioName);
        session.setExpire(System.currentTimeMillis() - age);
        VideoDraft draft = new VideoDraft();
        draft.setSession(session);
        return draft;
    }
}
