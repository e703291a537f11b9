/*
 * Holds an error code, an addid value, a status and two separate message strings, message and msg.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVCommentResult implements BaseEntity {
    public int err_code;  //错误码
    public int addid;
    public int status;
    public String message;
    public String msg;

}
