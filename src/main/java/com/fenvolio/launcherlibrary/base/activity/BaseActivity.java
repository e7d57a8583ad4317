/*
 * Base activity that registers itself in ActivityStack from onCreate until onDestroy and hands
 * start and permission-result events to a presenter it builds in onCreate. It acts as the BaseView
 * that this presenter receives and exposes itself through getAppCompatActivity. It also keeps a
 * lazy per-id cache of views it has looked up.
 */
package com.fenvolio.launcherlibrary.base.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.b.a.c_2;
import com.fenvolio.launcherlibrary.utils.ActivityStack;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseActivity extends AppCompatActivity implements BaseActivityContract.BaseView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        // The presenter is built here after super.onCreate. onStart and onRequestPermissionsResult
        // dereference it, which works because the lifecycle runs onCreate before either of them.
        mBasePresenter = new PermissionPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBasePresenter.onStart();
    }

    private BaseActivityContract.Presenter mBasePresenter;

    @NotNull
    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mBasePresenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    private HashMap viewCache;

    /**
     * Looks up a view once and returns the stored reference afterwards. A lookup that finds
     * nothing is stored as null, and since null fails the cache check, it is tried again on the
     * next call.
     */
    public View getCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(resId);
        if (view == null) {
            view = this.findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }
}
