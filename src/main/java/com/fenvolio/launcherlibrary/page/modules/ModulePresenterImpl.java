/*
 * Drives the module screen. It loads the first-page modules from the database off the main thread
 * and answers open requests and clicks by navigating the view, or by launching, installing or
 * offering a download for companion apps. The constructor registers itself with the view through
 * showData, so creating it is enough to wire the pair. Every open method except openImApp, and
 * onModuleClicked, first calls ClickGuard.tryAcquire and does nothing when it returns true. The
 * Pclass and IM openers share one pattern: launch with the current user's credentials if the
 * package is installed, otherwise install a bundled APK asset, otherwise show a download dialog
 * built from a module record.
 */
package com.fenvolio.launcherlibrary.page.modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.constants.Constants;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.modules.ModuleContract.ModulePresenter;
import com.fenvolio.launcherlibrary.page.modules.ModuleContract.ModuleView;
import com.fenvolio.launcherlibrary.utils.ApkInstaller;
import com.fenvolio.launcherlibrary.utils.ClickGuard;
import com.fenvolio.launcherlibrary.utils.apps.AppLauncher;
import com.fenvolio.launcherlibrary.utils.apps.InstalledApps;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ModulePresenterImpl implements ModulePresenter {

    @NotNull
    private final ModuleView view;

    @NotNull
    public final ModuleView getView() {
        return view;
    }

    @Override
    public void load() {
        // Calls showLoading and then hideLoading at once; in the fragment, hideLoading is what
        // sets up the grid and requests loadModules.
        getView().showLoading();
        getView().hideLoading();
    }

    @Override
    public void loadModules() {
        // Each call starts a new thread for the database query. The result is posted to the main
        // looper because showModules touches the RecyclerView, and the fragment's isEmpty check
        // drops it if the fragment was destroyed in the meantime.
        new Thread(){
            @Override
            public void run() {
                final List<Module> modules = DbManager.INSTANCE.getModuleRepository().findFirstPageModules();
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                getView().showModules(modules);
                            }
                        });
            }
        }.start();
    }



    @Override
    public void openFirstModule() {
        if (ClickGuard.tryAcquire())
            return;

        // Looks the module up by the getStatusIdle id and navigates to the stored id; a missing
        // record leaves the screen unchanged.
        Module module = DbManager.INSTANCE.getModuleRepository().findById(Constants.Codes.INSTANCE.getStatusIdle());
        if (module == null)
            return ;
        getView().navigateToModule(module.getId());
    }

    @Override
    public void openSecondModule() {
        if (ClickGuard.tryAcquire())
            return;

        // Same as openFirstModule, but with the getStatusPaused id.
        Module module = DbManager.INSTANCE.getModuleRepository().findById(Constants.Codes.INSTANCE.getStatusPaused());

        if (module == null)
            return ;

        getView().navigateToModule(module.getId());
    }

    @Override
    public void openThirdModule() {
        if (ClickGuard.tryAcquire())
            return;

        // Same as openFirstModule, but with the getStatusRunning id.
        Module module = DbManager.INSTANCE.getModuleRepository().findById(Constants.Codes.INSTANCE.getStatusRunning());
        if (module == null)
            return ;

        getView().navigateToModule(module.getId());
    }


    @Override
    public void openPclassApp(){
        FragmentActivity activity = getView().getActivity();
        // A view without an activity gives nothing to launch or install from, and this is checked
        // before ClickGuard is consulted.
        if(activity==null)return;
        Context context = activity.getApplicationContext();

        if (ClickGuard.tryAcquire())
            return;
        // When the app is not installed, the APK bundled in assets is preferred and copied to a
        // file the installer can read. Otherwise a download dialog is shown for the module with
        // the getStatusFailed id.
        if(!InstalledApps.isAppInstalled(context,context.getString(R.string.app_package_pclass))){
            Context viewContext = getView().getContext();
            // If the view has no context, apkName stays null and is passed on as is.
            String apkName = viewContext != null ? viewContext.getString(R.string.apk_name_pclass) : null;
            if(ApkInstaller.assetExists(viewContext,apkName)){
                String filePath = ApkInstaller.copyAssetToFile(viewContext,apkName);
                if(filePath==null)return;
                ApkInstaller.installApk(getView().getActivity(),filePath);
            }else{
                Module module = DbManager.INSTANCE.getModuleRepository().findById(Constants.Codes.INSTANCE.getStatusFailed());
                if(module==null)return;
                String downloadUrl = module.getDownloadUrl();
                String moduleName = module.getName();
                com.fenvolio.launcherlibrary.page.install.ApkInstaller.INSTANCE.showUpdateDialog(activity, downloadUrl,moduleName );
            }
            // Whichever install path ran, the app is not launched on this click.
            return;
        }
        User clientUser = DbManager.INSTANCE.getUserRepository().getCurrentUser();

        // Without a current user nothing is launched; otherwise the user's jid, login name and
        // password are handed to the app.
        if (clientUser != null) {
            AppLauncher.instance.launchPclass(context,
                    clientUser.getJid(), clientUser.getLoginName(), clientUser.getPassword());
        }

    }

    /**
     * Same flow as openPclassApp, but for the IM package, with the getStatusWaiting module as the
     * download source. It makes no ClickGuard check of its own, because onModuleClicked has
     * already made one before calling it.
     */
    public void openImApp(){
        FragmentActivity activity = getView().getActivity();
        if(activity==null)return;
        Context context = activity.getApplicationContext();

        if(!InstalledApps.isAppInstalled(context,context.getString(R.string.app_package_im))){
            Context viewContext = getView().getContext();
            String apkName = viewContext != null ? viewContext.getString(R.string.apk_name_aixue) : null;
            if(ApkInstaller.assetExists(viewContext,apkName)){
                String filePath = ApkInstaller.copyAssetToFile(viewContext,apkName);
                if(filePath==null)return;
                ApkInstaller.installApk(getView().getActivity(),filePath);
            }else{
                Module module = DbManager.INSTANCE.getModuleRepository().findById(Constants.Codes.INSTANCE.getStatusWaiting());
                if(module==null)return;
                String downloadUrl = module.getDownloadUrl();
                String moduleName = module.getName();
                com.fenvolio.launcherlibrary.page.install.ApkInstaller.INSTANCE.showUpdateDialog(activity,downloadUrl,moduleName );
            }
            return;
        }
        User clientUser = DbManager.INSTANCE.getUserRepository().getCurrentUser();

        if (clientUser != null) {
            AppLauncher.instance.launchImChat(context,
                    clientUser.getJid(), clientUser.getLoginName(), clientUser.getPassword());
        }

    }

    @Override
    public void openHelpApp(){
        FragmentActivity activity = getView().getActivity();
        if(activity==null)return;
        Context context = activity.getApplicationContext();
        if (ClickGuard.tryAcquire())
            return;
        // When the help package is missing, cast settings are opened instead of offering an
        // install.
        if(InstalledApps.isAppInstalled(context,context.getString(R.string.app_package_help))){
            AppLauncher.instance.launchHelp(context);
        }else{
            AppLauncher.instance.openCastSettings(context);
        }

    }


    @Override
    public void onModuleClicked(@NotNull Module module) {
        if (ClickGuard.tryAcquire())
            return;
        // A module whose id equals getStatusWaiting opens the IM app instead of navigating.
        if (module.getId() == Constants.Codes.INSTANCE.getStatusWaiting()) {
            openImApp();
        } else if (module.getType() != 1) {
            // modules of type 1 are not opened from here
            getView().navigateToModule(module.getId());
        }
    }

    /**
     * showData(this) stores this presenter in the view, so the view receives it before the
     * constructor returns.
     */
    public ModulePresenterImpl(@NotNull ModuleView view) {
        this.view = view;
        this.view.showData(this);
    }
}
