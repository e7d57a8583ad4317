/*
 * Drives the login screen. load() wipes the stored users and modules and starts a timer that
 * pushes the current time and date to the view. login() validates input, sends the request and, on
 * success, saves the user and its modules before telling the view. The constructor registers the
 * presenter with the view through showData. Both the timer task and the save thread call the view
 * off the main thread, and stopTimer needs load() to have run first.
 */
package com.fenvolio.launcherlibrary.page.login;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.request.AccountApi;
import com.fenvolio.launcherlibrary.request.ResultChecker;
import com.fenvolio.launcherlibrary.http.callback.ResponseCallback;
import com.fenvolio.launcherlibrary.bean.LoginBean;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.constants.PrefKeys;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.ClickGuard;
import com.fenvolio.launcherlibrary.utils.ScreenUtils;
import com.fenvolio.launcherlibrary.utils.crypto.DesCoder;
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.launcherlibrary.utils.text.StringUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginPresenterImpl implements LoginContract.LoginPresenter {
    /**
     * Set by startTimer and null until then, so calling stopTimer before load() throws.
     */
    private Timer timer;
    @NotNull
    private final LoginContract.LoginView view;

    public LoginPresenterImpl(@NotNull LoginContract.LoginView view) {
        this.view = view;
        // Hands the presenter to the view at construction, so the view can call load, login and
        // stopTimer with no further setup.
        this.view.showData(this);
    }

    @NotNull
    public final LoginContract.LoginView getView() {
        return this.view;
    }

    @Override
    public void load() {
        this.view.showLoading();
        this.view.hideLoading();
        // Stored users and modules are dropped on every load, before the clock starts.
        clearLocalData();
        startTimer();
    }

    public void clearLocalData() {
        DbManager.INSTANCE.getUserRepository().clearUsers();
        DbManager.INSTANCE.getModuleRepository().clearModules();
    }

    /**
     * Each call puts a new Timer in the field, so only the most recent one can be stopped through
     * stopTimer.
     */
    public void startTimer() {
        this.timer = new Timer();

        // Refreshes the displayed time and date every 10 seconds
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, so January reads 0 and is shown as 1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Minutes are zero-padded but hours are not, so 9:05 becomes "9 : 05" and 14:30
                // becomes "14 : 30".
                String time = hour + " : " + (minute < 10 ? "0" + minute : String.valueOf(minute));
                String date = year + "年" + month + "月" + day + "日";
                // Runs on the Timer's thread, not the main thread, first at once (delay 0) and
                // then every 10000 ms.
                LoginPresenterImpl.this.getView().showTime(time, date);
            }
        }, 0L, 10000L);
    }

    @Override
    public void stopTimer() {
        // A cancelled Timer cannot be reused, so showing the clock again needs startTimer to make
        // a new one.
        this.timer.cancel();
    }

    @Override
    @Nullable
    public HttpCall login(@NotNull final String name, @NotNull final String pwd, boolean alternate) {
        // Checks run in order and the first one that fails returns null: the click guard, the
        // tablet check, a blank name, then a blank password. Only when all pass is progress shown
        // and a request sent.
        if (ClickGuard.tryAcquire()) {
            // When tryAcquire returns true, nothing is shown and no request is made.
            return null;
        } else if (!ScreenUtils.INSTANCE.isTablet(this.view.getContext())) {
            this.view.showToast(R.string.hint_need_login_on_pad);
            return null;
        } else if (StringUtils.isBlank(name)) {
            this.view.showToast(R.string.hint_need_enter_username);
            return null;
        } else if (StringUtils.isBlank(pwd)) {
            this.view.showToast(R.string.hint_need_enter_pwd);
            return null;
        } else {
            this.view.showProgress();
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(@Nullable String response) {
                    // While view.isEmpty() returns true, the response is ignored entirely,
                    // including hideProgress.
                    if(!LoginPresenterImpl.this.getView().isEmpty()){
                        final LoginBean bean = new Gson().fromJson(response, LoginBean.class);
                        // If checkResult fails, nothing is saved and onLoginSuccess is not called,
                        // so only hideProgress runs.
                        if (ResultChecker.INSTANCE.checkResult(LoginPresenterImpl.this.getView().getContext(), bean)) {

                            final User user = bean.getData();
                            if (user == null) {
                                // A passing result that carries no user data throws here instead
                                // of continuing.
                                throw new NullPointerException();
                            }

                            // Persist the logged-in user and modules off the main thread
                            (new Thread() {
                                @Override
                                public void run() {
                                    // The server's isHttps flag and time value go into preferences
                                    // before the user row is written.
                                    SharedPrefs.putInt(LoginPresenterImpl.this.getView().getContext(), PrefKeys.ConfigKeys.INSTANCE.getHttpPrefixKey(), user.getIsHttps());
                                    SharedPrefs.putLong(LoginPresenterImpl.this.getView().getContext(), PrefKeys.CheckTimeKeys.INSTANCE.getAuthorityCheckTimeKey(), user.getTime());
                                    // The typed password is stored DES-encrypted with the key from
                                    // R.string.des_key, and the typed name replaces the login name
                                    // the server sent.
                                    user.setPassword(DesCoder.encrypt(pwd, LoginPresenterImpl.this.getView().getContext().getString(R.string.des_key)));
                                    user.setLoginName(name);
                                    // Users and modules are cleared before saving, so only this
                                    // user and its module list remain; an empty list leaves no
                                    // modules stored.
                                    DbManager.INSTANCE.getUserRepository().clearUsers();
                                    DbManager.INSTANCE.getUserRepository().saveUser(user);
                                    DbManager.INSTANCE.getModuleRepository().clearModules();
                                    for (Module module : user.getList()) {
                                        DbManager.INSTANCE.getModuleRepository().saveModule(module);
                                    }

                                    // Called from the worker thread, only after every save has
                                    // finished.
                                    LoginPresenterImpl.this.getView().onLoginSuccess();
                                }
                            }).start();
                        }

                        // Runs right after the save thread starts, so progress hides before
                        // onLoginSuccess arrives.
                        LoginPresenterImpl.this.getView().hideProgress();
                    }

                }

                @Override
                public void handleError(@Nullable Request request, @Nullable Exception e) {
                    if(!LoginPresenterImpl.this.getView().isEmpty()){
                        LoginPresenterImpl.this.getView().hideProgress();
                        String errorText;
                        if (e == null) {
                            // With no exception the placeholder text fills the error_net_back
                            // format. Otherwise the exception's class string does, e.g. "class
                            // java.net.SocketTimeoutException".
                            errorText = "unknow";
                        } else {
                            errorText = e.getClass().toString();
                        }

                        String format = LoginPresenterImpl.this.getView().getContext().getString(R.string.error_net_back);
                        LoginPresenterImpl.this.getView().showMessage(String.format(format, errorText));
                    }

                }
            };
            // The alternate flag picks between AccountApi.login and loginAlternate. Both get the
            // same callback, and the returned HttpCall goes back to the caller.
            return alternate ? AccountApi.INSTANCE.login(this.view.getContext(), name, pwd, callback) : AccountApi.INSTANCE.loginAlternate(this.view.getContext(), name, pwd, callback);
        }
    }
}
