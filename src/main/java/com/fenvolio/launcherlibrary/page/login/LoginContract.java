/*
 * Defines the contract between the login screen and its presenter. The presenter drives a clock
 * display and a login request, and reports results back through the view's progress, message,
 * toast and success callbacks.
 */
package com.fenvolio.launcherlibrary.page.login;

import android.content.Context;

import com.fenvolio.launcherlibrary.base.mvp.DataView;
import com.fenvolio.launcherlibrary.base.mvp.Loadable;
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginContract {

    public interface LoginView extends DataView<LoginPresenter> {
        void showTime(@NotNull String time, @NotNull String date);

        void onLoginSuccess();

        void showProgress();

        void hideProgress();

        void showMessage(@NotNull String msg);

        void showToast(int resId);

        @NotNull
        Context getContext();
    }

    public interface LoginPresenter extends Loadable {
        void stopTimer();

        /**
         * Returns null when no request is sent. Otherwise it returns the call that was started.
         */
        @Nullable
        HttpCall login(@NotNull String name, @NotNull String pwd, boolean alternate);
    }
}
