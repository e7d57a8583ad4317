/*
 * Pairs the presenter and view interfaces of the module screen. The presenter loads modules and
 * turns open requests and item clicks into actions. The view receives the module list, navigates
 * by module id, and exposes a context and activity that may be null.
 */
package com.fenvolio.launcherlibrary.page.modules;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenvolio.launcherlibrary.base.mvp.DataView;
import com.fenvolio.launcherlibrary.base.mvp.Loadable;
import com.fenvolio.launcherlibrary.bean.db.Module;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleContract {

    public interface ModulePresenter extends Loadable {
        void loadModules();

        void openFirstModule();
        void openPclassApp();
        void openHelpApp();
        void openSecondModule();
        void openThirdModule();

        void onModuleClicked(@NotNull Module module);
    }

    public interface ModuleView extends DataView<ModulePresenter> {
        void showModules(@NotNull List<? extends Module> dataList);

        void navigateToModule(int moduleId);

        @Nullable
        Context getContext();
        @Nullable
        FragmentActivity getActivity();
    }
}
