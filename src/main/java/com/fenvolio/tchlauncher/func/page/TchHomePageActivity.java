/*
 * Specializes HomePageActivity by supplying FirstPageFragment and SecondPageFragment as its two
 * pages, caching views by id, and reporting its data as already loaded.
 */
package com.fenvolio.tchlauncher.func.page;

import android.view.View;

import com.fenvolio.launcherlibrary.page.home.HomePageActivity;
import com.fenvolio.launcherlibrary.page.modules.ModuleFragment;
import com.fenvolio.launcherlibrary.page.secondpage.BaseSecondPageFragment;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class TchHomePageActivity extends HomePageActivity {

    private HashMap<Integer, View> viewCache;

    @Override
    public ModuleFragment createFirstPageFragment() {
        // Always returns a new FirstPageFragment, built by newFirstPageFragment.
        return newFirstPageFragment();
    }

    @Override
    public BaseSecondPageFragment createPageFragment() {
        // Always returns a new SecondPageFragment, built by newSecondPageFragment.
        return newSecondPageFragment();
    }

    @NotNull
    public FirstPageFragment newFirstPageFragment() {
        return new FirstPageFragment();
    }

    @NotNull
    public SecondPageFragment newSecondPageFragment() {
        return new SecondPageFragment();
    }

    @Override
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(viewId);
        if (view == null) {
            // Unlike the fragments' lookup, there is no root-view check. A null from findViewById
            // is stored, and because get cannot tell it from a missing key, it is searched for
            // again next time.
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public boolean isDataLoaded() {
        return true;
    }

}
