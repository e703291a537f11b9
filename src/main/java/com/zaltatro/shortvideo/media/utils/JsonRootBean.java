package com.zaltatro.shortvideo.media.utils;

import java.util.List;

/**
 * A sticker template file: its frame rate, the background colours and the sticker image series.
 */
public class JsonRootBean {
    private int frameRate;
    private List<Rgb> rgb;
    private List<Stickers> stickers;

    public int getFrameRate() {
        return frameRate;
    }

    public List<Rgb> getRgb() {
        return rgb;
    }

    public List<Stickers> getStickers() {
        return stickers;
    }
}
