/*
 * Tests TchWebActivity against the local school server after signing in as teacher01. open(id)
 * builds the page for a module id and waits until it loads a URL or finishes. The page is then
 * driven through the shadow WebView's clients and the bridge registered as androidProxy. alert()
 * passes what a page's alert() would, either a JSON command or plain text. The tests check loaded
 * URLs, dialogs, toasts, started intents and whether the page finishes. token() reads the current
 * token each time, because the re-login commands replace it.
 */
package com.fenvolio.tchlauncher;

import static com.fenvolio.tchlauncher.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.web.WebActivity;
import com.fenvolio.tchlauncher.func.page.TchWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import stub.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The app provider's content URI for the Download folder. Downloaded files show up as children
     * of it.
     */
    private static final String DOWNLOADS = "content://com.fenvolio.tchlauncher/external/Download";
    private SchoolServer server;
    /**
     * web and view are replaced on each open(), so they always refer to the page opened last.
     */
    private TchWebActivity web;
    private WebView view;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // backend() must come before signIn(), because signIn requests the server. prepare()
        // grants the permissions before any page is built.
        server = TestEnv.backend();
        TestEnv.signIn("teacher01", "123456");
        prepare();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void pageLoadsTheModuleWithTheTokenOrClosesWithoutThem() throws Exception {
        open(1);
        // The loaded URL is the module's path and its m parameter, followed by the current token.
        assertEquals(server.baseUrl() + "/web/1?m=1&token=" + token(), shadowOf(view).getLastLoadedUrl());
        assertEquals(token(), bridge().getToken());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // a link to another site opens in the browser, not beside the bridge; one of the module's host loads here
        String loaded = shadowOf(view).getLastLoadedUrl();
        // A true result means the client handled the link itself, so the WebView's last loaded URL
        // is left unchanged.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link("https://other.example/x")));
        assertEquals(loaded, shadowOf(view).getLastLoadedUrl());
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/x", browser.getDataString());
        // A link on the server's own host is loaded in the WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link(server.baseUrl() + "/web/2?m=2"));
        assertEquals(server.baseUrl() + "/web/2?m=2", shadowOf(view).getLastLoadedUrl());
        // loadingView is shown while the new URL loads and is hidden by onPageFinished.
        assertEquals(View.VISIBLE, web.findViewById(R.id.loadingView).getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        assertEquals(View.GONE, web.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.noNetView).getVisibility());
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so the next onPageFinished finds no
        // network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        assertEquals(View.VISIBLE, web.findViewById(R.id.noNetView).getVisibility());

        // No module has id 999, so the page closes with a toast.
        open(999);
        assertClosedWith("页面地址为空");
        // Clearing the users removes the token, so even module 1 now closes the page.
        DbManager.INSTANCE.getUserRepository().clearUsers();
        open(1);
        assertClosedWith("页面地址为空");
    }

    @Test
    public void backGoesBackThenClosesAsDoBackLauncherAndTheHomeKey() throws Exception {
        open(1);
        shadowOf(view).setCanGoBack(true);
        click(web.findViewById(R.id.leftBtn));
        web.onBackPressed();
        // The left button and the back key each call goBack once, which makes 2.
        assertEquals(2, shadowOf(view).getGoBackInvocations());
        // A second back within 500 ms finishes the page even though history remains.
        web.onBackPressed(); // within 500 ms of the last back
        assertTrue(web.isFinishing());

        open(2);
        shadowOf(view).setCanGoBack(true);
        // After backLauncher, the next back closes the page at once, despite canGoBack.
        bridge().backLauncher();
        web.onBackPressed();
        assertTrue(web.isFinishing());

        open(3);
        // The page must still be open after "recentapps", which the check at the top of the second
        // pass shows, and it finishes after "homekey".
        for (String reason : new String[] {"recentapps", "homekey"}) {
            assertFalse(web.isFinishing());
            app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.isFinishing());
    }

    @Test
    public void alertCommandsShowLoadAndClose() throws Exception {
        open(1);
        // Type -1 shows msg in the dialog's message view. Plain text, including an empty string,
        // is shown as it is.
        alert("{\"type\":-1,\"msg\":\"请先保存\"}");
        assertEquals("请先保存", text(dialog(), R.id.message));
        alert("只是提示");
        assertEquals("只是提示", text(dialog(), R.id.message));
        alert("");
        assertEquals("", text(dialog(), R.id.message));
        // Type 200 hides the loading view.
        alert("{\"type\":200}");
        assertEquals(View.GONE, web.findViewById(R.id.loadingView).getVisibility());
        // Type 202 loads the flagId module with the token and appends concatenateParams. For
        // example, it loads /web/2?m=2&token=T&lessonId=7.
        alert("{\"type\":202,\"data\":{\"flagId\":2,\"concatenateParams\":\"&lessonId=7\"}}");
        TestEnv.waitFor(() -> shadowOf(view).getLastLoadedUrl().endsWith("/web/2?m=2&token=" + token() + "&lessonId=7"));
        // Type 301 loads the flagId module with the token only.
        alert("{\"type\":301,\"data\":{\"flagId\":3}}");
        TestEnv.waitFor(() -> shadowOf(view).getLastLoadedUrl().endsWith("/web/3?m=3&token=" + token()));
        // Type 201 closes the page and shows msg as a toast.
        alert("{\"type\":201,\"msg\":\"作业已提交\"}");
        assertClosedWith("作业已提交");
    }

    @Test
    public void expiredLoginLogsInAgainFiveTimesThenCloses() throws Exception {
        open(1);
        // i runs from 0 to 5, which makes six 401s. Each of the first five must bring a new token
        // and reload module 1, and the sixth closes the page.
        for (int i = 0; i <= 5; i++) {
            // The token is read before each alert so that its change can be seen.
            String old = token();
            alert("{\"type\":401,\"msg\":\"登录已失效\"}");
            if (i < 5) {
                TestEnv.waitFor(() -> !old.equals(token()) && shadowOf(view).getLastLoadedUrl().endsWith("/web/1?m=1&token=" + token()));
            }
        }
        assertClosedWith("登录已失效");

        open(1); // 402: log in again, then reload the page being shown
        String current = server.baseUrl() + "/web/4?m=4";
        // onPageStarted records the URL being shown, which the 402 command then reloads.
        shadowOf(view).getWebViewClient().onPageStarted(view, current, null);
        String old = token();
        alert("{\"type\":402}");
        // Type 402 reloads exactly that URL, with no token added.
        TestEnv.waitFor(() -> !old.equals(token()) && shadowOf(view).getLastLoadedUrl().equals(current));
    }

    @Test
    public void documentLinksDownloadThenOpenTheFileOrItsFolder() throws Exception {
        open(1);
        // A page URL that is not a document starts no download and shows no dialog.
        shadowOf(view).getWebViewClient().onPageStarted(view, server.baseUrl() + "/web/2?m=2", null);
        assertNull(dialog());
        // A .pdf URL starts a download with a progress dialog.
        shadowOf(view).getWebViewClient().onPageStarted(view, server.baseUrl() + "/files/lesson.pdf", null);
        awaitDownload(dialog());
        // Once the download ends, the latest dialog is the open-file dialog.
        Dialog files = dialog();
        assertEquals("stand-in lesson document for tests\n", downloaded("lesson.pdf"));
        // Opening the file starts an intent with its content URI and the PDF MIME type.
        click(files.findViewById(R.id.openFileBtn));
        Intent open = started();
        assertEquals(DOWNLOADS + "/lesson.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());
        click(files.findViewById(R.id.openFolderBtn));
        open = started();
        assertEquals(DOWNLOADS, open.getDataString());
        assertEquals("resource/folder", open.getType());
        // requestFocusFromTouch returns true, so the open button has focus, and the Enter down/up
        // pair acts on it as a click.
        assertTrue(files.findViewById(R.id.openFileBtn).requestFocusFromTouch()); // a keyboard's Enter
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(DOWNLOADS + "/lesson.pdf", started().getDataString());
        click(files.findViewById(R.id.cancelBtn));
        assertFalse(files.isShowing());

        // Type 1 downloads its url the same way a document link does.
        alert("{\"type\":1,\"url\":\"" + server.baseUrl() + "/files/missing.doc\"}");
        awaitDownload(dialog());
        // The server has no missing.doc, so the download fails and the toast names the exception's
        // class.
        assertEquals("网络连接失败：class java.io.FileNotFoundException", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserHandsBackTheChosenFileOrNothing() throws Exception {
        open(1);
        // A one-element array lets the callback lambda store what it is handed.
        Uri[][] chosen = {null};
        // The first pass chooses a URI. The second passes null, which stands for cancelling.
        for (Uri uri : new Uri[] {Uri.parse("content://media/external/file/5"), null}) {
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
            ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
            // A cancelled result comes back with no data intent.
            shadowOf(web).receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    uri == null ? null : new Intent().setData(uri));
            // A chosen file arrives as a one-element array, and a cancel arrives as null.
            assertArrayEquals(uri == null ? null : new Uri[] {uri}, chosen[0]);
        }
    }

    @Test
    public void imCommandsInstallTheBundledImAppOrOpenItWithTheData() throws Exception {
        open(1);
        // Allowing installs from unknown sources lets type 102 start the install intent.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        // Type 102, with the IM app not installed, starts installing aixue.apk from the Download
        // folder.
        alert("{\"type\":102,\"data\":{\"lessonId\":\"7\"}}");
        assertEquals(DOWNLOADS + "/aixue.apk", started().getDataString());
        // Registers the IM package with a launchable activity, so type 101 can open it.
        install(str(R.string.app_package_im), 1, "爱学");
        // Type 101 opens the IM app's launcher class, passing type and the data JSON as extras.
        alert("{\"type\":101,\"data\":{\"lessonId\":\"7\",\"flagId\":0}}");
        Intent im = started();
        assertEquals(str(R.string.app_launcher_im), im.getComponent().getClassName());
        assertEquals(101, im.getIntExtra("type", 0));
        assertTrue(im.getStringExtra("data").contains("\"lessonId\":\"7\""));
    }

    private void open(int id) throws Exception {
        web = Robolectric.buildActivity(TchWebActivity.class, new Intent(app(), TchWebActivity.class).putExtra("id", id)).setup().get();
        view = web.findViewById(R.id.webView);
        // The wait ends on either outcome, so the cases where the page closes also return.
        TestEnv.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null || web.isFinishing());
    }

    private static String token() {
        return DbManager.INSTANCE.getUserRepository().getCurrentAccessToken();
    }

    private WebActivity.JsBridge bridge() {
        // The bridge is found by the name the page registers it under, androidProxy.
        return (WebActivity.JsBridge) shadowOf(view).getJavascriptInterface("androidProxy");
    }

    /** A navigation the page starts; only its URL is read. */
    private static WebResourceRequest link(String url) {
        // Every call on the proxy returns the URL's Uri, so the client may only call getUrl on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /** What a page's alert() hands to the app. */
    private void alert(String message) {
        // pass() advances the looper 1 s first, so a guard set by an earlier click or command has
        // let go.
        pass();
        // onJsAlert returning true means the app took the alert itself. The JsResult's callback
        // does nothing.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "", message, new JsResult(result -> { })));
        // Idling runs what the command posted before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertClosedWith(String toast) {
        // A close is confirmed by both the page finishing and the latest toast text.
        assertTrue(web.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
