/*
 * Backs the second launcher page on top of BaseSecondPageFragment. openModule starts
 * TchWebActivity with the module number in the int extra "id", as
 * FirstPageFragment.navigateToModule does, and isFirstPage returns true unconditionally. The
 * fragment keeps the same lazily filled id-to-view map as FirstPageFragment, emptied in
 * onDestroyView.
 */
package com.fenvolio.tchlauncher.func.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvolio.launcherlibrary.page.secondpage.BaseSecondPageFragment;

import java.util.HashMap;

public final class SecondPageFragment extends BaseSecondPageFragment {

    @Override
    public void openModule(int moduleId) {
        FragmentActivity activity = this.getActivity();
        Intent intent = new Intent(activity != null ? activity.getApplicationContext() : null, TchWebActivity.class);
        intent.putExtra("id", moduleId);
        // The intent is only started while the fragment is attached to an activity.
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean isFirstPage() {
        return true;
    }

    private HashMap<Integer, View> viewCache;

    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cachedView;
        if ((cachedView = this.viewCache.get(viewId)) == null) {
            View rootView;
            // With no root view the lookup returns null without caching anything.
            if ((rootView = this.getView()) == null) {
                return null;
            } else {
                cachedView = rootView.findViewById(viewId);
                this.viewCache.put(viewId, cachedView);
                return cachedView;
            }
        } else {
            return cachedView;
        }
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
