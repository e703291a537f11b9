package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Holds no fields; it serves only as a BaseEntity type.
 */
public class SVMsgCommentEntity implements BaseEntity {

}
