/*
 * Activity that finishes as soon as it is created: onCreate runs the superclass setup and then
 * calls finish, so the screen closes right after launch.
 */
package com.fenvolio.launcherlibrary.page.other;

import android.os.Bundle;

import android.support.v7.app.AppCompatActivity;

import org.jetbrains.annotations.Nullable;

public final class OtherEnterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        finish();
    }
}
