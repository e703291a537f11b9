/*
 * A plain holder with no logic. The frame nodes come from PictureTemplateJsonParam, and each
 * node's imgIndex picks a picture from the path list.
 */
package com.zaltatro.shortvideo.media.effect.pictureTemplate;

import com.zaltatro.shortvideo.media.json.PictureTemplateJsonParam;

import java.util.List;

/**
 * A picture template: the pictures to show and, frame by frame at mFrameRate, how the template
 * file places them.
 */
public class PictureTemplateParam {
    public int mFrameRate;
    public List<PictureTemplateJsonParam.FrameParamNode> pictureTemplateFrameParamNodeList;
    public List<String> pictureTemplateImgFilePathList;
}
