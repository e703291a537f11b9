/*
 * Checks EditPlayer's total duration and TransitionTimeUtils' mapping between time on the joined
 * timeline and time inside each source, using two sources whose transition overlaps by 1 s. The
 * utility works in microseconds, while getDuration returns milliseconds.
 */
package com.zaltatro.shortvideo.media.player;

import static org.junit.Assert.assertEquals;

import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.common.TransitionPts;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The edit player's joined timeline: sources with their own ranges, overlapping in transitions.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTimelineTest {

    /**
     * mStartTimeS is where playback begins inside the file, mDurationS is how long the source
     * plays, and mTransitionDurationS is how far it overlaps the next source.
     */
    private static SourceInfo source(double startS, double durationS, double transitionS) {
        SourceInfo info = new SourceInfo();
        info.mSourcePath = "/rec/" + startS + ".mp4";
        info.mStartTimeS = startS;
        info.mDurationS = durationS;
        info.mTransitionDurationS = transitionS;
        return info;
    }

    // A plays 1..5 s of its file and overlaps B by 1 s; B plays 0..3 s.
    private final List<SourceInfo> sources = Arrays.asList(source(1, 4, 1), source(0, 3, 0));

    @Test
    public void durationCountsATransitionOnce() {
        EditPlayer player = new EditPlayer(RuntimeEnvironment.getApplication());
        player.setDataSource(sources);
        // 4 s + 3 s, minus the 1 s counted in both sources, gives 6 s, which is 6000 ms.
        assertEquals(6000, player.getDuration());
    }

    /**
     * A second setDataSource on the same player must throw IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void aSourceIsSetOnlyOnce() {
        EditPlayer player = new EditPlayer(RuntimeEnvironment.getApplication());
        player.setDataSource(sources);
        player.setDataSource(sources);
    }

    @Test
    public void seekFindsTheSourceAndItsOwnPts() {
        // At 3.5 s on the timeline, A plays at 1 + 3.5 = 4.5 s of its file. A's transition starts
        // at 4 - 1 = 3 s, so B is 0.5 s in, and A stays index 0 as the current source.
        TransitionPts inTransition = TransitionTimeUtils.unityPtsToPts(3500000, sources);
        assertEquals(0, inTransition.videoIndex);
        assertEquals(4500000, inTransition.currentPtsUs);
        assertEquals(500000, inTransition.nextPtsUs);

        // At 5 s the timeline is past A's end (4 s) and inside B alone, which began at 3 s. So B
        // is 2 s in, and nextPtsUs is -1 because there is no transition; ptsToUnityPts maps back
        // to 3 + 2 = 5 s.
        TransitionPts inSecond = TransitionTimeUtils.unityPtsToPts(5000000, sources);
        assertEquals(1, inSecond.videoIndex);
        assertEquals(2000000, inSecond.currentPtsUs);
        assertEquals(-1, inSecond.nextPtsUs);
        assertEquals(5000000, TransitionTimeUtils.ptsToUnityPts(inSecond.currentPtsUs, sources, 1));
    }
}
