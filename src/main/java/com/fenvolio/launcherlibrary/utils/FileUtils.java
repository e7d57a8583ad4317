/*
 * Small static file helpers; delete checks isFile first, so a directory path returns false without
 * being removed.
 */
package com.fenvolio.launcherlibrary.utils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file at path; false when there was no such file or it could not be removed.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
