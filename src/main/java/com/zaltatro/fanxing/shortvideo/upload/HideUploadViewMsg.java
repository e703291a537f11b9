package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;

// 隐藏上传View的消息
public class HideUploadViewMsg implements ListBeanBase {

}
