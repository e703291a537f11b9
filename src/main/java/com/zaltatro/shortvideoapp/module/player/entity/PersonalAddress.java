/*
 * Plain data holder for a user's address, contact name and phone number, with no logic.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class PersonalAddress implements BaseEntity {
    public String address;
    public String name;
    public String phone;
    /**
     * 是否已填写地址
     */
    public int has;
}
