/*
 * Three separate checks. FolderActivity's choice button finishes the page with RESULT_OK and a
 * content URI under the app's authority that carries a read grant, while OtherEnterActivity
 * finishes during its own setup. OkHttpDemo shows a clickable root view, and StorageDirs falls
 * back to the app's files directory when the external root takes no Download folder. The
 * KClass-to-Class mapping gives boxed types for primitives.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.fenvolio.launcherlibrary.page.folder.FolderActivity;
import com.fenvolio.launcherlibrary.page.other.OtherEnterActivity;
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpDemo;
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

import app.reflect.ClassMappingKtKt;
import kotlin.jvm.JvmClassMappingKt;

/** Small screens (job 16), the files folder and the KClass helper (job 18). */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void folderReturnsAFileUriAndOtherEnterFinishesAtOnce() {
        // setup() brings the activity to resumed, so the button exists and can be clicked.
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        folder.findViewById(R.id.choiceBtn).performClick();
        ShadowActivity shadow = shadowOf(folder);
        assertTrue(folder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri uri = shadow.getResultIntent().getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.fenvolio.tchlauncher", uri.getAuthority());
        assertEquals("xxxxxxxxx", uri.getLastPathSegment());
        // assertEquals on the flags means the read grant is the only flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, shadow.getResultIntent().getFlags());

        assertTrue(Robolectric.buildActivity(OtherEnterActivity.class).setup().get().isFinishing());
    }

    @Test
    public void okHttpDemoShowsItsButtonAndFilesGoToTheAppWhenStorageTakesNoFolder() {
        OkHttpDemo demo = Robolectric.buildActivity(OkHttpDemo.class).setup().get();
        // Only the first child of the content view is checked for a click listener.
        assertTrue(((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0).hasOnClickListeners());

        // A storage root where no Download folder can be made: the app's own files folder is used.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc"));
        Application app = RuntimeEnvironment.getApplication();
        // The expected value ends in "/", the form in which StorageDirs returns directories.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/", StorageDirs.getFilesDir(app));
    }

    @Test
    public void getJavaClassBoxesPrimitivesAndKeepsOtherClasses() {
        // Each pair is an input and the expected result. void maps to Void, and the class types
        // String and Integer come back unchanged.
        Class<?>[][] pairs = {
                {int.class, Integer.class}, {long.class, Long.class}, {short.class, Short.class},
                {byte.class, Byte.class}, {char.class, Character.class}, {boolean.class, Boolean.class},
                {float.class, Float.class}, {double.class, Double.class}, {void.class, Void.class},
                {String.class, String.class}, {Integer.class, Integer.class},
        };
        for (Class<?>[] pair : pairs) {
            // getKotlinClass wraps the Java class, and getJavaClass maps it back.
            assertEquals(pair[1], ClassMappingKtKt.getJavaClass(JvmClassMappingKt.getKotlinClass(pair[0])));
        }
    }
}
