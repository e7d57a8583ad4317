/*
 * Drives the notes screen (RootActivity) and the single-note viewer (ImgActivity) against the
 * SchoolServer backend and a local album folder, checking subject tabs, the grid of headers and
 * notes, paging, sort order, uploads, deletion and error reporting. Album files are created with
 * photo() and course(), which set the modification times the local view sorts by. Grids are
 * compared as "#header note note" text built by grid(). OkHttp interceptors inserted first on the
 * shared client hold or inspect requests, and latches release them to stage races; until()
 * advances the main looper in 20 ms steps.
 */
package com.fenvolio.tchlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.filemanagerlibrary.ImgActivity;
import com.fenvolio.launcherlibrary.filemanagerlibrary.RootActivity;
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.ListItem;
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils;
import com.fenvolio.launcherlibrary.utils.storage.StorageUtils;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okio.Buffer;
import stub.SchoolServer;

/** Notes (job 15): RootActivity against the stand-in and the local album, and ImgActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * The toast shown once the server has no further page; toEnd keeps scrolling until it appears.
     */
    private static final String END = "已到最后";
    /**
     * A fresh backend for each test; its baseUrl builds the expected note URLs, and one test stops
     * it to cut the network.
     */
    private SchoolServer server;
    /**
     * Root of the local album; photo paths are relative to it, either subject/file or
     * period/subject/course/file.
     */
    private File album;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        server = TestEnv.backend();
        TestEnv.signIn("teacher01", "123456");
        album = new File(StorageUtils.buildPath(RuntimeEnvironment.getApplication(), "爱学派", "爱学派相册"));
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void showsSubjectsFirstPageAndLocalAlbumAndSwitchesBetweenThem() throws Exception {
        // Of these six files, the 语文 tab shows only a.jpg below and the 数学 tab only b.jpg:
        // readme.txt is not an image, 化学 is not one of the school's subjects, and the 4/ folder
        // belongs to another period than the user's.
        photo("语文/a.jpg", "2024-09-01T10:00");
        photo("语文/readme.txt", "2024-09-01T10:00");
        photo("化学/c.jpg", "2024-09-01T10:00");
        photo("英语/e.jpg", "2024-09-01T10:00");
        photo("4/数学/函数/d.jpg", "2024-09-01T10:00");
        photo("3/数学/函数/b.jpg", "2024-09-01T10:00");
        RootActivity root = open();
        assertEquals("语文,数学,英语", tabs(root));
        // First page of all notes by course; the end of the grid asked the next page (open), here empty.
        assertEquals("#一元二次方程 n10 n4 n2 #函数初步 n12 n8 n6 #古诗词鉴赏 n13 n9 n3 n1", grid(root));
        // Index 1 is the first note after the first header; its path is the file URL on the server
        // under /files/notes/1001/.
        assertEquals(server.baseUrl() + "/files/notes/1001/n10.jpg", root.childAdapter.getItems().get(1).getPath());
        // The empty answer to the next-page request leaves the page counter at 1.
        assertEquals(1, root.getPage());
        // Local notes: both album layouts, only the user's period and the school's subjects, images only.
        root.localBtn.performClick();
        // A file directly under a subject folder is grouped under the 无课程 header.
        assertEquals("#无课程 a", grid(root));
        clickTab(root, "数学");
        // A file in the period/subject/course layout is grouped under its course folder's name,
        // here 函数.
        assertEquals("#函数 b", grid(root));
        // The END toast from open() is still the latest toast; clearing it makes toEnd wait for a
        // new one instead of returning at once.
        ShadowToast.reset();
        root.netBtn.performClick();
        toEnd(root);
        // Back on the network view with 数学 still selected, only 数学's courses are listed.
        assertEquals("#一元二次方程 n10 n4 n2 #函数初步 n12 n8 n6", grid(root));
    }

    @Test
    public void orderPopupSortsNetworkAndLocalNotesByTimeOrCourse() throws Exception {
        photo("语文/a.jpg", "2024-09-01T10:00");
        photo("3/语文/古诗/b.jpg", "2024-09-02T09:00");
        photo("3/语文/现代文/c.jpg", "2024-09-01T12:00");
        // These set the modification times of the course folders themselves: 古诗 on 09-02 and 现代文
        // on 09-03.
        course("3/语文/古诗", "2024-09-02T09:00");
        course("3/语文/现代文", "2024-09-03T08:00");
        RootActivity root = open();
        clickTab(root, "语文");
        until(() -> grid(root).startsWith("#古诗词鉴赏"));
        order(root, R.id.orderByTimeTxt);
        assertEquals("按时间", root.orderCourseBtn.getText().toString());
        // Sorted by time, the network headers become dates, newest first.
        until(() -> grid(root).startsWith("#2024-10-21"));
        assertEquals("#2024-10-21 n13 #2024-10-14 n11 #2024-10-08 n9 #2024-09-23 n7 #2024-09-16 n5"
                + " #2024-09-09 n3 #2024-09-02 n1", grid(root));
        root.localBtn.performClick();
        // Sorted by time, local notes are grouped by day, newest first, and also newest first
        // within a day: c at 12:00 comes before a at 10:00 on 09-01.
        assertEquals("#2024-09-02 b #2024-09-01 c a", grid(root));
        order(root, R.id.orderByCourseTxt);
        assertEquals("按课程", root.orderCourseBtn.getText().toString());
        // Sorted by course, folders go newest first by their own time, 现代文 (09-03) before 古诗
        // (09-02), and the flat file's 无课程 group comes last.
        assertEquals("#现代文 c #古诗 b #无课程 a", grid(root));
        root.netBtn.performClick();
        until(() -> grid(root).startsWith("#古诗词鉴赏"));
        // Returning to the network view keeps the by-course order that was picked on the local
        // view.
        assertEquals("#古诗词鉴赏 n13 n9 n3 n1 #现代文阅读 n11 n7 n5", grid(root));
    }

    @Test
    public void orderChangedWhileTheAlbumIsScannedShowsEachLocalNoteOnce() throws Exception {
        // Two thousand files, each a minute apart, make the album scan last long enough for order
        // changes to overlap it.
        int count = 2000;
        for (int i = 0; i < count; i++) {
            photo("语文/p" + i + ".jpg", LocalDateTime.parse("2024-09-01T10:00").plusMinutes(i).toString());
        }
        // The subjects' answer waits until the user starts picking "by time"; the user goes on picking it
        // while the album is scanned.
        CountDownLatch answer = new CountDownLatch(1);
        // Inserted at index 0, this runs before any other interceptor and holds every request
        // until the latch opens, or for at most 10 seconds.
        OkHttpUtils.getClient().interceptors().add(0, chain -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        });
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        answer.countDown();
        // The lambda returns true only once subject tabs exist; until then every poll picks "by
        // time" again.
        TestEnv.waitFor(() -> {
            if (root.getFolderAdapter().getItemCount() > 0) {
                return true;
            }
            order(root, R.id.orderByTimeTxt);
            return false;
        });
        root.localBtn.performClick();
        // Every album file must appear exactly once; a note added twice by overlapping scans, or
        // one lost, changes the count.
        assertEquals(count, root.childAdapter.getItems().stream().filter(i -> !i.isHeader()).count());
    }

    @Test
    public void uploadsLocalNotesFiveAtATimeDeletesThemAndPagesThemIn() throws Exception {
        // Four flat 语文 files and three 数学 files in the user's period make seven notes to upload.
        for (int i = 0; i < 4; i++) {
            photo("语文/x" + i + ".jpg", "2024-09-0" + (i + 1) + "T10:00");
        }
        for (int i = 0; i < 3; i++) {
            photo("3/数学/函数/y" + i + ".jpg", "2024-09-0" + (i + 1) + "T10:00");
        }
        RootActivity root = open();
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        OkHttpUtils.getClient().interceptors().add(0, chain -> {
            Request request = chain.request();
            if (request.urlString().endsWith("note/upload")) {
                Buffer body = new Buffer();
                request.body().writeTo(body);
                // Each file part of the multipart body carries one "filename=", so splitting gives
                // one piece more than there are files: five files give six pieces.
                int files = body.readUtf8().split("filename=").length - 1;
                // Progress is recorded at the moment each batch leaves, before that batch's answer
                // is counted.
                sent.add(files + " files at " + root.progressTxt.getText() + "/" + root.totalTxt.getText()
                        + " " + root.progressBar.getProgress());
            }
            return chain.proceed(request);
        });
        root.uploadBtn.performClick();
        until(() -> root.findViewById(R.id.uploadControlView).getVisibility() == View.GONE);
        // Seven notes go as a batch of five and then two; before the second batch the screen shows
        // 5/7, and the bar shows 71, as 5 × 100 / 7 = 71.4 truncates to 71.
        assertEquals("[5 files at 0/7 0, 2 files at 5/7 71]", sent.toString());
        assertEquals("7/7 100", root.progressTxt.getText() + "/" + root.totalTxt.getText() + " " + root.progressBar.getProgress());
        assertEquals("笔记已全部上传完成", ShadowToast.getTextOfLatestToast());
        // Uploaded files are deleted from the album, so no image is left.
        assertEquals("[]", images().toString());
        // The page reloads; 语文 now holds 11 notes: page 2 continues the last course without a new header.
        toEnd(root);
        // Cleared so that the next toEnd waits for the END toast of 语文's own pages.
        ShadowToast.reset();
        clickTab(root, "语文");
        toEnd(root);
        assertEquals(2, root.getPage());
        // The four uploaded notes come back under 无课程 with names ending in _x and a digit, while
        // page 2's 现代文阅读 notes follow the last header of page 1 without a repeated header.
        assertTrue(grid(root), grid(root).matches("#古诗词鉴赏 n13 n9 n3 n1 #无课程( \\S+_x\\d){4} #现代文阅读 n11 n7 n5"));
        assertEquals(2, root.getSubjectList().size());
        assertEquals(0, root.getSubjectList().get(0).getItems().size());
    }

    @Test
    @Config(qualifiers = "h480dp") // a shorter screen: a page of notes is taller than the grid
    public void aNextPageIsAskedOnceAndDroppedWhenAnotherSubjectIsChosen() throws Exception {
        for (int i = 0; i < 4; i++) {
            photo("语文/x" + i + ".jpg", "2024-09-0" + (i + 1) + "T10:00");
        }
        RootActivity root = open();
        root.uploadBtn.performClick();
        // Both the upload panel and the loading view must be gone, so that the reload after the
        // upload is finished before the gate is installed.
        until(() -> root.findViewById(R.id.uploadControlView).getVisibility() == View.GONE
                && root.loadingView.getVisibility() == View.GONE);
        // 语文 now holds 11 notes, so its page 2 is n5; page 2 answers only once the gate opens.
        CountDownLatch[] gate = {new CountDownLatch(1)};
        AtomicInteger asked = new AtomicInteger();
        OkHttpUtils.getClient().interceptors().add(0, chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            try {
                // Only form bodies that ask for page 2 are counted and held; other requests pass
                // straight through.
                if (body.readUtf8().contains("pageNum=2")) {
                    asked.incrementAndGet();
                    gate[0].await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        });
        RecyclerView grid = root.childRecyclerView;
        clickTab(root, "语文");
        // canScrollVertically(1) means the grid has content below the visible area, so scrolling
        // can reach its end and ask for the next page.
        until(() -> grid(root).startsWith("#古诗词鉴赏") && grid.canScrollVertically(1));
        // Scrolling on at the bottom while page 2 is on its way asks and adds it once.
        for (int i = 0; i < 3; i++) {
            // Each round reaches the bottom and steps back 50 pixels, so the end is reached three
            // times while page 2 is still held.
            grid.scrollBy(0, 100000);
            grid.scrollBy(0, -50);
        }
        gate[0].countDown();
        until(() -> root.getPage() == 2);
        TestEnv.settle();
        // Three trips to the bottom produced a single page-2 request.
        assertEquals(1, asked.get());
        assertTrue(grid(root), grid(root).endsWith("#现代文阅读 n11 n7 n5"));
        // 数学 is chosen while 语文's page 2 is on its way: that page stays out of 数学's grid.
        gate[0] = new CountDownLatch(1);
        clickTab(root, "语文");
        // Choosing 语文 again starts it over from page 1.
        until(() -> root.getPage() == 1 && grid.canScrollVertically(1));
        // Reaching the bottom asks for 语文's page 2, which stays held by the gate.
        grid.scrollBy(0, 100000);
        clickTab(root, "数学");
        until(() -> grid(root).startsWith("#一元二次方程"));
        // Page 2 is released only after 数学 is shown; the late answer must not be added to 数学's
        // grid nor move its page counter.
        gate[0].countDown();
        TestEnv.settle();
        assertEquals("#一元二次方程 n10 n4 n2 #函数初步 n12 n8 n6", grid(root));
        assertEquals(1, root.getPage());
    }

    @Test
    public void refusedOrCancelledUploadKeepsTheLocalNotes() throws Exception {
        photo("语文/a.jpg", "2024-09-01T10:00");
        RootActivity root = open();
        // The server does not know the session's user any more: it refuses the batch.
        User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
        // Clearing first leaves the altered user, with a jid the server does not know, as the only
        // stored one.
        DbManager.INSTANCE.getUserRepository().clearUsers();
        user.setJid(9999L);
        DbManager.INSTANCE.getUserRepository().saveUser(user);
        root.uploadBtn.performClick();
        until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, root.findViewById(R.id.uploadControlView).getVisibility());
        assertEquals(View.GONE, root.loadingView.getVisibility());
        // The refused batch left the local file in place.
        assertEquals("[a.jpg]", images().toString());
        // Cancel while the batch is on its way: nothing is reported and nothing deleted.
        CountDownLatch release = new CountDownLatch(1);
        // Counted down in finally, so it opens whether the held request succeeds or fails.
        CountDownLatch done = new CountDownLatch(1);
        OkHttpUtils.getClient().interceptors().add(0, chain -> {
            try {
                release.await();
                return chain.proceed(chain.request());
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                done.countDown();
            }
        });
        ShadowToast.reset();
        root.uploadBtn.performClick();
        // The upload panel shows as soon as the button is clicked, before the held request
        // finishes.
        assertEquals(View.VISIBLE, root.findViewById(R.id.uploadControlView).getVisibility());
        root.cancelBtn.performClick();
        assertEquals(View.GONE, root.findViewById(R.id.uploadControlView).getVisibility());
        release.countDown();
        // This waits for the held request to end, gives its callback time to post, then runs the
        // looper, so a late toast or deletion would already have happened.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("[a.jpg]", images().toString());
    }

    @Test
    public void serverErrorsAndUnknownUsersAreReported() throws Exception {
        RootActivity root = open();
        server.stop();
        // Evicting pooled connections makes the next request open a new socket and fail with
        // ConnectException, instead of reusing a kept-alive one.
        ConnectionPool.getDefault().evictAll();
        clickTab(root, "数学");
        until(() -> root.loadingView.getVisibility() == View.GONE);
        assertEquals("网络连接失败：class java.net.ConnectException", ShadowToast.getTextOfLatestToast());
        assertEquals("", grid(root));
        // With no items the grid is empty and the empty view is shown.
        assertEquals(View.VISIBLE, root.emptyView.getVisibility());
        // Nothing answers at all when the page opens.
        ShadowToast.reset();
        // This screen is opened while the server is down, so the subject list never loads and no
        // tabs are shown.
        RootActivity offline = Robolectric.buildActivity(RootActivity.class).setup().get();
        until(() -> offline.loadingView.getVisibility() == View.GONE);
        assertEquals("网络连接失败：class java.net.ConnectException", ShadowToast.getTextOfLatestToast());
        assertEquals("", tabs(offline));
        // The server answers with an error code for a user it does not know.
        TestEnv.backend();
        User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
        DbManager.INSTANCE.getUserRepository().clearUsers();
        user.setJid(9999L);
        DbManager.INSTANCE.getUserRepository().saveUser(user);
        RootActivity unknown = Robolectric.buildActivity(RootActivity.class).setup().get();
        until(() -> unknown.loadingView.getVisibility() == View.GONE);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", tabs(unknown));
    }

    @Test
    public void noteOpensImgActivityWhichDeletesItOnTheServerAndTheListReopens() throws Exception {
        RootActivity root = open();
        // Position 1 is the first note after the first header; waiting for its view holder makes
        // sure the grid is laid out.
        until(() -> root.childRecyclerView.findViewHolderForAdapterPosition(1) != null);
        root.childRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(ImgActivity.class.getName(), started.intent.getComponent().getClassName());
        // The viewer is started for a result with request code 1009 and the note's server URL as
        // "path".
        assertEquals(1009, started.requestCode);
        String path = server.baseUrl() + "/files/notes/1001/n10.jpg";
        assertEquals(path, started.intent.getStringExtra("path"));
        ImgActivity img = Robolectric.buildActivity(ImgActivity.class, started.intent).setup().get();
        // The viewer has loaded n10_1.jpg from the server before the delete is tried.
        until(() -> server.requestedFiles().contains("notes/1001/n10_1.jpg"));
        img.delBtn.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该笔记?", shadowOf(dialog).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        until(img::isFinishing);
        assertEquals(101, shadowOf(img).getResultCode());
        assertEquals(path, shadowOf(img).getResultIntent().getStringExtra("path"));
        // Handing the viewer's result back makes the notes screen finish and start itself again.
        shadowOf(root).receiveResult(started.intent, 101, shadowOf(img).getResultIntent());
        assertTrue(root.isFinishing());
        Intent reopened = shadowOf(root).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), reopened.getComponent().getClassName());
        RootActivity again = Robolectric.buildActivity(RootActivity.class, reopened).setup().get();
        until(() -> again.loadingView.getVisibility() == View.GONE);
        // The reopened list no longer holds n10.
        assertEquals("#一元二次方程 n4 n2 #函数初步 n12 n8 n6 #古诗词鉴赏 n13 n9 n3 n1 #现代文阅读 n11", grid(again));
    }

    @Test
    public void imgActivityAsksFirstDeletesLocalFilesAndReportsRefusals() throws Exception {
        File file = photo("语文/a.jpg", "2024-09-01T10:00");
        ImgActivity local = img(file.getAbsolutePath(), true);
        local.delBtn.performClick();
        // Declining keeps both the file and the viewer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(local.isFinishing());
        // As with the other screens' click guard, a second passes before the next click so that it
        // is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        local.delBtn.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(local.isFinishing());
        assertEquals(101, shadowOf(local).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(local).getResultIntent().getStringExtra("path"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to rescan the deleted file's path.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        // The server refuses a note it does not have: the page stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This server URL names a note the server does not have, so the delete is refused.
        ImgActivity gone = img(server.baseUrl() + "/files/notes/1001/none.jpg", true);
        gone.delBtn.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> gone.loadingView.getVisibility() == View.GONE);
        assertEquals("笔记不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(gone.isFinishing());
        // With canDelete false the delete button is hidden.
        assertEquals(View.GONE, img(file.getAbsolutePath(), false).delBtn.getVisibility());
    }

    private static void answer(int button) {
        // Clicks a button on the latest alert dialog, then runs the looper so the effects of the
        // click are done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImgActivity img(String path, boolean canDelete) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgActivity.class)
                .putExtra("path", path).putExtra("canDelete", canDelete);
        return Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
    }

    /** Starts the notes page and scrolls its first grid to the end, so that no request is left in flight. */
    private RootActivity open() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Waits for the first load, then scrolls to the end.
        until(() -> root.loadingView.getVisibility() == View.GONE);
        toEnd(root);
        return root;
    }

    /** Scrolls the grid to its end, as the user does, until the server has no further page. */
    private static void toEnd(RootActivity root) throws Exception {
        until(() -> {
            // Scrolls far past the end on every poll; the grid stops at its end, and each visit
            // there can ask for the next page.
            root.childRecyclerView.scrollBy(0, 100000);
            return END.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private void order(RootActivity root, int option) {
        // Opens the order popup and clicks the chosen option inside the latest popup window.
        root.orderCourseBtn.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(option).performClick();
    }

    private static void clickTab(RootActivity root, String name) throws Exception {
        RecyclerView tabs = root.folderRecyclerView;
        // Tab labels can only be matched once every tab is laid out as a child view, so this waits
        // for the child count to equal the adapter's.
        until(() -> tabs.getChildCount() == root.getFolderAdapter().getItemCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Every tab whose label equals the name is clicked.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(name)) {
                tabs.getChildAt(i).performClick();
            }
        }
    }

    private static String tabs(RootActivity root) {
        // Empty when there is no subject list or the tab row is not visible; otherwise the names
        // joined by commas, e.g. "语文,数学,英语".
        return root.getSubjectList() == null || root.folderRecyclerView.getVisibility() != View.VISIBLE ? ""
                : root.getSubjectList().stream().map(s -> s.getName()).collect(Collectors.joining(","));
    }

    /** The grid: headers as #name, notes by their file name without .jpg. */
    private static String grid(RootActivity root) {
        List<ListItem> items = root.childAdapter.getItems();
        // The pattern removes everything up to the last slash and a trailing .jpg:
        // ".../notes/1001/n10.jpg" gives "n10"; a null item list gives "".
        return items == null ? "" : items.stream().map(i -> i.isHeader() ? "#" + i.getName()
                : i.getName().replaceAll(".*/|\\.jpg$", ""))
                .collect(Collectors.joining(" "));
    }

    private List<String> images() throws Exception {
        // Walks the whole album, nested folders included, and returns the sorted file names of the
        // .jpg files, e.g. "[a.jpg]".
        try (var files = Files.walk(album.toPath())) {
            return files.filter(p -> p.toString().endsWith(".jpg")).map(p -> p.getFileName().toString()).sorted()
                    .collect(Collectors.toList());
        }
    }

    private File photo(String path, String time) throws Exception {
        File file = new File(album, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        // The time is set after writing, because writing changes the file's modification time.
        file.setLastModified(millis(time));
        return file;
    }

    private void course(String path, String time) {
        // The folder must already exist from photo(); otherwise setLastModified returns false and
        // nothing changes.
        new File(album, path).setLastModified(millis(time));
    }

    private static long millis(String time) {
        // Reads the text as a local time in the system zone and returns its epoch milliseconds,
        // the unit setLastModified expects.
        return LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Runs the main looper, frames included (the grids lay out on frames), until the condition holds. */
    private static void until(BooleanSupplier condition) throws Exception {
        TestEnv.waitFor(() -> {
            // Each poll advances the clock 20 ms, so delayed tasks and frame callbacks run between
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
