/*
 * Robolectric tests for the list of downloaded videos. Tests that need videos first write small
 * files under the public Downloads folder and register a frame for each with
 * ShadowMediaMetadataRetriever, so thumbnails can be made. The MediaStoreProvider stub then
 * answers the activity's query from those files. Each test drives the list through its adapter,
 * options menu and back key, checking constant_video_list.arrayList_videosList alongside the
 * views.
 */
package com.dallavex.downloader.videodownloader.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.constants.constant_video_list;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class videoListActivityTest {
    /**
     * Set by withVideos; elsewhere lies outside the VimeoDownloader folder and must never be
     * listed or deleted.
     */
    File older, newer, elsewhere;

    @Before
    public void registerMediaStore() throws Exception {
        // The provider is rooted at the parent of Downloads, so a file outside VimeoDownloader
        // still reaches its query; leaving such a file out is up to the activity's selection.
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        ContentProviderController.of(new MediaStoreProvider(storage)).create("media");
    }

    File video(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), path);
        file.getParentFile().mkdirs();
        // Four bytes are enough because nothing decodes the file; its frame comes from the shadow
        // below.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        // The provider sorts by this modification time, so the timestamps passed in set the list
        // order.
        file.setLastModified(modified);
        // The device's decoder: the frame that MediaMetadataRetriever.getFrameAtTime() gives for this file.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getAbsolutePath()), 1,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        return file;
    }

    videoListActivity withVideos() throws Exception {
        // older is dated before newer and elsewhere after both, so if elsewhere leaked into the
        // list it would take row 0.
        older = video("VimeoDownloader/older.mp4", 1_600_000_000_000L);
        newer = video("VimeoDownloader/newer.mp4", 1_700_000_000_000L);
        elsewhere = video("other.mp4", 1_800_000_000_000L);
        // The files exist before setup, so the query made while the activity is created already
        // sees them.
        return Robolectric.buildActivity(videoListActivity.class).setup().get();
    }

    View row(videoListActivity list, int position) {
        // Passing no convertView makes the adapter inflate a fresh row that reflects the current
        // data.
        return list.listView.getAdapter().getView(position, null, list.listView);
    }

    @Test
    public void listsDownloadedVideosNewestFirst() throws Exception {
        videoListActivity list = withVideos();
        assertEquals(View.VISIBLE, list.listLyout.getVisibility());
        assertEquals(View.GONE, list.novidLyout.getVisibility());
        // Two rows, not three: other.mp4 sits outside VimeoDownloader.
        assertEquals(2, list.listView.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("newer.mp4", ((TextView) first.findViewById(R.id.item_video_name)).getText().toString());
        // The shared list must follow the same newest-first order as the rows, which the click and
        // delete tests rely on.
        assertEquals(newer.getAbsolutePath(), constant_video_list.arrayList_videosList.get(0).data);
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.item_thumbnail)).getDrawable()).getBitmap());
        assertFalse(((CheckBox) first.findViewById(R.id.item_checkbox)).isChecked());
        assertEquals("older.mp4", ((TextView) row(list, 1).findViewById(R.id.item_video_name)).getText().toString());
        assertTrue(((AdView) list.findViewById(R.id.adview)).isLoading());
    }

    @Test
    public void withoutVideosShowsNoVideosPanel() {
        videoListActivity list = Robolectric.buildActivity(videoListActivity.class).setup().get();
        assertEquals(View.GONE, list.listLyout.getVisibility());
        assertEquals(View.VISIBLE, list.novidLyout.getVisibility());
    }

    @Test
    public void markAllUnmarkAllAndOneCheckboxSurviveRecycling() throws Exception {
        videoListActivity list = withVideos();
        // clickMenuItem calls the menu handler directly, as a tap on that item would.
        shadowOf(list).clickMenuItem(R.id.menu_markall);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.item_checkbox)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.item_checkbox)).isChecked());
        shadowOf(list).clickMenuItem(R.id.menu_unmarkall);
        assertEquals(0, constant_video_list.arrayList_videosList.get(0).getCheck());
        assertEquals(0, constant_video_list.arrayList_videosList.get(1).getCheck());

        // The click must write 1 into the entry the view currently shows, position 0.
        View recycled = row(list, 0);
        ((CheckBox) recycled.findViewById(R.id.item_checkbox)).performClick();
        assertEquals(1, constant_video_list.arrayList_videosList.get(0).getCheck());
        // Row 0's view now shows row 1: row 1 stays unchecked, row 0 keeps its check.
        recycled = list.listView.getAdapter().getView(1, recycled, list.listView);
        // If the rebound view kept row 0's check state or listener, this box would show checked,
        // and the next click would change row 0 instead of row 1.
        assertFalse(((CheckBox) recycled.findViewById(R.id.item_checkbox)).isChecked());
        assertEquals(1, constant_video_list.arrayList_videosList.get(0).getCheck());
        ((CheckBox) recycled.findViewById(R.id.item_checkbox)).performClick();
        assertEquals(1, constant_video_list.arrayList_videosList.get(1).getCheck());
    }

    @Test
    public void deleteRemovesCheckedFilesOnly() throws Exception {
        videoListActivity list = withVideos();
        // With nothing marked, delete must leave both files and both entries in place.
        shadowOf(list).clickMenuItem(R.id.menu_delete);
        assertTrue(newer.exists() && older.exists());
        assertEquals(2, constant_video_list.arrayList_videosList.size());

        ((CheckBox) row(list, 0).findViewById(R.id.item_checkbox)).performClick();
        // Only row 0, the newest file, is marked at this point.
        shadowOf(list).clickMenuItem(R.id.menu_delete);
        assertFalse(newer.exists());
        assertTrue(older.exists() && elsewhere.exists());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be a media scan of the deleted file's URI, so MediaStore can
        // drop its entry.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(newer), scan.getData());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        // The adapter and the shared list both shrink to the one remaining file.
        assertEquals(1, list.listView.getAdapter().getCount());
        assertEquals(older.getAbsolutePath(), constant_video_list.arrayList_videosList.get(0).data);

        shadowOf(list).clickMenuItem(R.id.menu_markall);
        // Deleting the last file empties the list, so the no-videos panel must come back.
        shadowOf(list).clickMenuItem(R.id.menu_delete);
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, list.novidLyout.getVisibility());
    }

    @Test
    public void tappedRowPlaysThatFile() throws Exception {
        videoListActivity list = withVideos();
        // Position 1 is the older file, since the list runs newest first.
        list.listView.performItemClick(row(list, 1), 1, 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(playVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player is built from the intent the list started; the path it plays comes from
        // playVideoActivity.videoUrl, which the click must have set.
        playVideoActivity player = Robolectric.buildActivity(playVideoActivity.class, play).setup().get();
        // The VideoView shadow records the path given to setVideoPath.
        assertEquals(older.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void backClearsSharedListAndLeaves() throws Exception {
        videoListActivity list = withVideos();
        // The shared list is static, so back must empty it or its entries outlive the screen.
        list.onBackPressed();
        assertTrue(constant_video_list.arrayList_videosList.isEmpty());
        assertTrue(list.isFinishing());
    }
}
