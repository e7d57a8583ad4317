/*
 * Turns a path into a content uri under the app's own provider authority and fires an ACTION_VIEW
 * intent for it; openFile and openFolder differ only in the MIME type they hand to view.
 */
package com.fenvolio.launcherlibrary.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.fenvolio.launcherlibrary.utils.text.StringUtils;

import java.io.File;

/**
 * Hands a downloaded file, or the folder holding it, to another app through the FileProvider.
 */
public final class FileOpener {

    private FileOpener() {
    }

    public static void openFile(Context context, String path) {
        String extension = StringUtils.getFileExtension(path);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        view(context, new File(path), type == null ? "*/*" : type);
    }

    public static void openFolder(Context context, String folderPath) {
        view(context, new File(folderPath), "resource/folder");
    }

    private static void view(Context context, File file, String type) {
        // The authority is the package name, so a provider with that authority must cover the
        // file's folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // NEW_TASK lets a non-activity context start the viewer; the read grant lets the viewer
        // open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The caller is not told; the failure only reaches the log.
            Logger.errorLog("no app opens " + file + ": " + e);
        }
    }
}
