/*
 * Checks the class-online lookup against a live Redis server on the local machine. Each test
 * writes JSON entries into one Redis hash. It then either runs a home page subclass or calls the
 * finder directly, and checks what is reported or launched. setUp and tearDown both delete that
 * key, so Redis carries nothing between tests. find turns the finder's three callbacks into one
 * string result. lookupsDone and nextPclassLaunch let the home-page test wait for queued lookups
 * and pick the class app's launch out of all started activities.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fenvolio.launcherlibrary.bean.PclassInfo;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.classonline.OnFindClassListener;
import com.fenvolio.launcherlibrary.classonline.PclassFinder;
import com.fenvolio.launcherlibrary.page.home.HomePageActivity;
import com.fenvolio.launcherlibrary.page.modules.ModuleFragment;
import com.fenvolio.launcherlibrary.page.secondpage.BaseSecondPageFragment;
import com.fenvolio.redis.RedisManager;
import com.fenvolio.redis.base.BaseRedisClient;
import com.fenvolio.tchlauncher.func.page.FirstPageFragment;
import com.fenvolio.tchlauncher.func.page.SecondPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

/** Class online (job 11) against the real redis-server on 127.0.0.1:6379. */
@RunWith(RobolectricTestRunner.class)
public class ClassOnlineTest {
    /**
     * Hash fields are class ids and values are JSON from entry(); field 309 is outside the ids
     * find() asks for, which is why that case expects notFound.
     */
    private static final String KEY = "class_online:school_42"; // teacher01's school; classes 301,302
    /**
     * installPclass registers this package, and nextPclassLaunch keeps only started intents aimed
     * at it.
     */
    private static final String PCLASS = "com.fenvolio.pclass";
    private Jedis redis;

    /** A home page in the mode that looks for a class (TchHomePageActivity never is). */
    public static class ClassHome extends HomePageActivity {
        @Override
        public ModuleFragment createFirstPageFragment() {
            // Both page factories return the launcher's own fragments, so the activity builds like
            // the real home page and only isDataLoaded differs.
            return new FirstPageFragment();
        }

        @Override
        public BaseSecondPageFragment createPageFragment() {
            return new SecondPageFragment();
        }

        @Override
        public boolean isDataLoaded() {
            return false;
        }
    }

    /**
     * TestEnv is reset and the backend started before sign-in; deleting the key drops any entries
     * left by an earlier run.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.backend();
        redis = new Jedis("127.0.0.1", 6379);
        redis.del(KEY);
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
        // The key is removed again after settling, so the shared Redis server keeps no test
        // entries.
        redis.del(KEY);
        redis.close();
    }

    /**
     * Builds a stored entry with teacher id 1001 and a start time in epoch milliseconds;
     * entry("302", now - 60000) describes a class started one minute ago, which the tests treat as
     * fresh, while eleven minutes old is stale.
     */
    private static String entry(String classId, long time) {
        return "{\"pclassId\":\"" + classId + "\",\"tchId\":\"1001\",\"time\":" + time + "}";
    }

