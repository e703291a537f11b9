/*
 * One resource entry from the configuration JSON. The manager overwrites resName and localPath
 * after parsing.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * downloadList的Item
 */
public class SvDynamicResItem implements BaseEntity {
    public String digest = "";
    public String url = "";
    public int version = 1;
    public String resName = "";
    public String localPath = "";
}
