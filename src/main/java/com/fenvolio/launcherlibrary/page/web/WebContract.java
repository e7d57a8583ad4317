/*
 * Sets out the contract between the web page's presenter and its view. The presenter loads pages
 * and reacts to page events, and the view shows the pages, the loading state and the exit.
 */
package com.fenvolio.launcherlibrary.page.web;

import android.app.Activity;
import android.content.Context;

import com.fenvolio.launcherlibrary.base.mvp.DataView;
import com.fenvolio.launcherlibrary.base.mvp.Loadable;
import com.fenvolio.launcherlibrary.bean.even.AlertBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebContract {
    public interface Presenter extends Loadable {
        void onUrlStarted(@NotNull String url);

        void openUrl(@NotNull String url);

        void handleAlert(@NotNull AlertBean alertBean);

        /**
         * Both arguments may be null: the page's own commands give a flag id and parameters, while
         * the first load passes only an id.
         */
        void loadPage(@Nullable Integer id, @Nullable String params);

        /**
         * The page sends false for its limited retries and true for a forced refresh.
         */
        void refresh(boolean force);
    }

    public interface WebPageView extends DataView<Presenter> {
        boolean isTeacher();

        @NotNull
        Activity getActivity();

        @NotNull
        Context getContext();

        void loadUrl(@NotNull String url);

        void finish();

        boolean isFinishing();

        void showPageLoading();

        void reload();
    }
}
