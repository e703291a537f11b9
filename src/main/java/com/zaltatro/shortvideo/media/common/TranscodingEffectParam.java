/*
 * Plain bundle of everything one transcode applies, filled by the caller and read field by field.
 * It has no defaults beyond Java's, so unset lists and paths are null and numbers are 0.
 */
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects a transcode burns into the output: time effects, filter, lyric, watermark,
 * picture and animation parameters, picture template.
 */
public class TranscodingEffectParam {
    /**
     * Same type that TranscodingFilterGroupManager.setTimeEffectParam takes.
     */
    public ArrayList<EffectParam> effectList;
    public String filterStyle;
    public float filterStrength;
    /**
     * Int flags, like the int hasLyric and hasWaterMark arguments of
     * TranscodingFilterGroupManager's setLyric and setWaterParam.
     */
    public int hasLyric;
    public String lyricPath;
    public int offset;
    public int lyricShowMode;
    /**
     * These three have the shape of setDynamicLyricParam's arguments.
     */
    public long lyricOffsetPts;
    public boolean lyricIsShow;
    public int hasWaterMark;
    public String waterPath;
    public String waterid;
    public PictureParamNode pictureParamNode;
    public List<TranslateParamNode> translateParamNodeList;
    public List<PictureDynamicParamNode> pictureDynamicParamNodeList;
    public List<CurveAnimationParamNode> curveAnimationParamNodeList;
    public List<SplitScreenParamNode> splitScreenParamNodeList;
    public String templateJsonfileParentPath;
    public String templateJsonfilePath;
    public String pictureTemplateJsonfilePath;
    public List<String> imgFilePathList;
}
