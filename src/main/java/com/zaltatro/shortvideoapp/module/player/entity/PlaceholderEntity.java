/*
 * Has no fields, so an instance carries nothing but its type.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

public class PlaceholderEntity {
    public PlaceholderEntity() {

    }
}