    /**
     * Fakes an install of the class app with the given versionCode; the home test installs 39,
     * then 38, to switch which login entry is launched.
     */
    private static void installPclass(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PCLASS;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PCLASS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits until the lookups queued so far have run, then runs what they posted. */
    private static void lookupsDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        RedisManager.holder.getInstance().execute(done::countDown);
        // Fails the test if the Redis executor has not reached the marker task within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Running the main looper lets results the lookups posted, such as starting the class app,
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes started intents, dropping those with no component or another package, and
     * returns the first one for the class app, or null once none are left.
     */
    private static Intent nextPclassLaunch() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !PCLASS.equals(intent.getComponent().getPackageName())));
        return intent;
    }

    @Test
    public void homeRetriesUntilAFreshClassIsFoundThenLaunchesTheClassAppAsTheUser() throws Exception {
        User user = TestEnv.signIn("teacher01", "123456");
        long now = System.currentTimeMillis();
        redis.hset(KEY, "301", entry("301", now - 11 * 60000));
        installPclass(39);
        // setup() creates and resumes the page, which starts the first lookup.
        ActivityController<ClassHome> home = Robolectric.buildActivity(ClassHome.class).setup();
        lookupsDone();
        // The only entry is eleven minutes old, so no class app is started.
        assertNull("a stale class launches nothing", nextPclassLaunch());

        // The lookup is tried again 5 s later; an unparsable entry is skipped, a fresh one found.
        redis.hset(KEY, "301", "{not json");
        redis.hset(KEY, "302", entry("302", now - 60000));
        // Advancing the main looper five seconds fires the retry the page scheduled; 301 now fails
        // to parse and 302 is one minute old.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent[] launched = new Intent[1];
        TestEnv.waitFor(() -> (launched[0] = nextPclassLaunch()) != null);
        assertEquals(new ComponentName(PCLASS, "com.fenvolio.pclass.ui.LoginActivity"), launched[0].getComponent());
        // jid comes from the signed-in user and matches tchId 1001 in the entry.
        assertEquals(1001L, launched[0].getLongExtra("jid", 0));
        assertEquals("teacher01", launched[0].getStringExtra("name"));
        // Version 39 receives the password exactly as stored on the user, which LoginTest shows is
        // DES-encrypted.
        assertEquals(user.getPassword(), launched[0].getStringExtra("pwd"));

        // A class app older than version 39 is started at its old entry with the plain password.
        installPclass(38);
        // Pausing and resuming starts a new lookup, and the fresh 302 entry is still there, so the
        // app is launched again at its old entry.
        home.pause().resume();
        TestEnv.waitFor(() -> (launched[0] = nextPclassLaunch()) != null);
        assertEquals(new ComponentName(PCLASS, "com.fenvolio.pclass.LoginActivity"), launched[0].getComponent());
        assertEquals("123456", launched[0].getStringExtra("pwd"));
    }

    @Test
    public void staleUnparsableOrMissingEntriesAreNotFound() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        long now = System.currentTimeMillis();
        // Each case leaves one field: one second over ten minutes old, unparsable, lacking
        // pclassId, or under a class id that is not queried.
        String[][] cases = {
                {"301", entry("301", now - 10 * 60000 - 1000)},
                {"301", "{not json"},
                {"301", "{\"tchId\":\"1001\",\"time\":" + now + "}"},
                {"309", entry("309", now)},
        };
        for (String[] c : cases) {
            redis.del(KEY);
            redis.hset(KEY, c[0], c[1]);
            // The stored value is the assertion message, so a failing case names itself.
            assertEquals(c[1], "notFound", find());
        }
    }

    @Test
    public void redisDownReportsTheErrorShutsTheClientDownAndTheNextLookupRunsAgain() throws Exception {
        TestEnv.signIn("teacher01", "123456");
        int closedPort;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The previous value is kept so the finally block can restore it, because system
        // properties outlive this test.
        String port = System.getProperty("redis.port", "6379");
        // The test relies on the Redis client picking up this port on its next connection.
        System.setProperty("redis.port", String.valueOf(closedPort));
        try {
            Object[] error = new Object[1];
            assertEquals("error", find(error));
            assertTrue(String.valueOf(error[0]), error[0] instanceof JedisConnectionException);
            // Reflection reads the private redisClient field to check that a connection failure
            // shut its executor down.
            Field field = RedisManager.class.getDeclaredField("redisClient");
            field.setAccessible(true);
            assertTrue(((BaseRedisClient) field.get(RedisManager.holder.getInstance())).getExecutor().isShutdown());
            // A second lookup still ends in onError rather than hanging, so a new lookup runs
            // after the shutdown.
            assertEquals("error", find(error));
        } finally {
            System.setProperty("redis.port", port);
        }
    }

    /**
     * Runs one lookup for classes 301 and 302 and returns found, notFound or error from whichever
     * callback fires. Single-element arrays let the anonymous listener hand values back. The
     * optional varargs slot receives the exception, and it is empty when called as find().
     */
    private static String find(Object... error) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        String[] result = new String[1];
        PclassFinder.INSTANCE.findPclass(context, new String[]{"301", "302"}, new OnFindClassListener() {
            @Override
            public void onFound(PclassInfo classInfo) {
                result[0] = "found";
            }

            @Override
            public void onNotFound() {
                result[0] = "notFound";
            }

            @Override
            public void onError(Exception e) {
                result[0] = "error";
                if (error.length > 0) {
                    error[0] = e;
                }
            }
        });
        TestEnv.waitFor(() -> result[0] != null);
        return result[0];
    }
}
