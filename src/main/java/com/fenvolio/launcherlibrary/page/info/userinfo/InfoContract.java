/*
 * Defines the user info page's view and presenter pair. The view shows the login name, school
 * name, school website and photo, where the website and photo accept null, and it exposes its
 * Activity. Besides loading, the presenter offers exit to leave the system.
 */
package com.fenvolio.launcherlibrary.page.info.userinfo;

import android.app.Activity;

import com.fenvolio.launcherlibrary.base.mvp.DataView;
import com.fenvolio.launcherlibrary.base.mvp.Loadable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>描述：用户信息合约
 * 所属包: com.fenvolio.launcherlibrary.page.info.userinfo
 */
public final class InfoContract {
    public interface InfoView extends DataView<Presenter> {

        /**
         * 登录名
         * @param loginName
         */
        void showLoginName(@NotNull String loginName);

        /**
         * 学校名称
         * @param schoolName
         */
        void showSchoolName(@NotNull String schoolName);

        /**
         * 学校网址
         * @param schoolWeb
         */
        void showSchoolWebsite(@Nullable String schoolWeb);

        /**
         * 显示头像
         *
         * @param photoUrl
         */
        void showPhoto(@Nullable String photoUrl);

        /**
         * The presenter uses this Activity to set the result and finish when exiting.
         */
        @NotNull
        Activity getActivity();
    }

    public interface Presenter extends Loadable {
        /**
         * 退出系统
         */
        void exit();
    }
}
