/*
 * Pairs a name with an integer count, both set by the constructor and left public.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

public class NamedCountEntity {
    public String name;
    public int count;

    public NamedCountEntity(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
