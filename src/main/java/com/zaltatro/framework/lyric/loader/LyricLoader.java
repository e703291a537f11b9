package com.zaltatro.framework.lyric.loader;

import com.zaltatro.framework.lyric.LyricLoadResult;

/**
 * Reads the lyric file at a path into a LyricLoadResult.
 */
public interface LyricLoader {
    LyricLoadResult load(String path);
}
