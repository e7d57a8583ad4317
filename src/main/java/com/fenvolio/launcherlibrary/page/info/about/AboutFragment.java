/*
 * Hosts the about page. Once its layout view exists, it builds an AboutPresenter, which registers
 * itself via showData and then calls showLoading, hideLoading and the version-check methods in
 * that order. showLoading must run first because it looks up the version text, loading indicator
 * and update button that the later calls use. hideLoading writes the version name plus a fixed
 * suffix. isDestroyed is set in onViewCreated and onDestroyView, so the asynchronous update result
 * can be dropped once the view is gone.
 */
package com.fenvolio.launcherlibrary.page.info.about;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.utils.apps.AppInfoUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>描述：关于
 * 所属包: com.fenvolio.launcherlibrary.page.info.about
 */
public final class AboutFragment extends Fragment implements AboutContract.AboutView {
    private AboutContract.Presenter presenter;
    private View baseView;
    private TextView versionTxt;
    private View versionLoadingView;
    private View updateBtn;
    private boolean isDestroyed;
    private HashMap<Integer, View> viewCache;

    @Override
    public void showLoading() {
        // Resolves views from baseView, which onViewCreated sets before the presenter exists;
        // calling this any earlier would dereference a null root.
        versionTxt = baseView.findViewById(R.id.versionTxt);
        versionLoadingView = baseView.findViewById(R.id.versionLoadingView);
        updateBtn = baseView.findViewById(R.id.uptateBtn);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void hideLoading() {
        versionTxt.setText(AppInfoUtils.getVersionName(getActivity().getApplicationContext()) + "-c18ed54");
    }

    @Override
    public boolean isEmpty() {
        // True after onDestroyView or while the activity is finishing; the presenter checks this
        // before touching any view from its update callback.
        return isDestroyed || getActivity().isFinishing();
    }

    @Override
    public void showVersionLoading() {
        versionLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVersionLoading() {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        versionLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showUpdateButton(@NotNull View.OnClickListener onClickListener) {
        updateBtn.setVisibility(View.VISIBLE);
        updateBtn.setOnClickListener(onClickListener);
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here so a fragment whose view is recreated after onDestroyView reports itself live
        // again.
        isDestroyed = false;
        baseView = view;
        new AboutPresenter(this).load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
        clearViewCache();
    }

    @Override
    public void showData(@NotNull AboutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
}
