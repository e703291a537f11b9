/*
 * Builds an SvRecordPresenter on a plain activity with a stub view and checks the segment
 * bookkeeping of its record session, with no camera or GL surface. setUp installs an AppManager
 * delegate that returns the Robolectric application, grants storage, sets a login and passes
 * key_src 1 in the intent before making the presenter. tearDown clears the login. record imitates
 * one resume and pause by opening a segment file at the previous segment's end and setting its end
 * time. The delete test polls until the removed segment's file is gone.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recorder screen's session rules: segments follow one another on the session's timeline, the
 * recorded length is their span, recording is allowed only under the chosen limit, and the delete
 * button takes off the last segment and its file.
 */
@RunWith(RobolectricTestRunner.class)
public class SvRecordPresenterSegmentsTest {
    private SvRecordPresenter presenter;
    /**
     * The presenter's own session, so changes made through either one are seen by both.
     */
    private RecordSession session;

    @Before
    public void setUp() {
        // The delegate's only override is getApplication, and its constructor is passed null.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A user is logged in before the presenter is made. tearDown clears the login so it does
        // not carry into other tests.
        LoginSession.setLoginInfo(4343, "token", null);
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("key_src", 1)).setup().get();
        // The presenter reaches its context through the stub view, and its second argument is
        // null.
        presenter = new SvRecordPresenter(new RecorderView(activity), null);
        session = presenter.getRecordSession();
    }

    @After
    public void tearDown() {
        LoginSession.clearSession();
    }

    @Test
    public void segmentsAddUpToTheRecordedLengthUntilTheLimit() {
        // The first choice of the time-limit arrays (3 s .. 15 s) is the default.
        assertEquals(3000, presenter.getMinDuration());
        assertEquals(15000, presenter.getMaxDuration());
        assertTrue(session.isEmptyRecord());

        record(4000);
        // The second segment starts where the first ends, at 4000. The recorded length is their
        // span, 4000 + 6000 = 10000, which is below the 15000 limit.
        record(6000);
        assertEquals(2, session.getFileSegments().size());
        assertEquals(4000, session.getFileSegments().get(1).startms);
        assertEquals(10000, session.getRecordedDuration());
        assertTrue(presenter.canRecord());

        // 5000 more brings the total to 15000, exactly the limit, and recording is no longer
        // allowed.
        record(5000);
        assertEquals(15000, session.getRecordedDuration());
        assertFalse(presenter.canRecord());
    }

    @Test
    public void deletingTakesOffTheLastSegmentAndItsFile() {
        record(4000);
        RecordFileSegment last = record(6000);
        assertTrue(new File(last.path).exists());

        // The file may disappear only later, so waitUntilDeleted polls for it.
        presenter.deleteSegment(true);
        waitUntilDeleted(last);
        assertEquals(1, session.getFileSegments().size());
        assertEquals(4000, session.getRecordedDuration());
        assertTrue(presenter.canRecord());

        // The second delete empties the session. Its file is not waited on.
        presenter.deleteSegment(true);
        assertTrue(session.isEmptyRecord());
        assertEquals(0, session.getRecordedDuration());
    }

    /** One stretch of recording as resume() opens it and pause() closes it, with the file written. */
    private RecordFileSegment record(long ms) {
        RecordFileSegment previous = session.getCurrentSegment();
        // Opening at the previous segment's end, or at 0 for the first segment, keeps segments
        // back to back on the timeline.
        String path = session.generatorSegmentFile(previous != null ? previous.endms : 0, false);
        // The call above made the new segment current, so it is read back from the session.
        RecordFileSegment segment = session.getCurrentSegment();
        segment.endms = segment.startms + ms;
        try {
            // createNewFile returns false when the file already exists, which fails the test, so
            // every segment path must be new.
            assertTrue(new File(path).createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return segment;
    }

    private static void waitUntilDeleted(RecordFileSegment segment) {
        // Up to 250 rounds of idling and a 20 ms sleep, about 5 s.
        for (int i = 0; i < 250 && new File(segment.path).exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything still posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(segment.path).exists());
    }

    /** The recorder screen's view as the presenter reaches it; GL surfaces are devices here. */
    private static final class RecorderView implements RecordContract.RecordViewCallback {
        private final Activity activity;

        RecorderView(Activity activity) {
            this.activity = activity;
        }

        @Override public GLSurfaceView getRecordSurface() { return null; }
        @Override public GLSurfaceView getPreviewSurface() { return null; }
        @Override public void setPresenter(RecordContract.RecordPresenter presenter) { }
        @Override public void initPanels() { }
        @Override public void showText(CharSequence text) { }
        @Override public void handleMessage(Message message) { }
        @Override public void showDialog(int type) { }
        @Override public void switchPanel(int panel) { }
        @Override public void showTextRes(int resId) { }
        @Override public void onFilterSelected(int index) { }
        @Override public void dismissDialog(int type) { }
        @Override public void finishActivity() { }
        @Override public boolean isActive() { return true; }
        @Override public Context getContext() { return activity; }
    }
}
