package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * Holds no fields; it serves only as a ListenerCallback type.
 */
public class SVMsgCommentEntity implements ListenerCallback {

}
