/*
 * Defines the about page's view and presenter pair. The presenter hands itself to the view through
 * DataView. It then drives the view's version-check loading indicator and, when an update is
 * found, shows the upgrade button with a click handler it supplies.
 */
package com.fenvolio.launcherlibrary.page.info.about;

import android.app.Activity;
import android.view.View;

import com.fenvolio.launcherlibrary.base.mvp.DataView;
import com.fenvolio.launcherlibrary.base.mvp.Loadable;

import org.jetbrains.annotations.NotNull;

/**
 * <p>描述：关于合约
 * 所属包: com.fenvolio.launcherlibrary.page.info.about
 */
public final class AboutContract {
    public interface AboutView extends DataView<Presenter> {

        @NotNull
        Activity getActivity();

        /** 显示版本检查加载中提示*/
        void showVersionLoading();

        /** 隐藏加载中提示*/
        void hideVersionLoading();

        /**设置升级按钮及点击事件*/
        void showUpdateButton(@NotNull View.OnClickListener onClickListener);
    }

    public interface Presenter extends Loadable {
    }
}
