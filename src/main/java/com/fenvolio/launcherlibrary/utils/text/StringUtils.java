/*
 * Static text helpers: a blank-string test, file-extension extraction from a path or URL, and
 * resource-string lookup.
 */
package com.fenvolio.launcherlibrary.utils.text;

import android.content.Context;

public class StringUtils {
    public static int primaryCount = 0;
    public static int secondaryCount = 0;

    public static boolean isBlank(String str) {
        // A null string or one with only whitespace counts as blank.
        if (null == str || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static String getFileExtension(String file) {
        try {
            // For "a/b/pic.tar.gz?v=1" this takes "pic.tar.gz?v=1", cuts the query to
            // "pic.tar.gz", and returns the text after the first dot, "tar.gz".
            String fileName = file.substring(file.lastIndexOf("/") + 1);
            int lastIndex = fileName.indexOf("?");
            if (lastIndex != -1) {
                fileName = fileName.substring(0, lastIndex);
            }
            int firstIndex = fileName.indexOf(".");
            if (firstIndex != -1) {
                firstIndex += 1;
                return fileName.substring(firstIndex, fileName.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStringRes(Context context, int resId) {
        // A resId of 0 returns null without touching the resources.
        if (resId != 0) {
            return context.getResources().getString(resId);
        }
        return null;
    }
}
