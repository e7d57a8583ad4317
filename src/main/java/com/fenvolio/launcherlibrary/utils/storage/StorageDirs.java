/*
 * Resolves two directory paths, each ending with "/", and caches them in static fields. The files
 * path prefers a Download folder under external storage and falls back to the app's internal files
 * directory. The cache path prefers the app's external cache and falls back to the internal cache.
 * After the first call the cached value is returned and the context argument is ignored.
 */
package com.fenvolio.launcherlibrary.utils.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件位置
 */

public class StorageDirs {

    private static String externalPath;//外置SDCard

    private static String filesDirPath;//文件文件夹
    private static String cacheDirPath;//缓存文件夹

    private static String downloadFolder = "Download";//下载文件夹

    /**
     * 获取文件存放目录
     *
     * @param context Context
     * @return path
     */
    public static String getFilesDir(Context context) {
        // The first resolved path is kept for the life of the process, even if storage changes
        // later.
        if (filesDirPath != null) {
            return filesDirPath;
        }
        File sdCardFile = Environment.getExternalStorageDirectory();
        if (sdCardFile != null && sdCardFile.exists()) {
            // The path is built as the storage root plus "/Download/".
            String pathFile = sdCardFile.getAbsolutePath() + "/" + downloadFolder + "/";
            File pathF = new File(pathFile);
            if (!pathF.exists()) {
                // The result of mkdirs is not checked here; the canWrite test below decides
                // whether the folder is used.
                pathF.mkdirs();
            }
            // A folder that could not be made, or that cannot be written, falls back as well.
            filesDirPath = pathF.canWrite() ? pathF.getAbsolutePath() + "/"
                    : context.getFilesDir().getAbsolutePath() + "/";
        } else {
            filesDirPath = context.getFilesDir().getAbsolutePath() + "/";
        }
        return filesDirPath;

    }

    /**
     * 获取缓存文件夹
     *
     * @param context Context
     * @return path
     */
    public static String getCacheDir(Context context) {
        if (cacheDirPath != null) {
            return cacheDirPath;
        }
        // This is null when external storage is unavailable, which sends the code to the internal
        // fallback.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            // Wrapping the existing folder again gives the same path; the exists check then only
            // repeats the check above.
            File pathF = new File(cacheDir.getAbsolutePath() + "/");
            if (!pathF.exists()) {
                pathF.mkdirs();
            }
            cacheDirPath = pathF.getAbsolutePath() + "/";
        } else {
            cacheDirPath = context.getCacheDir().getAbsolutePath() + "/";
        }
        return cacheDirPath;

    }
}
