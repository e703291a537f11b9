package com.zaltatro.common.utils;

/**
 * The file helpers under the name the recorder and drafts import.
 */
public class FileUtil extends FileUtils2 {
}
