package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * The int fields act as flags with only the 0/1 meanings noted below.
 */
public class LocalUploadEntity implements BaseEntity {

    public int forbidUpload;//0 可以上传  1 不可以上传
    public int needWarn;//1 需要提示warnMsg 0 不需要提示warnMsg
    public String warnMsg;
    public String forbidMsg;//禁止上传的提示文案
    public int appealing;//1 申诉 0 非申诉

}
