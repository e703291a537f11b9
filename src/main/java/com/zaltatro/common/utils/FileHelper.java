package com.zaltatro.common.utils;

/**
 * The file helpers under the name the preview editor imports.
 */
public class FileHelper extends FileUtils2 {
}
