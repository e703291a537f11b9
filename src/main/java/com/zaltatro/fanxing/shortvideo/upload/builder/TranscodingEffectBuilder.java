/*
 * Gathers lyric, watermark, offset and effect-list settings through chained setters and copies
 * them into a new TranscodingEffectParam on build. The filter style, filter strength and the three
 * animation node lists have no setters here, so build always passes them on as null, 0 and null.
 */
package com.zaltatro.fanxing.shortvideo.upload.builder;

import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;

import java.util.ArrayList;
import java.util.List;

public class TranscodingEffectBuilder {
    private ArrayList<EffectParam> effectList;
    private String lyricPath;
    private String waterPath;
    private String waterId;
    private String filterStyle = null;

    /**
     * These three ints default to 0 when their setters are not called, and build copies them as
     * they are.
     */
    private int offset;
    private int hasLyric;
    private int hasWaterMark;

    private float filterStrength = 0.0f;
    private List<TranslateParamNode> translateParamNodes;
    private List<PictureDynamicParamNode> pictureDynamicParamNodes;
    private List<CurveAnimationParamNode> curveAnimationParamNodes;
    public TranscodingEffectBuilder() {
    }

    public TranscodingEffectBuilder setEffectList(ArrayList<EffectParam> effectList) {
        this.effectList = effectList;
        return this;
    }

    public TranscodingEffectBuilder setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
        return this;
    }

    public TranscodingEffectBuilder setWaterPath(String waterPath) {
        this.waterPath = waterPath;
        return this;
    }

    public TranscodingEffectBuilder setWaterId(String waterId) {
        this.waterId = waterId;
        return this;
    }

    public TranscodingEffectBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public TranscodingEffectBuilder setHasLyric(int hasLyric) {
        this.hasLyric = hasLyric;
        return this;
    }

    public TranscodingEffectBuilder setHasWaterMark(int hasWaterMark) {
        this.hasWaterMark = hasWaterMark;
        return this;
    }



    /**
     * Each call makes a new param object, but all of them share the same effect list reference, so
     * two params built from one builder point at one list. A MediaProcessBuilder given this result
     * may later overwrite its hasWaterMark and clear its filter fields.
     */
    public TranscodingEffectParam build() {
        TranscodingEffectParam param = new TranscodingEffectParam();
        param.effectList = this.effectList;
        param.filterStrength = this.filterStrength;
        param.filterStyle = this.filterStyle;
        param.hasLyric = this.hasLyric;
        param.hasWaterMark = this.hasWaterMark;
        param.lyricPath = this.lyricPath;
        param.offset = this.offset;
        param.waterid = this.waterId;
        param.waterPath = this.waterPath;
        param.translateParamNodeList = this.translateParamNodes;
        param.curveAnimationParamNodeList = this.curveAnimationParamNodes;
        param.pictureDynamicParamNodeList = this.pictureDynamicParamNodes;
        return param;
    }

}
