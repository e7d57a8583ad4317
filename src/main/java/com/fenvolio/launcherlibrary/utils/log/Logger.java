/*
 * Static logcat wrappers that join a shared tag with a category suffix such as " ===> http log: "
 * and log at info or error level.
 */
package com.fenvolio.launcherlibrary.utils.log;

import android.util.Log;

public class Logger {
    /**
     * Only testLog and httpLog check this flag; infoLog and errorLog always write.
     */
    public static boolean enabled = true;

    public static String tag = "com.obvivan.launcher";

    public static void testLog(String content){
        if(enabled){
            Log.i(tag + " ===> test log: ", content);
        }
    }

    public static void httpLog(String content){
        if(enabled){
            Log.i(tag + " ===> http log: ", content);
        }
    }

    public static void infoLog(String content){
        Log.i(tag + " ===> info log: ", content);
    }

    public static void errorLog(String content){
        Log.e(tag + " ===> error log: ", content);
    }
}
