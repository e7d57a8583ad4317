/*
 * Defines the view and presenter roles for a page of modules. The presenter loads modules and
 * handles clicks, and the view displays the list, opens modules and reports its activity, page
 * index and whether it is the first page.
 */
package com.fenvolio.launcherlibrary.page.secondpage;

import android.support.v4.app.FragmentActivity;

import com.fenvolio.launcherlibrary.base.mvp.DataView;
import com.fenvolio.launcherlibrary.base.mvp.Loadable;
import com.fenvolio.launcherlibrary.bean.db.Module;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SecondPageContract {
    public interface SecondPageView extends DataView<Presenter> {
        @Nullable
        FragmentActivity getActivity();

        /**
         * Zero-based page number; the presenter multiplies it by the page size to find the first
         * module of this page.
         */
        int getPageIndex();

        void showModules(@NotNull List<? extends Module> dataList);

        void openModule(int moduleId);

        boolean isFirstPage();
    }

    public interface Presenter extends Loadable {
        void loadModules();

        void onModuleClicked(@NotNull Module module);
    }
}
