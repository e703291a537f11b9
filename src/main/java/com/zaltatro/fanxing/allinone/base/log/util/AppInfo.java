/*
 * Plain holder with no behaviour. Nothing here sets defaults, so unset strings stay null and i
 * stays 0.
 */
package com.zaltatro.fanxing.allinone.base.log.util;

/**
 * App facts handed to the native logger; the native side reads the fields by these names:
 * c channel, d version name, e SDK level, f user id, g process name, h device model, i file level.
 */
public class AppInfo {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public int i;
}
