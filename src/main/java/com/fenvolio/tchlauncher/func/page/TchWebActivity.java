/*
 * Adapts WebActivity by answering isTeacher with true and caching views by id, searching again for
 * any id whose earlier lookup returned null.
 */
package com.fenvolio.tchlauncher.func.page;

import android.view.View;

import com.fenvolio.launcherlibrary.page.web.WebActivity;

import java.util.HashMap;

public final class TchWebActivity extends WebActivity {

    private HashMap<Integer, View> viewCache;

    @Override
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public boolean isTeacher() {
        return true;
    }
}
