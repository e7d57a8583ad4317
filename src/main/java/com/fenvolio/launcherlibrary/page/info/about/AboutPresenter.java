/*
 * Drives the about page: load fills the static fields through the view and then starts an update
 * check with UpdateChecker. The result arrives in a listener that first asks the view whether it
 * is gone. It then posts an UpdateEvent on the default EventBus and, when an update is reported,
 * wires the upgrade button to open an UpdateManager dialog.
 */
package com.fenvolio.launcherlibrary.page.info.about;

import com.fenvolio.launcherlibrary.bean.even.UpdateEvent;
import com.fenvolio.launcherlibrary.update.UpdateChecker;
import com.fenvolio.launcherlibrary.update.UpdateManager;
import com.fenvolio.launcherlibrary.update.bean.UpdateCheckBean;
import com.fenvolio.launcherlibrary.utils.ClickGuard;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>描述：关于逻辑
 * 所属包: com.fenvolio.launcherlibrary.page.info.about
 */
public final class AboutPresenter implements AboutContract.Presenter {
    @NotNull
    private final AboutContract.AboutView view;

    public AboutPresenter(@NotNull AboutContract.AboutView view) {
        this.view = view;
        // Registers with the view during construction, so the view already holds this presenter
        // before load runs.
        view.showData(this);
    }

    @Override
    public void load() {
        view.showLoading();
        view.hideLoading();
        checkUpdate();
    }

    @NotNull
    public final AboutContract.AboutView getView() {
        return view;
    }

    public void checkUpdate() {
        final int mode = 3;
        view.showVersionLoading();
        //检查更新
        new UpdateChecker(view.getActivity(), new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdateResult(@Nullable UpdateCheckBean updateCheckBean, int flag) {
                // The check may finish after the page was closed; returning here avoids touching
                // released views.
                if (getView().isEmpty()) {
                    return;
                }
                getView().hideVersionLoading();
                // A missing bean, a non-positive result or flag 0 all count as no update:
                // UpdateEvent(0) is posted and the upgrade button stays hidden.
                if (updateCheckBean == null || updateCheckBean.getResult() <= 0 || flag == 0) {
                    EventBus.getDefault().post(new UpdateEvent(0));
                    return;
                }
                EventBus.getDefault().post(new UpdateEvent(flag));
                getView().showUpdateButton(view1 -> {
                    //防暴击
                    if (ClickGuard.tryAcquire()) {
                        return;
                    }
                    // Flag 1 opens the update dialog and flag 2 opens it with setForced(true); any
                    // other flag leaves the button doing nothing. In both dialog cases a null URL
                    // skips the dialog.
                    switch (flag) {
                        case 1:
                            if (updateCheckBean.getData().getUrl() != null) {
                                UpdateManager manager = new UpdateManager(getView().getActivity(),
                                        updateCheckBean.getData().getUrl(), null);
                                manager.showUpdateDialog(updateCheckBean.getData());
                            }
                            break;
                        case 2:
                            if (updateCheckBean.getData().getUrl() != null) {
                                UpdateManager manager = new UpdateManager(getView().getActivity(),
                                        updateCheckBean.getData().getUrl(), null).setForced(true);
                                manager.showUpdateDialog(updateCheckBean.getData());
                            }
                            break;
                        default:
                            break;
                    }
                });
            }

            @Override
            public void onDismiss() {
                // Hides the indicator when the checker is dismissed without delivering a result.
                getView().hideVersionLoading();
            }
        }, mode).checkUpdate();
    }
}
