/*
 * Deletes each non-null file in a list or an array. The result of File.delete is ignored, so a
 * file that cannot be deleted stays where it is and no error is raised.
 */
package com.zaltatro.fanxing.core.common.logger.clean;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Deletes log files; null lists and entries are skipped.
 */
public class LogFileCleaner {

    public static void deleteFiles(Collection<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    public static void deleteFiles(File[] files) {
        if (files != null) {
            deleteFiles(Arrays.asList(files));
        }
    }
}
