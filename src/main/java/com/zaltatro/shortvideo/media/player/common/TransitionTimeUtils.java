/*
 * Converts between a source's own pts and the joined timeline by adding up the durations, minus
 * overlaps, of the sources before it. Every call walks the list from the start and caches nothing,
 * so the cost is linear in the number of sources and changes to the list take effect on the next
 * call.
 */
package com.zaltatro.shortvideo.media.player.common;

import com.zaltatro.shortvideo.media.common.SourceInfo;

import java.util.List;

/**
 * The joined ("unity") timeline of a source list. Source i plays its own range from mStartTimeS
 * for mDurationS; its last mTransitionDurationS overlap the start of source i+1, so source i+1
 * begins on the timeline at (begin of i) + mDurationS - mTransitionDurationS. All times in µs.
 */
public class TransitionTimeUtils {
    /**
     * Microseconds per second. The seconds fields are multiplied by it and truncated to long.
     */
    private static final long US = 1000 * 1000;

    // Where source index begins on the joined timeline.
    private static long unityStartUs(List<SourceInfo> sources, int index) {
        // Example: durations of 5 s and 4 s with a 1 s transition after the first put source 1 at
        // 4,000,000 µs.
        long start = 0;
        for (int i = 0; i < index; i++) {
            SourceInfo info = sources.get(i);
            start += (long) (info.mDurationS * US) - transitionUs(sources, i);
        }
        return start;
    }

    // The overlap of source i with the next one; the last source has none.
    private static long transitionUs(List<SourceInfo> sources, int i) {
        // A transition set on the last source is ignored because nothing follows it, and a
        // negative transition counts as 0.
        if (i >= sources.size() - 1 || sources.get(i).mTransitionDurationS <= 0) {
            return 0;
        }
        return (long) (sources.get(i).mTransitionDurationS * US);
    }

    public static long getTotalDurationUs(List<SourceInfo> sources) {
        if (sources == null || sources.isEmpty()) {
            return 0;
        }
        int last = sources.size() - 1;
        // With the example above the total is 4,000,000 + 4,000,000 = 8,000,000 µs.
        return unityStartUs(sources, last) + (long) (sources.get(last).mDurationS * US);
    }

    /**
     * A pts of source index on the joined timeline; without a source list the pts is its own
     * place.
     */
    public static long ptsToUnityPts(long ptsUs, List<SourceInfo> sources, int index) {
        if (sources == null || index < 0 || index >= sources.size()) {
            return ptsUs;
        }
        // Example: if source 1's range starts at 2 s, pts 2,500,000 maps to 4,000,000 + 500,000 =
        // 4,500,000.
        return unityStartUs(sources, index) + ptsUs - (long) (sources.get(index).mStartTimeS * US);
    }

    /**
     * The source playing at a place of the joined timeline (the earlier one inside a transition)
     * and its pts there; null without sources. Places past the end fall on the end of the last.
     */
    public static TransitionPts unityPtsToPts(long unityPtsUs, List<SourceInfo> sources) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        // Clamped into 0..total. A place at the end matches no source's end, so it falls through
        // to the last source and its last pts.
        long unity = Math.max(0, Math.min(unityPtsUs, getTotalDurationUs(sources)));
        int last = sources.size() - 1;
        int index = last;
        long begin = unityStartUs(sources, last);
        long start = 0;
        // Finds the first source whose end lies past the place. Inside an overlap that is the
        // earlier source, because its end lies beyond the next source's begin.
        for (int i = 0; i < sources.size(); i++) {
            long end = start + (long) (sources.get(i).mDurationS * US);
            if (unity < end) {
                index = i;
                begin = start;
                break;
            }
            // The next source begins where this source's transition starts.
            start = end - transitionUs(sources, i);
        }
        TransitionPts pts = new TransitionPts();
        pts.videoIndex = index;
        pts.currentPtsUs = (long) (sources.get(index).mStartTimeS * US) + unity - begin;
        long nextBegin = begin + (long) (sources.get(index).mDurationS * US) - transitionUs(sources, index);
        // Example with sources of 5 s and 4 s, a 1 s transition and both ranges starting at 0:
        // place 4,300,000 is source 0 at 4,300,000. It is past nextBegin (4,000,000), so it is
        // also source 1 at 300,000.
        if (index < last && transitionUs(sources, index) > 0 && unity >= nextBegin) {
            pts.nextPtsUs = (long) (sources.get(index + 1).mStartTimeS * US) + unity - nextBegin;
        } else {
            pts.nextPtsUs = -1;
        }
        return pts;
    }
}
