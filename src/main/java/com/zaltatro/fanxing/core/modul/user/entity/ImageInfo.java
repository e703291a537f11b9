/*
 * Serializable record of an image's path, name and size, all public strings; toString prints each
 * one quoted, a null as null.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    public String path;
    public String imageName;
    public String size;

    @Override
    public String toString() {
        return "ImageInfo{" +
                "path='" + path + '\'' +
                ", imageName='" + imageName + '\'' +
                ", size='" + size + '\'' +
                '}';
    }
}
