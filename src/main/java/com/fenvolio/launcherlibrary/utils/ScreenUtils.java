/*
 * Reports whether the screen's size class is large or xlarge.
 */
package com.fenvolio.launcherlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;

import org.jetbrains.annotations.NotNull;

public final class ScreenUtils {
    public static final ScreenUtils INSTANCE = new ScreenUtils();

    private ScreenUtils() {
    }

    public final boolean isTablet(@NotNull Context context) {
        // The mask keeps only the size bits; LARGE is 3 and XLARGE is 4, so both pass the >= test.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
