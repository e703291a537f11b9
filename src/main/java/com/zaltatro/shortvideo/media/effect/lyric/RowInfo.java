/*
 * A plain holder: an index for the row and its timed quads.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import java.util.List;

/**
 * The blocks of one screen row of a lyric line.
 */
public class RowInfo {
    public int mRowIndex;
    public List<CoordInfo> mCoordInfoList;
}
