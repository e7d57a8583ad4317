package com.fenvolio.launcherlibrary.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static getters and setters over one private SharedPreferences file named by fileName. Every
 * write uses commit, which writes synchronously and makes the calling thread wait for storage. The
 * methods differ in how they treat a null context.
 */
public class SharedPrefs {
    private static final String fileName = "com.obvivan.tools.SharedPrefs";
    public static void putString(Context context, String key, String value){
        // With a null context nothing is stored.
        if(context == null){
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue){
        if(context == null){
            // A null context returns null, not defaultValue.
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        // There is no null check here, so a null context throws NullPointerException.
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue){
        if(context == null){
            // Unlike getString, a null context returns the default value.
            return defValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static Long getLong(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key yields 0, which is boxed into a Long; a null context throws.
        return prefs.getLong(key, 0L);
    }
}
