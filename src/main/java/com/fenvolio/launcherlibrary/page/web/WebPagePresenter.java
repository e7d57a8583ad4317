/*
 * Drives a web page screen by building its URL from a stored module and access token, downloading
 * linked documents, routing alerts to another app, and renewing the login. loadPage looks up the
 * module's URL and the current token, then loads or finishes on the main thread; it also records
 * moduleId, which refresh reuses after a new login. onUrlStarted hands URLs whose extension is in
 * the supported list to openUrl, which downloads through a progress dialog and opens the result in
 * a file dialog. That list is filled only by load, so no URL matches before load has run.
 */
package com.fenvolio.launcherlibrary.page.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.bean.LoginBean;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.bean.even.AlertBean;
import com.fenvolio.launcherlibrary.constants.Constants;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.dialog.ConfirmDialog;
import com.fenvolio.launcherlibrary.dialog.FileDialog;
import com.fenvolio.launcherlibrary.dialog.ProgressDialog;
import com.fenvolio.launcherlibrary.request.AccountApi;
import com.fenvolio.launcherlibrary.request.ResultChecker;
import com.fenvolio.launcherlibrary.http.callback.ResponseCallback;
import com.fenvolio.launcherlibrary.page.install.DownloadCallback;
import com.fenvolio.launcherlibrary.utils.ApkInstaller;
import com.fenvolio.launcherlibrary.utils.ClickGuard;
import com.fenvolio.launcherlibrary.utils.ToastUtils;
import com.fenvolio.launcherlibrary.utils.apps.AppLauncher;
import com.fenvolio.launcherlibrary.utils.apps.InstalledApps;
import com.fenvolio.launcherlibrary.utils.crypto.DesCoder;
import com.fenvolio.launcherlibrary.utils.text.StringUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebPagePresenter implements WebContract.Presenter {

    @NotNull
    private final WebContract.WebPageView view;
    /**
     * File extensions, lowercase and without the dot, whose URLs are downloaded instead of just
     * being followed; filled by initSupportedExtensions.
     */
    private final ArrayList<String> supportedExtensions;
    /**
     * Module shown by this page, kept so refresh can rebuild the URL with the new token.
     */
    private int moduleId;

    public WebPagePresenter(@NotNull WebContract.WebPageView view) {
        this.view = view;
        supportedExtensions = new ArrayList<>();

        // Hands this presenter to the view as soon as it exists.
        view.showData(this);
    }

    @NotNull
    public final WebContract.WebPageView getView() {
        return view;
    }

    @Override
    public void load() {
        // Each call appends the full list again, so a second load leaves duplicates; contains
        // still answers the same.
        initSupportedExtensions();
        view.showLoading();
        view.hideLoading();
    }

    public void initSupportedExtensions() {
        supportedExtensions.add("doc");
        supportedExtensions.add("docx");
        supportedExtensions.add("ppt");
        supportedExtensions.add("pptx");
        supportedExtensions.add("pdf");
        supportedExtensions.add("xlsx");
        supportedExtensions.add("xls");
        supportedExtensions.add("txt");
        supportedExtensions.add("rar");
        supportedExtensions.add("zip");
        supportedExtensions.add("mp3");
        supportedExtensions.add("mp4");
        supportedExtensions.add("jpg");
        supportedExtensions.add("png");
        supportedExtensions.add("swf");
        supportedExtensions.add("gif");
        supportedExtensions.add("jpeg");
    }

    @Override
    public void loadPage(@Nullable Integer moduleId, @Nullable String extra) {
        // A null module id cannot map to a page, so the screen closes.
        if (moduleId == null) {
            view.finish();
            return;
        }

        this.moduleId = moduleId;

        // A missing module and a module without a URL both give a null baseUrl and take the error
        // branch.
        final Module module = DbManager.INSTANCE.getModuleRepository().findById(moduleId);
        final String baseUrl = (module == null ? null : module.getUrl());
        final String token = DbManager.INSTANCE.getUserRepository().getCurrentAccessToken();
        if (baseUrl != null && token != null) {
            // Posted to the main looper because refresh calls loadPage from a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // The token is joined with "&", so baseUrl must already carry a query. For
                    // example "p?id=3" with token "t1" and extra "&x=2" gives
                    // "p?id=3&token=t1&x=2".
                    view.loadUrl(baseUrl + "&token=" + token + (extra == null ? "" : extra));
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.showResLong(view.getContext(), R.string.error_url_is_null);
                    view.finish();
                }
            });
        }
    }

    @Override
    public void onUrlStarted(@NotNull String url) {
        // The extension is compared by exact string equality against the lowercase entries.
        String ext = StringUtils.getFileExtension(url);
        if (supportedExtensions.contains(ext)) {
            openUrl(url);
        }
    }

    @Override
    public void openUrl(@NotNull String url) {
        // The progress dialog does the download and calls back with the saved file path.
        new ProgressDialog.Builder(view.getActivity(), url).setCallback(new DownloadCallback() {
            @Override
            public void onSuccess(@NotNull String path) {
                // The download can end after the screen is closing, and a dialog must not be shown
                // on a finishing activity.
                if (!view.isFinishing()) {
                    ConfirmDialog dialog = new FileDialog.Builder(view.getActivity()).setFilePath(path).build();
                    dialog.show();
                }
            }

            // Progress and errors are not handled by this callback.
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onError(@NotNull Exception e) {
            }
        }).build().show();
    }

    @Override
    public void handleAlert(@NotNull AlertBean bean) {
        Activity activity = view.getActivity();
        final Context context = activity.getApplicationContext();

        // tryAcquire returns true while a previous call is under a second old, so repeated alerts
        // in that window are dropped.
        if (ClickGuard.tryAcquire()) {
            return;
        }

        // If the app named by R.string.app_package_im is installed, the alert goes there together
        // with the current user's credentials.
        if (InstalledApps.isAppInstalled(context, context.getString(R.string.app_package_im))) {
            User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
            // Without a stored user there is nothing to log in with, so the alert is dropped.
            if (user == null) return;

            // The alert payload is serialized to JSON with Gson and sent along with its type.
            AppLauncher.instance.launchImWithData(context, user.getJid(), user.getLoginName(), user.getPassword(), new Gson().toJson(bean.getData()), bean.getType());
        } else {
            // If that app is missing, a bundled APK asset is copied to storage and installed. When
            // the copy fails it returns null and nothing happens.
            if (ApkInstaller.assetExists(view.getContext(), view.getContext().getString(R.string.apk_name_aixue))) {
                String path = ApkInstaller.copyAssetToFile(view.getContext(), view.getContext().getString(R.string.apk_name_aixue));
                if (path == null) return;
                ApkInstaller.installApk(view.getActivity(), path);
            } else {
                // With no bundled APK, the download module's URL and name drive an update dialog.
                // If that module is missing, nothing happens.
                Module module = DbManager.INSTANCE.getModuleRepository().findById(Constants.Codes.INSTANCE.getDownloadModuleId());
                if (module == null) return;

                String downloadUrl = module.getDownloadUrl();
                String name = module.getName();

                // Fully qualified because the imported ApkInstaller is a different class.
                com.fenvolio.launcherlibrary.page.install.ApkInstaller.INSTANCE.showUpdateDialog(activity, downloadUrl, name);
            }
        }
    }

    @Override
    public void refresh(final boolean reloadPage) {
        if (view.isFinishing()) return;
        // The view is left in page-loading state until one of the callbacks reloads or finishes
        // it.
        view.showPageLoading();

        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable String result) {
                // The login reply can arrive after the screen has begun finishing.
                if (view.isFinishing()) return;

                final LoginBean bean = new Gson().fromJson(result, LoginBean.class);
                if (ResultChecker.INSTANCE.checkResult(view.getActivity(), bean)) {
                    // The token update runs on a worker thread, away from the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            User currentUser = DbManager.INSTANCE.getUserRepository().getCurrentUser();
                            if (currentUser != null) {
                                // A response without data stores null tokens.
                                currentUser.setAccessToken((bean.getData() == null ? null : bean.getData().getAccessToken()));
                                currentUser.setRefreshToken((bean.getData() == null ? null : bean.getData().getRefreshToken()));

                                // All stored users are cleared before the current one is saved
                                // back, so the updated user ends up as the only stored user.
                                DbManager.INSTANCE.getUserRepository().clearUsers();
                                DbManager.INSTANCE.getUserRepository().saveUser(currentUser);

                                // reloadPage false rebuilds the URL through loadPage so the new
                                // token is in it; true only reloads the current page.
                                if (!reloadPage) {
                                    loadPage(moduleId, null);
                                } else {
                                    view.reload();
                                }
                            }
                        }
                    }.start();
                } else {
                    // A failed result check closes the screen.
                    if (view.isFinishing()) return;
                    view.finish();
                }
            }

            @Override
            public void handleError(@Nullable Request request, @Nullable Exception e) {
                if (view.isFinishing()) return;

                // The toast shows the exception's class, for example "class
                // java.net.SocketTimeoutException", or the fixed text when no exception is given.
                String error = "unknow";
                if (e != null) {
                    error = e.getClass().toString();
                }

                ToastUtils.showLong(
                        view.getActivity(),
                        String.format(
                                view.getActivity().getString(R.string.error_net_back),
                                error
                        )
                );

                view.finish();
            }
        };

        // The callback is built first, but nothing is sent when no user is stored.
        User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
        if (user == null) {
            view.finish();
            return;
        }

        // Teachers use login and everyone else uses loginAlternate. In both cases the stored
        // password is DES-decrypted with the key from resources.
        if (view.isTeacher()) {
            AccountApi.INSTANCE.login(
                    view.getActivity(),
                    user.getLoginName(),
                    DesCoder.decrypt(user.getPassword(), view.getContext().getString(R.string.des_key)),
                    cb);
        } else {
            AccountApi.INSTANCE.loginAlternate(
                    view.getActivity(),
                    user.getLoginName(),
                    DesCoder.decrypt(user.getPassword(), view.getContext().getString(R.string.des_key)),
                    cb);
        }
    }
}
