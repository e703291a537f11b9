/*
 * Carries a has_new flag with total, like and system counts.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class HasNewBean  implements BaseEntity {


    public boolean has_new;
    public int total;
    public int like;
    public int system;
}
