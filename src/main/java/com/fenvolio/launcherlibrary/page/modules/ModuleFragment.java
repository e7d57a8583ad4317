/*
 * Shows a grid of modules in a RecyclerView and forwards item clicks to a presenter. onCreate
 * builds a ModulePresenterImpl, whose constructor hands itself back through showData.
 * onViewCreated then calls load, which reaches hideLoading, where the adapter and grid are set up
 * and loadModules is requested. The module list arrives later in showModules, which rebuilds the
 * grid with spacer entries between items. hideLoading, showModules and initViews return early
 * through isEmpty once the fragment is destroyed or its activity is gone or finishing; subclasses
 * supply the layout, the RecyclerView id and setupViews.
 */
package com.fenvolio.launcherlibrary.page.modules;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolio.launcherlibrary.base.fragment.BaseFragment;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.page.modules.ModuleContract.ModulePresenter;
import com.fenvolio.launcherlibrary.page.modules.ModuleContract.ModuleView;
import com.fenvolio.launcherlibrary.page.module.adapter.ModuleAdapter;
import com.fenvolio.launcherlibrary.utils.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModuleFragment extends BaseFragment implements ModuleView {

    private ModulePresenter presenter;

    /**
     * Starts true so that isEmpty blocks view work until onCreate has run, and is set back to true
     * in onDestroy.
     */
    private boolean destroyed = true;

    @NotNull
    public static final ModulePresenter getPresenter(ModuleFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public void showData(@NotNull ModulePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor calls showData(this), so the presenter field is set here; onViewCreated
        // relies on that before it calls presenter.load().
        new ModulePresenterImpl(this);
        destroyed = false;
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView must be found before load(), because load reaches hideLoading, which
        // configures it.
        modulesView = view.findViewById(getModulesViewId());
        presenter.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        setupViews();

        if (isEmpty())
            return;

        FragmentActivity activity = getActivity();
        Context context = activity.getApplicationContext();
        adapter = new ModuleAdapter(context);
        adapter.setItemChoiceListener(new Callback<Module>() {
            @Override
            public void onResult(@NotNull Module itemData) {
                ModuleFragment.getPresenter(ModuleFragment.this).onModuleClicked(itemData);
            }
        });
        // This five-column manager holds only until showModules replaces it with the 850-span
        // layout.
        modulesView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        modulesView.setAdapter(adapter);
        presenter.loadModules();
    }

    @Override
    public boolean isEmpty() {
        // True when the fragment is destroyed or has no live activity, so results posted back from
        // the loading thread after teardown are ignored.
        return destroyed || getActivity() == null || getActivity().isFinishing();
    }

    @Nullable
    public ModulePresenter getPresenterOrNull() {
        // Yields null before onCreate and after onDestroy, even though the field may still hold a
        // presenter.
        return destroyed ? null : presenter;
    }

    @Override
    public void showModules(@NotNull List<? extends Module> dataList) {
        if (isEmpty())
            return;

        if (!dataList.isEmpty()) {
            final int MODULE_WIDTH = 100;
            final int RV_WIDTH = 850;
            int len=dataList.size();
            // Empty spacer modules between the items take up the width left over in the row
            List<Module> retDataList = new ArrayList<>();
            // For n modules this builds 2n-1 entries, with real modules at even positions and
            // blank Module spacers at odd ones; n=3 gives m0, s, m1, s, m2.
            for (int i = 1; i < dataList.size(); i ++) {
                retDataList.add(dataList.get(i-1));
                retDataList.add(new Module());
            }
            retDataList.add(dataList.get(len-1));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), RV_WIDTH);
            // Each spacer gets (850 - 100n)/(n-1) spans. For n=5 that is 350/4 = 87.5, and the
            // lookup truncates it to 87. From n=9 on no width is left, so spacers get 0 and the
            // modules wrap into further rows. With n=1 the divisor is 0, but no odd position
            // exists, so the value is never used.
            gridLayoutManager.setSpanSizeLookup(new ModuleSpanSizeLookup(Math.max(0, (RV_WIDTH - MODULE_WIDTH * len) / (float) (len-1))));
            modulesView.setLayoutManager(gridLayoutManager);
            adapter.setDataList(retDataList);
        }
    }

    @Override
    public void initViews() {
        if (isEmpty())
            return;

        presenter.loadModules();
    }

    final class ModuleSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        final float oddSpanSize;
        ModuleSpanSizeLookup(float oddSpanSize) {
            super();
            this.oddSpanSize = oddSpanSize;
        }
        @Override
        public int getSpanSize(int position) {
            // Even positions are modules with a fixed 100 spans; odd positions are spacers, whose
            // float width is truncated here.
            return position % 2 == 0 ? 100 : (int) oddSpanSize;
        }
    }
    private HashMap viewCache;

    @Override
    public View findViewCached(int id) {
        View view;
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        view = (View) viewCache.get(id);
        if (view == null) {
            View currentView = getView();
            if (currentView == null) {
                return null;
            }

            view = currentView.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed, so the cache is emptied before a
        // new view can be created.
        clearViewCache();
    }

    public abstract int getLayoutId();

    public abstract int getModulesViewId();


    public abstract void setupViews();

    private RecyclerView modulesView;
    private ModuleAdapter adapter;
}
