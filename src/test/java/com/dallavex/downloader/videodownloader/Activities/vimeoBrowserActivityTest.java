/*
 * Robolectric tests for the Vimeo browser screen, with the video host answered by
 * PlayerConfigServer on the local machine. The class rule lays out two videos as folders of title
 * and rendition files before the server starts. Each test opens the browser through the main
 * screen's button, feeds page URLs to the WebView client as the engine would, and idles the main
 * looper until the config request shows the floating download button. Conscrypt is off, so HTTPS
 * goes through the JVM's default provider and its javax.net.ssl trust store.
 */
package com.dallavex.downloader.videodownloader.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.android.volley.NetworkDispatcher;
import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.helpers.AdsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import vimeo.PlayerConfigServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class vimeoBrowserActivityTest {
    @ClassRule
    public static TemporaryFolder videos = new TemporaryFolder();
    static PlayerConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The folder name is the video id, so this folder answers /video/76979871/config.
        File video = videos.newFolder("76979871");
        Files.write(new File(video, "title").toPath(), "Big Buck Bunny".getBytes());
        // Renditions are named width x height; these few bytes are the whole file served at that
        // rendition's URL.
        Files.write(new File(video, "1280x720.mp4").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(video, "640x360.mp4").toPath(), new byte[]{4, 5});
        // A second video with one rendition lets a test tell which config arrived last.
        File second = videos.newFolder("22439234");
        Files.write(new File(second, "title").toPath(), "Sintel".getBytes());
        Files.write(new File(second, "1920x1080.mp4").toPath(), new byte[]{6});
        // The trust store file also serves as the server's key store, so the certificate the
        // server presents is one the client already trusts.
        server = new PlayerConfigServer(videos.getRoot(), System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"));
    }

    @AfterClass
    public static void stopServer() {
        // Releases port 443, which the server binds.
        server.stop();
    }

    /**
     * Kept so a test can destroy the activity it opened and then watch its request threads end.
     */
    static ActivityController<vimeoBrowserActivity> opened;

    /** Opens the browser screen the way the main screen's button does. */
    static vimeoBrowserActivity open(MainScreen main) {
        main.findViewById(R.id.browser_button).performClick();
        // Building from the intent the button started shows that the button targets this class.
        opened = Robolectric.buildActivity(vimeoBrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        vimeoBrowserActivity browser = opened.get();
        // Robolectric's WebView does not add loaded URLs to its back history, so the home page is
        // pushed by hand as the first entry that back navigation returns to.
        shadowOf(browser.webView).pushEntryToHistory(shadowOf(browser.webView).getLastLoadedUrl());
        return browser;
    }

    static vimeoBrowserActivity open() {
        return open(Robolectric.buildActivity(MainScreen.class).setup().get());
    }

    /** Plays the WebView engine: loads the page into its history, then reports one of its resources. */
    static void visit(vimeoBrowserActivity browser, String page) {
        browser.webView.loadUrl(page);
        // Pushed after loadUrl so the page is on top of the history, where getUrl and back find
        // it.
        shadowOf(browser.webView).pushEntryToHistory(page);
        // The config request is expected to start from this resource callback, not from loadUrl.
        shadowOf(browser.webView).getWebViewClient().onLoadResource(browser.webView, page + "/thumb.jpg");
    }

    /** Idles the main looper for up to ms, or until the download button shows. */
    static void waitForButton(vimeoBrowserActivity browser, int ms) throws InterruptedException {
        // ms / 50 rounds of 50 ms, so 10000 gives up to 200 rounds. The loop only waits; checking
        // the button afterwards is left to the caller.
        for (int i = 0; i < ms / 50 && browser.floating_downloadButton.getVisibility() != View.VISIBLE; i++) {
            // Idling runs Volley's responses, which are delivered on the main thread; the sleep
            // gives the network thread time to fetch.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static vimeoBrowserActivity videoPage() throws InterruptedException {
        vimeoBrowserActivity browser = open();
        visit(browser, "https://vimeo.com/76979871");
        waitForButton(browser, 10000);
        return browser;
    }

    @Test
    public void opensVimeoWithTitledToolbar() {
        vimeoBrowserActivity browser = open();
        assertEquals("https://vimeo.com/", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("vimeo", browser.toolbar.getTitle());
        // The toolbar's first child is its title text, which must be drawn opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) browser.toolbar.getChildAt(0)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, browser.floating_downloadButton.getVisibility());
    }

    @Test
    public void searchLoadsEncodedQueryAndCollapses() {
        vimeoBrowserActivity browser = open();
        // Lets posted work run so the options menu is in place before the search item is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = browser.toolbar.getMenu().findItem(R.id.action_search);
        browser.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(search.isActionViewExpanded());
        SearchView searchView = (SearchView) search.getActionView();
        // Submitting must percent-encode the query, with %20 for spaces and %26 for the ampersand,
        // so the & cannot split it into a second parameter.
        searchView.setQuery("big cats & dogs", true);
        assertEquals("https://vimeo.com/search?q=big%20cats%20%26%20dogs", shadowOf(browser.webView).getLastLoadedUrl());
        // After a search the view must collapse and its text be cleared.
        assertFalse(search.isActionViewExpanded());
        assertEquals("", searchView.getQuery().toString());
    }

    @Test
    public void videoPageFetchesConfigAndShowsDownloadButton() throws Exception {
        vimeoBrowserActivity browser = videoPage();
        assertEquals(View.VISIBLE, browser.floating_downloadButton.getVisibility());
        assertEquals("Big Buck Bunny", browser.videoTitle);
        // Folder 76979871 holds two renditions. The server lists them in file-name order, so
        // 1280x720.mp4 comes before 640x360.mp4, since 1 sorts before 6.
        assertEquals(2, browser.arrayList_res.size());
        assertEquals("https://player.vimeo.com/files/76979871/1280x720.mp4", browser.arrayList_res.get(0).video_url);
        assertEquals("720", browser.arrayList_res.get(0).video_height);
        assertEquals("1280", browser.arrayList_res.get(0).video_width);
        // The quality is the height with p appended, 720 giving 720p.
        assertEquals("720p", browser.arrayList_res.get(0).video_quality);

        // The same page reported again sends no second request, which would hide the button.
        shadowOf(browser.webView).getWebViewClient().onLoadResource(browser.webView, "https://vimeo.com/other.js");
        assertEquals(View.VISIBLE, browser.floating_downloadButton.getVisibility());

        // Back within the WebView hides the button; opening the same video again shows it again.
        browser.onBackPressed();
        // Back with history left navigates the WebView instead of finishing, and the button must
        // hide because the page shown is no longer the video.
        assertEquals(View.INVISIBLE, browser.floating_downloadButton.getVisibility());
        // The hand-pushed home entry is where back lands.
        assertEquals("https://vimeo.com/", browser.webView.getUrl());
        assertFalse(browser.isFinishing());
        visit(browser, "https://vimeo.com/76979871");
        waitForButton(browser, 10000);
        assertEquals(View.VISIBLE, browser.floating_downloadButton.getVisibility());
        // Still 2, not 4: a second config for the same video must replace the earlier entries
        // rather than add to them.
        assertEquals(2, browser.arrayList_res.size());
        browser.onBackPressed();
        // The second back finds no history left and finishes the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    static long dispatchers() {
        // Counts live Volley NetworkDispatcher threads in the whole JVM, to tell whether the
        // activity's request queue was stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void secondVideoPageReplacesFirstAndClosingStopsRequests() throws Exception {
        // Taken first because queues from earlier tests may still have live threads.
        long before = dispatchers();
        vimeoBrowserActivity browser = open();
        // The second page opens before the first page's config has arrived.
        visit(browser, "https://vimeo.com/76979871");
        visit(browser, "https://vimeo.com/22439234");
        waitForButton(browser, 10000);
        // Another 30 rounds of 50 ms, about 1.5 s, give a late answer for the first page time to
        // arrive and overwrite the second.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Sintel", browser.videoTitle);
        // Sintel has one rendition; 2 would mean Big Buck Bunny's files were kept.
        assertEquals(1, browser.arrayList_res.size());
        assertEquals("https://player.vimeo.com/files/22439234/1920x1080.mp4", browser.arrayList_res.get(0).video_url);

        // Destroying the activity must stop its request queue; the loop allows up to 40 rounds of
        // 50 ms, 2 s, for the dispatcher threads to exit.
        opened.destroy();
        for (int i = 0; i < 40 && dispatchers() > before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before, dispatchers());
    }

    @Test
    public void pagesWithoutFilesLeaveButtonHidden() throws Exception {
        vimeoBrowserActivity browser = open();
        // A channel path has no numeric id, so no id is taken and no request is made.
        visit(browser, "https://vimeo.com/channels/staffpicks");
        assertNull(browser.videoID);

        // 404404 has no folder on the server, so the server answers 404.
        visit(browser, "https://vimeo.com/404404");
        assertEquals("404404", browser.videoID);
        // Only 3 s here: the button should stay hidden, so the full wait would always run out.
        waitForButton(browser, 3000);
        assertEquals(View.INVISIBLE, browser.floating_downloadButton.getVisibility());

        // A config with a title but no request.files must neither show the button nor throw.
        browser.makeJson("{\"video\":{\"title\":\"no files\"}}");
        assertEquals(View.INVISIBLE, browser.floating_downloadButton.getVisibility());
    }

    @Test
    public void downloadButtonListsFilesAndCancelCloses() throws Exception {
        vimeoBrowserActivity browser = videoPage();
        browser.floating_downloadButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Big Buck Bunny", ((TextView) dialog.findViewById(R.id.title_video)).getText().toString());
        ListView list = dialog.findViewById(R.id.list_dilog_res);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Rows are numbered from 1 with a colon, and the description joins width and height with
        // an asterisk.
        assertEquals("1:", ((TextView) row.findViewById(R.id.item_number)).getText().toString());
        assertEquals("720p", ((TextView) row.findViewById(R.id.quality)).getText().toString());
        assertEquals("Download in 1280*720", ((TextView) row.findViewById(R.id.item_disc)).getText().toString());
        dialog.findViewById(R.id.dilog_res_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappedRowDownloadsThatFile() throws Exception {
        vimeoBrowserActivity browser = videoPage();
        browser.floating_downloadButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_dilog_res);
        // Row 1 is 640x360, the second rendition in file-name order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Lets the snackbar be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = browser.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Download Started", snackbar.getText().toString());
        DownloadManager manager = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The shadow keeps requests by id, which is read here from the queued row's id column.
        DownloadManager.Request request = downloads.getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals("https://player.vimeo.com/files/76979871/640x360.mp4", shadowOf(request).getUri().toString());
        // The file is named after the video title and saved under Downloads/VimeoDownloader, the
        // folder the list screen shows.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VimeoDownloader/Big Buck Bunny.mp4"),
                new File(shadowOf(request).getDestination().getPath()));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuOpensVideoListWithAdAndHomeFinishes() throws Exception {
        // Goes through the real start so that AdsManager already holds its interstitial and
        // counter.
        vimeoBrowserActivity browser = open(AppStartTest.startApp());
        int adCount = AdsManager.ad_count;
        browser.toolbar.getMenu().performIdentifierAction(R.id.video_list_button, 0);
        assertEquals(videoListActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // The counter must rise by one per opening, except that from 1 it goes back to 0.
        assertEquals(adCount == 1 ? 0 : adCount + 1, AdsManager.ad_count);
        assertFalse(browser.isFinishing());
        // The home item must finish the browser.
        browser.toolbar.getMenu().performIdentifierAction(R.id.home_button, 0);
        assertTrue(browser.isFinishing());
    }
}
