package com.zaltatro.framework.lyric.loader.language;

/**
 * Which text of a lyric row is shown: the original, its translation or its transliteration.
 */
public enum Language {
    Origin,
    Translation,
    Transliteration
}
