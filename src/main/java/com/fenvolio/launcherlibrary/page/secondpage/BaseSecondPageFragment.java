/*
 * Shows one page of launcher modules in a six-column grid, working with a SecondPagePresenter that
 * the fragment creates in onCreate. The order is onCreate, where the presenter attaches through
 * showData; then onViewCreated, which reads the page index and calls load; then hideLoading, which
 * builds the grid adapter; and finally showModules, which fills it. isEmpty gates showModules and
 * initViews, so results that arrive after the fragment is destroyed or detached, or while its
 * activity is finishing, are dropped. findViewCached keeps looked-up views per id until
 * onDestroyView.
 */
package com.fenvolio.launcherlibrary.page.secondpage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.base.fragment.BaseFragment;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.page.module.adapter2.ModuleAdapter;
import com.fenvolio.launcherlibrary.utils.callback.Callback;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the page. Each instance shows one slice of modules, chosen by the "index"
 * argument.
 */
public abstract class BaseSecondPageFragment extends BaseFragment implements SecondPageContract.SecondPageView {



    /**
     * Maps view ids to views of the current view hierarchy. It is cleared in onDestroyView so
     * views from a destroyed hierarchy are not returned.
     */
    private HashMap viewCache;
        /*Presenter*/
        private SecondPageContract.Presenter presenter;

    private int pageIndex;

    /**
     * True until onCreate and again after onDestroy; isEmpty treats that as not live.
     */
    private boolean destroyed = true;

    /**
     * A static accessor that the module click callback uses to reach the presenter stored by
     * showData.
     */
    @NotNull
    public static final SecondPageContract.Presenter getPresenter(BaseSecondPageFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public void showData(@NotNull SecondPageContract.Presenter presenter) {
        // Only stores the presenter; no data is shown here.
        this.presenter = presenter;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor calls showData(this), which stores the presenter in this fragment.
        new SecondPagePresenter(this);
        // Set after the presenter is created, so isEmpty can report the fragment live only once a
        // presenter is in place.
        destroyed = false;
    }


    @Override
    @NotNull
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_secondpage, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The local shadows the field; a missing arguments bundle and a missing index key both
        // give page 0.
        int pageIndex;
        if (this.getArguments() != null) {
            pageIndex = this.getArguments().getInt("index", 0);
        } else {
            pageIndex = 0;
        }

        // Must be set before load, because the presenter reads getPageIndex when it slices the
        // modules.
        this.pageIndex = pageIndex;
        this.presenter.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map object itself is kept, so the next view hierarchy refills it from empty.
        clearViewCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on isEmpty is true, so late presenter results no longer touch the adapter.
        destroyed = true;
    }

    /**
     * False here, so installed apps are added only on tablet manager devices, and one store slot
     * is always counted.
     */
    @Override
    public boolean isFirstPage() {
        return false;
    }


    private ModuleAdapter adapter;



    /**
     * Nothing is shown while loading; the grid is set up only in hideLoading.
     */
    @Override
    public void showLoading() {

    }




    @Override
    public void hideLoading() {

        // Called from load in onViewCreated, when an activity is expected to be attached.
        this.adapter = new ModuleAdapter(this.getActivity().getApplicationContext());
        this.adapter.setOnItemChoiceListener(new Callback<Module>() {
            @Override
            public void onResult(@NotNull Module itemData) {
                // Clicks are passed straight to the presenter's onModuleClicked.
                getPresenter(BaseSecondPageFragment.this).onModuleClicked(itemData);
            }
        });
        // Looked up through the cache, so the grid view is found once per view hierarchy.
        RecyclerView modulesView = (RecyclerView) this.findViewCached(R.id.modulesViewInSecondPage);
        // Six columns, so 18 modules per page make three rows.
        modulesView.setLayoutManager(new GridLayoutManager(this.getContext(), 6));

        modulesView.setAdapter(this.adapter);
    }



    @Override
    public int getPageIndex() {
        return this.pageIndex;
    }

    @Override
    public void showModules(@NotNull List<? extends Module> dataList) {
        // Results are dropped when the fragment is not live, and an empty list leaves the previous
        // contents in place.
        if (!isEmpty()) {
            if (!dataList.isEmpty()) {
                this.adapter.setModules(dataList);
            }
        }
    }

    @Override
    public void initViews() {
        // Reloads modules only while the fragment is live.
        if (!isEmpty()) {
            this.presenter.loadModules();
        }
    }

    @Override
    public boolean isEmpty() {
        // Starts from destroyed, and only an attached, non-finishing activity turns it false; for
        // example, after onCreate but while the activity is finishing, it stays true.
        boolean invalid = this.destroyed;
        // Not live when destroyed, detached from its activity, or the activity is finishing.
        if (invalid || this.getActivity() == null) {
            invalid = true;
        }else {
            FragmentActivity activity = this.getActivity();
            if (!activity.isFinishing()) {

                invalid = false;
            } else {
                invalid = true;
            }
        }

        return invalid;
    }

    @Override
    public View findViewCached(int id) {
        // Created on first use, so a lookup works before any map exists.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Ids are boxed as keys, so the same id always finds the same entry.
        View cached = (View)this.viewCache.get(id);
        // A missing id caches null, so it is looked up again on every call. Returns null before a
        // root view exists.
        if (cached == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            cached = rootView.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    @Override
    public void clearViewCache() {
        // Does nothing when no lookup has created the map yet.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

}
