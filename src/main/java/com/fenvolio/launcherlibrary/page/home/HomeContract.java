/*
 * Declares the two sides of the home page. HomeView holds the display calls, such as names,
 * avatar, loading state and page setup, and HomePresenter holds the lifecycle and data calls. The
 * nested interfaces only fix the methods each side must offer.
 */
package com.fenvolio.launcherlibrary.page.home;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs the home page with its presenter; the presenter hands itself to the view through
 * setPresenter.
 */
public final class HomeContract {

    public interface HomeView {
        boolean isDataLoaded();

        Activity getActivity();

        /**
         * Takes a non-null presenter, so the presenter must exist before it is handed over.
         */
        void setPresenter(@NotNull HomePresenter presenter);

        void initFirstPage();

        void setPhotoClickListener();

        boolean isActivityFinishing();

        void setSchoolName(@NotNull String schoolName);

        void setUserName(@NotNull String realName);

        void setWifiName(@Nullable String wifiName);

        void setAvatar(@Nullable String avatarUrl);

        void logout();

        void refreshFragments();

        void setupPages(int size);

        void setupSinglePage();

        void hideLoading();

        void showLoading();

        void hideBlock();
    }

    public interface HomePresenter {
        void start();

        void loadData();

        void onResume();

        void onPause();

        void refresh();

        void reloadData();

        void onLogout();
    }
}
