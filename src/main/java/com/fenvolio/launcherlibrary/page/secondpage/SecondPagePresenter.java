/*
 * Builds the module grid for one launcher page and handles taps on its cells. loadModules reads
 * modules from DbManager on a new background thread. It then posts to the main looper, where it
 * slices out this page's share of 18 slots, may append a store entry and fills the remaining slots
 * with installed apps before calling showModules. onModuleClicked routes fixed ids to the open*
 * methods, launches packages for type -1 and otherwise asks the view to open the module. The
 * view's activity is fetched anew for each action and may be null.
 */
package com.fenvolio.launcherlibrary.page.secondpage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.constants.Constants;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.ApkInstaller;
import com.fenvolio.launcherlibrary.utils.ClickGuard;
import com.fenvolio.launcherlibrary.utils.DeviceUtils;
import com.fenvolio.launcherlibrary.utils.ToastUtils;
import com.fenvolio.launcherlibrary.utils.apps.AppLauncher;
import com.fenvolio.launcherlibrary.utils.apps.InstalledApps;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SecondPagePresenter implements SecondPageContract.Presenter {
    /**
     * Number of slots on one page; it is used both to find the starting offset and to cap how many
     * entries a page gets.
     */
    private static final int ON_SECOND_PAGE_COUNT = 18;

    @NotNull
    private final SecondPageContract.SecondPageView view;

    public SecondPagePresenter(@NotNull SecondPageContract.SecondPageView view) {
        this.view = view;
        // Hands this presenter to the view as soon as it is built.
        this.view.showData(this);
    }

    @NotNull
    public final SecondPageContract.SecondPageView getView() {
        return view;
    }

    @Override
    public void load() {
        view.showLoading();
        view.hideLoading();
        loadModules();
    }

    @Override
    public void loadModules() {
        // The database query runs off the main thread; only the page assembly and the view calls
        // are posted back to the main looper.
        new Thread() {
            @Override
            public void run() {
                List<Module> modules;
                // Tablet-manager devices read the page-one module set, and other devices read the
                // modules whose type is not two.
                if (DeviceUtils.isTabletManager(getView().getActivity())) {
                    modules = DbManager.INSTANCE.getModuleRepository().findPageNumOneModules();
                } else {
                    modules = DbManager.INSTANCE.getModuleRepository().findNonTypeTwoModules();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public final void run() {
                        int startIndex = getView().getPageIndex() * ON_SECOND_PAGE_COUNT;

                        // Nothing is shown, and showModules is not called, when this page starts
                        // past the end of the database modules on a device that is not supported
                        // and it is not the first page.
                        if (modules.size() > startIndex || DeviceUtils.isSupportedDevice(getView().getActivity()) || getView().isFirstPage()) {
                            List<Module> dataList = new ArrayList<Module>();
                            // Modules from the database that fall on this page
                            int count = modules.size() - startIndex;
                            if (count > 0) {
                                int endIndex;
                                // Caps the slice at one page. With 40 modules on page 1, count is
                                // 22, so the slice is 18 to 36; on page 2 it is 36 to 40.
                                if (count <= ON_SECOND_PAGE_COUNT) {
                                    endIndex = modules.size();
                                } else {
                                    endIndex = startIndex + ON_SECOND_PAGE_COUNT;
                                }
                                dataList.addAll(modules.subList(startIndex, endIndex));
                            }
                            // Add the store entry on supported devices
                            if (DeviceUtils.isSupportedDevice(getView().getActivity())) {
                                // The store entry goes on the page where the database modules run
                                // out, either with fewer than 18 left or with exactly none left.
                                // It is not added to full pages or to pages beyond that one.
                                if (count == 0 || (count > 0 && count < ON_SECOND_PAGE_COUNT)) {
                                    Module module = new Module();
                                    module.setId(Constants.Codes.ModuleIdHolder.getStoreModuleId());
                                    Activity activity = getView().getActivity();
                                    module.setName(activity != null ? activity.getString(R.string.app_name_appstore) : null);
                                    dataList.add(module);
                                }
                            }
                            if (DeviceUtils.isTabletManager(getView().getActivity()) || getView().isFirstPage()) {
                                ArrayList<Module> moduleList;
                                if (getView().isFirstPage()) {
                                    moduleList = InstalledApps.listUserModules(getView().getActivity());
                                } else {
                                    moduleList = InstalledApps.listModules(getView().getActivity());
                                }
                                // Off the first page, count is raised by one. For example, 4 left
                                // becomes 5, so the installed apps fill 13 slots.
                                count += getView().isFirstPage() ? 0 : 1;
                                // A negative count means that earlier pages already showed some
                                // installed apps. With 10 modules on page 1, count is -8 and then
                                // -7, so the first 7 installed apps are dropped and up to 18 of
                                // the rest fill the page.
                                if (count < 0) {
                                    // Each pass drops one leading app, and the size check stops
                                    // removal once the list is empty.
                                    for (int i = count; i < 0; i++) {
                                        if (moduleList.size() > 0) {
                                            moduleList.remove(0);
                                        }
                                    }
                                    if (moduleList.size() > 0) {
                                        int end = 0;
                                        if (moduleList.size() <= ON_SECOND_PAGE_COUNT) {
                                            end = moduleList.size();
                                        } else {
                                            end = ON_SECOND_PAGE_COUNT;
                                        }
                                        dataList.addAll(moduleList.subList(0, end));
                                    }

                                } else if (count < ON_SECOND_PAGE_COUNT) {
                                    // Fills only the slots left after the database modules. For
                                    // example, count 5 leaves room for at most 13 installed apps,
                                    // and a count of 18 or more adds none.
                                    final int endIndex = ON_SECOND_PAGE_COUNT - count;
                                    dataList.addAll(moduleList.subList(0,
                                            moduleList.size() <= endIndex ? moduleList.size() : endIndex));
                                }
                            }
                            getView().showModules(dataList);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onModuleClicked(@NotNull Module module) {

        // A true result from ClickGuard.tryAcquire ends handling at once, with no action taken.
        if (ClickGuard.tryAcquire()) {
            return;
        }
        int id = module.getId();

        // Fixed module ids are checked before the module type, so these entries open their own
        // targets whatever their type.
        if (id == Constants.Codes.ModuleIdHolder.getImModuleId()) {
            openImApp();
            return;
        } else if (id == Constants.Codes.ModuleIdHolder.getStoreModuleId()) {
            openStore();
            return;
        } else if (id == Constants.Codes.ModuleIdHolder.getLearningModuleId()) {
            openLearning();
            return;
        } else if (id == Constants.Codes.ModuleIdHolder.getExamModuleId()) {
            openExam();
            return;
        } else if (id == Constants.Codes.ModuleIdHolder.getResourceModuleId()) {
            openResource();
            return;
        }
        // Type 1 modules are ignored on click. Type -1 modules launch their package through the
        // application context, which is null when the view has no activity.
        if (module.getType() == 1) {
            return;
        } else if (module.getType() == -1) {
            FragmentActivity activity = this.view.getActivity();
            Context context = activity != null ? activity.getApplicationContext() : null;
            AppLauncher.instance.launchPackage(context, module.getPackageName());
            return;
        }
        // Any other module is opened by the view using its id.
        view.openModule(module.getId());
    }

    public void openStore() {
        FragmentActivity activity = this.view.getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // Device type 1 shows a long toast and type 2 launches the store; any other type does
            // nothing.
            int deviceType = DeviceUtils.getDeviceType(view.getActivity());
            if (deviceType == 1) {
                ToastUtils.showLong(view.getActivity(), "HZ");
            } else if (deviceType == 2) {
                AppLauncher.instance.launchStore(context);
            }
        }
    }

    public void openImApp() {
        FragmentActivity activity = view.getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // When the IM app is installed, it launches into chat with the current user's
            // credentials, and it does nothing if no user is stored.
            if (InstalledApps.isAppInstalled(context, context.getString(R.string.app_package_im))) {
                final User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
                if (user == null) {
                    return;
                }
                AppLauncher.instance.launchImChat(context, user.getJid(), user.getLoginName(), user.getPassword());
            } else {
                // When it is not installed, a bundled APK in the assets is copied out and
                // installed. Without one, the IM module's download URL and name from the database
                // feed an update dialog. Both paths stop quietly if the copy fails or the module
                // is missing.
                if (ApkInstaller.assetExists(activity, activity.getString(R.string.apk_name_aixue))) {
                    String apkFilePath = ApkInstaller.copyAssetToFile(activity, activity.getString(R.string.apk_name_aixue));
                    if (apkFilePath == null) {
                        return;
                    }
                    ApkInstaller.installApk(activity, apkFilePath);
                } else {
                    final Module module = DbManager.INSTANCE.getModuleRepository()
                            .findById(Constants.Codes.ModuleIdHolder.getImModuleId());
                    if (module == null) {
                        return;
                    }
                    String downloadUrl = module.getDownloadUrl();
                    String name = module.getName();
                    com.fenvolio.launcherlibrary.page.install.ApkInstaller.INSTANCE.showUpdateDialog(activity, downloadUrl, name);
                }
            }
        }
    }

    public void openLearning() {
        FragmentActivity activity = this.view.getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // Does nothing when the view has no activity; otherwise it launches the camera from
            // the application context.
            AppLauncher.instance.launchCamera(context);
        }
    }

    public void openExam() {
        FragmentActivity activity = this.view.getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // Like openLearning, it requires an activity and launches the gallery rather than a
            // module screen.
            AppLauncher.instance.launchGallery(context);
        }
    }

    public void openResource() {
        FragmentActivity activity = this.view.getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // Opens the system settings through AppLauncher, and only when an activity is
            // available.
            AppLauncher.instance.openSettings(context);
        }
    }
}
