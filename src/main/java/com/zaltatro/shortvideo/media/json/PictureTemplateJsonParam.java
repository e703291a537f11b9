/*
 * Reads the file into a string and parses it with Gson into a second instance, then copies
 * frameRate and frames across. A missing or malformed file leaves frameRate at 0 and frames null.
 */
package com.zaltatro.shortvideo.media.json;

import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.utils.GsonUtil;

import java.util.List;

/**
 * A picture template file (JSON): its frame rate and, for each frame, which picture is shown and
 * where ({"frameRate": 25, "frames": [{"imgIndex": 0, "x": 0, "y": 0, "scale": 1, "rotate": 0,
 * "alpha": 1}, ...]}). An unreadable file gives no frames.
 */
public class PictureTemplateJsonParam {
    public int frameRate;
    private List<FrameParamNode> frames;

    public static class FrameParamNode {
        public int imgIndex;
        public float x;
        public float y;
        public float scale;
        public float rotate;
        public float alpha;
    }

    public PictureTemplateJsonParam(String jsonFilePath) {
        String json = FileUtils.getFileString(jsonFilePath);
        // Parsing goes into a separate object because Gson cannot fill the instance that is being
        // constructed.
        PictureTemplateJsonParam parsed = json == null ? null : GsonUtil.jsonToObj(json, PictureTemplateJsonParam.class);
        if (parsed != null) {
            frameRate = parsed.frameRate;
            frames = parsed.frames;
        }
    }

    /**
     * Returns null when nothing was parsed; otherwise it returns the parsed list itself, not a
     * copy.
     */
    public List<FrameParamNode> getPictureTemplateFrameParamNodeList() {
        return frames;
    }
}
