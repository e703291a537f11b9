/*
 * Pairs a name with an on/off flag; both public fields are freely mutable.
 */
package com.zaltatro.fanxing.shortvideo.entity;

/**
 * 带名称的开关
 */
public class NamedToggle {
    public String name;
    public boolean enabled;

    public NamedToggle(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
