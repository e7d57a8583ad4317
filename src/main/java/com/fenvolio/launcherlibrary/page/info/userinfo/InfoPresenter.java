package com.fenvolio.launcherlibrary.page.info.userinfo;

import android.app.Activity;
import android.content.Intent;

import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.ClickGuard;

import org.jetbrains.annotations.NotNull;

/**
 * <p>描述：个人信息逻辑层
 * 所属包: com.fenvolio.launcherlibrary.page.info.userinfo
 */
public final class InfoPresenter implements InfoContract.Presenter {
    @NotNull
    private final InfoContract.InfoView view;

    public InfoPresenter(@NotNull InfoContract.InfoView view) {
        this.view = view;
        view.showData(this);
    }

    @NotNull
    public final InfoContract.InfoView getView() {
        return view;
    }

    @Override
    public void load() {
        view.showLoading();
        view.hideLoading();
        // Runs after hideLoading has wired the exit button.
        loadUserInfo();
    }

    @Override
    public void exit() {
        //防暴击
        if(ClickGuard.tryAcquire()) {
            return;
        }
        //设置返回数据固定exit
        Intent backIntent = new Intent();
        // RESULT_OK with isExit=true is set before finish(), so the result is in place when the
        // starting activity receives it.
        backIntent.putExtra("isExit", true);
        view.getActivity().setResult(Activity.RESULT_OK, backIntent);
        view.getActivity().finish();
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // The database read runs off the main thread. The texts are then set on the main thread;
        // showPhoto posts there itself.
        new Thread() {
            @Override
            public void run() {
                User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
                // With no stored user the page exits without filling any field. This exit runs on
                // the main thread (ClickGuard needs its looper) and still goes through ClickGuard
                // like a tap.
                if (user == null) {
                    view.getActivity().runOnUiThread(InfoPresenter.this::exit);
                    return;
                }

                view.getActivity().runOnUiThread(() -> {
                    view.showLoginName(user.getLoginName());
                    view.showSchoolName(user.getSchoolName());
                    view.showSchoolWebsite(user.getSchoolUrl());
                });
                view.showPhoto(user.getPhoto());
            }
        }.start();
    }
}
