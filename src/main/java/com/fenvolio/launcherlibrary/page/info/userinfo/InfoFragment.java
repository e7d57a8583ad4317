/*
 * Shows the current user's details. onViewCreated builds an InfoPresenter, whose constructor hands
 * itself back through showData and whose load wires the exit button and starts a background user
 * read. Views are looked up through findCachedView, which memoises findViewById results per id;
 * the cache is emptied in onDestroyView, so a recreated view is searched afresh. isDestroyed is
 * set only in onDestroy, and showPhoto checks it before posting its Glide load to the UI thread.
 */
package com.fenvolio.launcherlibrary.page.info.userinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenvolio.launcherlibrary.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>描述：用户信息
 * 所属包: com.fenvolio.launcherlibrary.page.info.userinfo
 */
public final class InfoFragment extends Fragment implements InfoContract.InfoView {
    private InfoContract.Presenter presenter;
    private boolean isDestroyed;
    private HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isDestroyed = false;
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter registers itself through showData while it is being constructed. So
        // presenter is already set when hideLoading wires the exit button.
        new InfoPresenter(this).load();

    }


    @Override
    public boolean isEmpty() {
        // Tracks the fragment's own destruction, not its view's; between onDestroyView and
        // onDestroy this still returns false.
        return this.isDestroyed;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Runs synchronously inside load, after the view exists, so findCachedView has a root to
        // search.
        Button exitBtn = (Button) findCachedView(R.id.exitBtn);
        exitBtn.setOnClickListener(v -> presenter.exit());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isDestroyed = true;
    }

    @Override
    public void showData(@NotNull InfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoginName(@NotNull String loginName) {
        TextView userNameTxt = (TextView) findCachedView(R.id.userNameTxt);
        userNameTxt.setText(loginName);
    }

    @Override
    public void showSchoolName(@NotNull String schoolName) {
        TextView schoolNameTxt = (TextView) findCachedView(R.id.schoolNameTxt);
        schoolNameTxt.setText(schoolName);
    }

    @Override
    public void showSchoolWebsite(@Nullable String schoolWeb) {
        TextView schoolWebTxt = (TextView) findCachedView(R.id.schoolWebTxt);
        schoolWebTxt.setText(schoolWeb);
    }

    @Override
    public void showPhoto(@Nullable String photoUrl) {
        if (isEmpty()) {
            return;
        }
        // showPhoto is called from the presenter's worker thread, so both the view lookup and the
        // Glide request are posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            ImageView photoViewInInfo = (ImageView) findCachedView(R.id.photoViewInInfo);
            // Glide loads the URL cropped to a circle and shows photo_default until the image is
            // ready.
            Glide.with(InfoFragment.this)
                    .load(photoUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())
                            .placeholder(R.mipmap.photo_default)).into(photoViewInInfo);
        });
    }

    /**
     * 按 id 查找视图并缓存
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // Example: the first call for exitBtn misses, searches the root and stores the result;
        // later calls return the stored view without searching.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before onCreateView or after the view is destroyed there is no root; null is
            // returned without caching, so a later call can retry.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null from findViewById is stored too, but the null check above treats it as a
            // miss, so that id is searched again on the next call.
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
