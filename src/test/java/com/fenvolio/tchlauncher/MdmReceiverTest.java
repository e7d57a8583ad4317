/*
 * Sends the launcher's device-management broadcasts through the running application and checks
 * what they leave behind: stored preferences, module rows in the database, "updateHome" posts on
 * the default EventBus, and the home screen built from the synced modules. Every broadcast goes
 * through send, which runs the main looper so the receiver has finished before anything is
 * asserted. The test instance stays subscribed to EventBus for the whole test, so every String
 * posted meanwhile is recorded in order.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.home.HomePageActivity;
import com.fenvolio.launcherlibrary.utils.TimeGuard;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.fenvolio.tchlauncher.func.page.SecondPageFragment;
import com.fenvolio.tchlauncher.func.page.TchHomePageActivity;
import com.fenvolio.tchlauncher.func.page.TchWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** MDM broadcasts (job 14): sent to LcIconReceiver as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class MdmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every String posted on the default EventBus while this instance is registered, in posting
     * order; the assertions compare the whole list, so one post too many or too few fails the
     * test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // EventBus finds onEvent through its @Subscribe annotation, and only String posts reach
        // it.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
        // The default EventBus is one process-wide instance, so staying registered would let this
        // object keep collecting posts after the test ends.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default thread mode the post is delivered on the posting thread, so posts made by
     * the receiver during send are in the list by the time send returns.
     */
    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    private void send(String action, Bundle extras) {
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the caller asserts.
        app.sendBroadcast(new Intent(action).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hideShowAndDefaultAppsAreStoredAndUpdateHomeAndTheSnIsStored() {
        Bundle extras = new Bundle();
        extras.putStringArrayList("hide_show_apps", new ArrayList<>(Arrays.asList("com.a", "com.b")));
        send("com.android.launcher3.mdm.hide_show_apps", extras);
        // Each package is stored followed by a semicolon, the last one included: ["com.a",
        // "com.b"] becomes "com.a;com.b;".
        assertEquals("com.a;com.b;", SharedPrefs.getString(app, "hideAppInfo", null));
        assertEquals(Arrays.asList("updateHome"), events);
        // Without the list the broadcast changes nothing.
        send("com.android.launcher3.mdm.hide_show_apps", new Bundle());
        assertEquals("com.a;com.b;", SharedPrefs.getString(app, "hideAppInfo", null));
        assertEquals(Arrays.asList("updateHome"), events);

        // Only the apps with status 0 are kept.
        HashMap<String, Integer> status = new HashMap<>();
        status.put("com.c", 0);
        status.put("com.d", 1);
        status.put("com.e", 0);
        extras = new Bundle();
        // The extra is a list of package-to-status maps sent as one Serializable; ArrayList and
        // HashMap can both be serialized, so the Bundle carries it whole.
        extras.putSerializable("apps_status_list", (Serializable) new ArrayList<>(Arrays.asList(status)));
        send("com.android.launcher3.mdm.control_default_apps", extras);
        // Compared as sets because the HashMap's iteration order decides the stored order;
        // splitting "com.c;com.e;" on ';' drops the trailing empty piece, which leaves exactly
        // {com.c, com.e}.
        assertEquals(new HashSet<>(Arrays.asList("com.c", "com.e")),
                new HashSet<>(Arrays.asList(SharedPrefs.getString(app, "appInfo", "").split(";"))));
        assertEquals(Arrays.asList("updateHome", "updateHome"), events);

        extras = new Bundle();
        extras.putString("device_sn", "SN-0042");
        send("com.android.laucher3.mdm.obtaindevicesn", extras);
        // The serial number from the "device_sn" extra ends up under the "SN" preference.
        assertEquals("SN-0042", SharedPrefs.getString(app, "SN", null));
    }

    @Test
    public void syncedBrowserUrlsReplaceTheModulesAndEachOpensItsOwnPage() throws Exception {
        TestEnv.backend();
        // The access token is kept to build the URL that each opened web page is expected to load.
        String token = TestEnv.signIn("teacher01", "123456").getAccessToken();
        TimeGuard.isFirstLaunchToday(app); // the day's module sync is done; it would replace the modules
        Bundle urls = new Bundle();
        // The Bundle keys become the module names and the values their URLs; each URL already has
        // a query, so the token is joined with '&'.
        urls.putString("课表", "http://mdm.example/timetable?a=1");
        urls.putString("图书馆", "http://mdm.example/library?b=2");
        Bundle extras = new Bundle();
        extras.putBundle("urls", urls);
        send("com.android.laucher3.mdm.syncbrowerurl", extras);

        List<Module> stored = DbManager.INSTANCE.getDaoSession().getModuleDao().loadAll();
        assertEquals(2, stored.size());
        for (Module module : stored) {
            // Each stored module is looked up in the sent Bundle by its own name, so this checks
            // that every name was paired with its own URL.
            assertEquals(urls.getString(module.getName()), module.getUrl());
            assertEquals(3, module.getType());
            assertEquals(1, module.getPageNum());
        }

        // Shown on the module page of the home screen; a click opens the entry's own URL.
        TchHomePageActivity home = Robolectric.buildActivity(TchHomePageActivity.class).setup().get();
        // The home screen builds its pages asynchronously, so this waits for both fragments and
        // for the second page's grid to show both modules; checking at once could find no view or
        // no children.
        TestEnv.waitFor(() -> HomePageActivity.getFragmentList(home).size() == 2
                && modulesView(home) != null && modulesView(home).getChildCount() == 2);
        RecyclerView modules = modulesView(home);
        for (int i = 0; i < 2; i++) {
            // The name is read before the click because the test does not fix the grid order; the
            // expected URL is then looked up by that name.
            String name = ((TextView) modules.getChildAt(i).findViewById(R.id.moduleNameTxt)).getText().toString();
            modules.getChildAt(i).findViewById(R.id.cardView).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(TchWebActivity.class.getName(), intent.getComponent().getClassName());
            TchWebActivity web = Robolectric.buildActivity(TchWebActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(urls.getString(name) + "&token=" + token,
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the click guard
        }
    }

    private static RecyclerView modulesView(HomePageActivity home) {
        // Fragment 1 is the second page; null is returned until its view exists, so waitFor can
        // poll this safely before layout.
        SecondPageFragment page = (SecondPageFragment) HomePageActivity.getFragmentList(home).get(1);
        return page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.modulesViewInSecondPage);
    }
}
