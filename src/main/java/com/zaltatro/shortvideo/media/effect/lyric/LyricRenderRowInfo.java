/*
 * A plain holder. textureInfo carries the texture id and size, rowInfoList the blocks of each
 * screen row, and curveTypeList the phases.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import com.zaltatro.shortvideo.media.common.TextureInfo;

import java.util.List;

/**
 * A loaded lyric line: its texture, its rows of blocks, its motion phases and its time (ms).
 */
public class LyricRenderRowInfo {
    public long startTime;
    public long endTime;
    public TextureInfo textureInfo;
    public List<RowInfo> rowInfoList;
    public List<CurveType> curveTypeList;
}
