/*
 * Plain data holder for one source; toString prints every field for logs.
 */
package com.zaltatro.shortvideo.media.common;

/**
 * One source of an edit or transcode: a video, a picture or a black background (meidaType 2),
 * with its start, length and transition length in seconds.
 */
public class SourceInfo {
    public String mSourcePath;
    public int meidaType;
    /**
     * Times are seconds as doubles, e.g. 1.5 for a start a second and a half in.
     */
    public double mStartTimeS;
    public double mDurationS;
    public double mTransitionDurationS;

    @Override
    public String toString() {
        return "SourceInfo{" + "mSourcePath='" + mSourcePath + '\'' + ", meidaType=" + meidaType
                + ", mStartTimeS=" + mStartTimeS + ", mDurationS=" + mDurationS
                + ", mTransitionDurationS=" + mTransitionDurationS + '}';
    }
}
