/*
 * A runner rather than an assertion test. It starts the local school server, registers the login
 * content provider, grants the launcher's permissions, builds the home page and prints every
 * visible text of its view tree. If home started the login page for a result, it builds that page
 * from the same intent and prints it. It logs in only when login.name is set, then hands the
 * result back to home and prints home again once its pages exist. It returns early at each step
 * where it cannot go on.
 */
package com.fenvolio.tchlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.page.login.LoginActivity;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.LcLoginProvider;

/**
 * The start command (build/start.sh): runs the launcher under Robolectric against the stand-ins
 * and prints the texts each screen shows. With -Dlogin.name and -Dlogin.password it logs in on the
 * login page that the home page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestEnv.reset();
        // backend() also points every OkHttp request at this server.
        System.out.println("school stand-in at " + TestEnv.backend().baseUrl());
        // The provider is registered under AUTHORITY so that the app's queries for that authority
        // reach LcLoginProvider.
        Robolectric.setupContentProvider(LcLoginProvider.class, LcLoginProvider.AUTHORITY);
        // The tablet's user has granted what the launcher asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TchHomePageActivity home = Robolectric.buildActivity(TchHomePageActivity.class).setup().get();
        ShadowActivity homeShadow = shadowOf(home);
        // The sleep gives background requests real time to run. waitFor(() -> true) then idles the
        // main looper once, so the callbacks they posted run.
        Thread.sleep(1000);
        TestEnv.waitFor(() -> true);
        print(home);
        // This is null when home started nothing for a result, that is, did not ask for a login,
        // so there is nothing more to show.
        ShadowActivity.IntentForResult login = homeShadow.getNextStartedActivityForResult();
        if (login == null) {
            return;
        }
        // The page is built from the very intent home started, so it sees the same extras.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        print(page);
        String name = System.getProperty("login.name");
        if (name == null) {
            return;
        }
        ((EditText) page.findViewById(R.id.nameEditView)).setText(name);
        ((EditText) page.findViewById(R.id.pwdEditView)).setText(System.getProperty("login.password", ""));
        page.findViewById(R.id.loginBtn).performClick();
        // The wait ends either when the page finishes or when its progress view stops showing,
        // that is, once the login answer has arrived either way.
        TestEnv.waitFor(() -> page.isFinishing() || page.findViewById(R.id.progressView).getVisibility() != View.VISIBLE);
        Thread.sleep(1000);
        TestEnv.waitFor(() -> true);
        // A page that is still open means the login failed, and the latest toast gives the reason.
        if (!page.isFinishing()) {
            System.out.println("login failed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        // Delivers the login page's result code to home as onActivityResult would, with an empty
        // data intent.
        homeShadow.receiveResult(login.intent, shadowOf(page).getResultCode(), new Intent());
        // The home page syncs the modules, then builds its pages.
        TestEnv.waitFor(() -> ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        print(home);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth-first. An invisible view is skipped together with its whole subtree,
     * and the indent grows by one space per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, and the hint may be null, which the next check
            // covers.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }
}
