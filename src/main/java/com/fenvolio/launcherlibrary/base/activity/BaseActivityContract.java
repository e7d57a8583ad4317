/*
 * Pairs the presenter and view interfaces for the base activity. The view forwards start and
 * permission-result events to the Presenter, and the Presenter reaches the host activity through
 * BaseView.getAppCompatActivity.
 */
package com.fenvolio.launcherlibrary.base.activity;

import android.support.v7.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

final public class BaseActivityContract {

    public interface Presenter {

        void onStart();

        void handlePermissionResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults);

    }

    public interface BaseView {

        void onReady();

        @NotNull
        AppCompatActivity getAppCompatActivity();

    }
}
