/*
 * Base fragment that requires subclasses to set up their views in initViews and caches views found
 * under the fragment's root view by id. The cache is emptied in onDestroyView, so references into
 * a destroyed view tree are not returned after the view is recreated.
 */
package com.fenvolio.launcherlibrary.base.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {

    public abstract void initViews();

    private HashMap viewCache;

    public View findViewCached(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(resId);
        if (view == null) {
            View rootView = getView();
            // Before the view exists, or after it is gone, there is no root, so null is returned
            // and nothing is cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
