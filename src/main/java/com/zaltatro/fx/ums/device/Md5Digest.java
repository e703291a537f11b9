/*
 * Passes the text straight to Md5Utils.md5 and returns its result unchanged.
 */
package com.zaltatro.fx.ums.device;

import com.zaltatro.shortvideo.common.util.Md5Utils;

/**
 * Digest used to sign monitor records.
 */
public class Md5Digest {

    public static String md5(String text) {
        return Md5Utils.md5(text);
    }
}
