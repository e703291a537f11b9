/*
 * Wraps a single string value set by the constructor.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

public class TextEntity {
    public String value;

    public TextEntity(String value) {
        this.value = value;
    }
}
