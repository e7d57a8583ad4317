/*
 * Presents the first launcher page. setupViews attaches click handlers to five RelativeLayout
 * buttons, each forwarding to a different presenter action, and navigateToModule starts
 * TchWebActivity with the chosen module number. Views are found through findViewCached, which
 * fills a per-fragment map from id to view on first lookup; onDestroyView empties that map, so a
 * recreated hierarchy is searched afresh. setupViews needs the fragment's root view to exist,
 * because otherwise findViewCached returns null and the first setOnClickListener call throws a
 * NullPointerException.
 */
package com.fenvolio.tchlauncher.func.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvolio.launcherlibrary.page.modules.ModuleContract;
import com.fenvolio.launcherlibrary.page.modules.ModuleFragment;
import com.fenvolio.tchlauncher.AppResources;
import com.fenvolio.tchlauncher.R;

import java.util.HashMap;

public final class FirstPageFragment extends ModuleFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_firstpage;
    }
    
    @Override
    public int getModulesViewId() {
        // Uses the R id directly, unlike the buttons below, which go through AppResources.ViewIds.
        return R.id.modulesViewInFirstPage;
    }

    @Override
    public void setupViews() {
        RelativeLayout prepareBtn = (RelativeLayout) findViewCached(AppResources.ViewIds.prepareLessonsBtn);
        prepareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The presenter is fetched on each click and not stored, and if none is available
                // at that moment the click does nothing.
                ModuleContract.ModulePresenter presenter = getPresenterOrNull();
                if (presenter != null) {
                    presenter.openFirstModule();
                }
            }
        });
        RelativeLayout openClassBtn = (RelativeLayout) findViewCached(AppResources.ViewIds.openClassBtn);
        openClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ModuleContract.ModulePresenter presenter = getPresenterOrNull();
                if (presenter != null) {
                    presenter.openPclassApp();
                }
            }
        });
        RelativeLayout screenSyncBtn = (RelativeLayout) findViewCached(AppResources.ViewIds.screenSycBtn);
        screenSyncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ModuleContract.ModulePresenter presenter = getPresenterOrNull();
                if (presenter != null) {
                    presenter.openHelpApp();
                }
            }
        });
        RelativeLayout statisticsBtn = (RelativeLayout) findViewCached(AppResources.ViewIds.statisticsBtn);
        statisticsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ModuleContract.ModulePresenter presenter = getPresenterOrNull();
                if (presenter != null) {
                    presenter.openSecondModule();
                }
            }
        });
        RelativeLayout webBtn = (RelativeLayout) findViewCached(AppResources.ViewIds.webLibraryBtn);
        webBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               ModuleContract.ModulePresenter presenter = getPresenterOrNull();
                if (presenter != null) {
                    presenter.openThirdModule();
                }
            }
        });
    }

    @Override
    public void navigateToModule(int moduleId) {
        FragmentActivity activity = this.getActivity();
        Intent intent = new Intent(activity != null ? activity.getApplicationContext() : null, TchWebActivity.class);
        // The module number is passed as the int extra "id", so a reader must use that key.
        intent.putExtra("id", moduleId);
        // Nothing is started unless the fragment is attached to an activity.
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Lazily created map from view id to view; it stays null until the first lookup.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cachedView;
        // HashMap.get returns null both for a missing key and for a stored null. An id whose view
        // was not found is therefore searched again on every call instead of being remembered as
        // missing.
        if ((cachedView = this.viewCache.get(viewId)) == null) {
            View rootView;
            if ((rootView = this.getView()) == null) {
                // Before the view exists or after it is destroyed there is nothing to search, so
                // the method returns null and caches nothing.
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
        // Emptied after the view is destroyed, so that entries pointing into the old hierarchy are
        // not returned once a new one is built. The map object itself is kept.
        this.clearViewCache();
    }
}
