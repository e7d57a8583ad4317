/*
 * Builds folder paths as strings without creating anything on disk.
 */
package com.fenvolio.launcherlibrary.utils.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The path of the given folders under the external storage root, or under the app's files dir
     * when there is no external storage, as StorageDirs chooses.
     */
    public static String buildPath(Context context, String... folders) {
        File root = Environment.getExternalStorageDirectory();
        // A null or absent root falls back to the files dir; e.g. root "/sdcard" with "a" and "b"
        // gives "/sdcard/a/b", and no folders gives the root itself.
        File path = root != null && root.exists() ? root : context.getFilesDir();
        for (String folder : folders) {
            path = new File(path, folder);
        }
        return path.getAbsolutePath();
    }
}
