/*
 * Plain data record holding a list index, a nickname and a kugou_id value.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AtUserEntity implements BaseEntity {
    public int index;
    public String nick_name;
    public long kugou_id;
}
