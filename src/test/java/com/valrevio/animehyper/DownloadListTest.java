/*
 * Drives the download list screen against stubbed video responses, queuing three downloads through
 * the shared DownloadManage instance and checking each row's delete, pause, resume and open
 * actions. The row helpers look only at the RecyclerView's attached children, matching on the
 * anime_name text, so they return null for a row that is gone or not laid out. text and icon turn
 * that null into null or 0, which lets every waitFor lambda keep polling instead of throwing. The
 * steps must run in order: each delete first waits for 100%, and the final delete-all expects the
 * earlier rows to be gone already.
 */
package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    @Test
    public void listPausePlayAndDelete() throws Exception {
        TestSupport.host();
        // The downloads other tests left in the shared Fetch go first, so every row fits on screen.
        DownloadManage.getInstance(TestSupport.app()).getFetch().removeAll();
        // The large body is 64 << 20 = 67,108,864 bytes, so dl13a runs long enough for the pause
        // click to land before it ends; the two 100-byte bodies finish almost at once.
        WebStub.put("https://video.example/dl13a.mp4", new byte[64 << 20]);
        WebStub.put("https://video.example/dl13b.mp4", new byte[100]);
        WebStub.put("https://video.example/dl13c.mp4", new byte[100]);
        DownloadList dl = Robolectric.buildActivity(DownloadList.class).setup().get();
        RecyclerView rv = dl.findViewById(R.id.download_recycle);
        // The saved name is anime, episode and quality joined by " - " plus ".mp4", which is what
        // the file helper is given below.
        DownloadManage.getInstance(dl).addDownloadRequest("https://video.example/dl13b.mp4", "Dl13b", "2", "SD");
        // The delete_file button of the confirm dialog removes the stored file as well as the row,
        // as the next assertion checks.
        delete(rv, "Dl13b", R.id.delete_file);
        assertTrue(!file("Dl13b - 2 - SD.mp4").exists());
        DownloadManage.getInstance(dl).addDownloadRequest("https://video.example/dl13a.mp4", "Dl13a", "الحلقة 1", "HD");
        TestSupport.waitFor(() -> row(rv, "Dl13a") != null);
        // The row shows the episode label passed in as just "1", while the file name further down
        // keeps the full label.
        assertEquals("1", text(rv, "Dl13a", R.id.episode));
        row(rv, "Dl13a").findViewById(R.id.play_pause_download).performClick();
        // After a pause the button's drawable is ic_play; icon compares the resource id the
        // drawable was created from, not the drawable itself.
        TestSupport.waitFor(() -> icon(rv, "Dl13a") == R.drawable.ic_play);
        row(rv, "Dl13a").findViewById(R.id.play_pause_download).performClick();
        // A second click resumes, which turns the icon back to ic_pause, and the download then
        // runs to 100%.
        TestSupport.waitFor(() -> icon(rv, "Dl13a") == R.drawable.ic_pause);
        TestSupport.waitFor(() -> "100%".equals(text(rv, "Dl13a", R.id.progress_text)));

        File a = file("Dl13a - الحلقة 1 - HD.mp4");
        assertEquals(64 << 20, a.length());
        // Tapping a finished row starts the player with the local file path and the message
        // "local".
        row(rv, "Dl13a").performClick();
        Intent play = shadowOf(dl).getNextStartedActivity();
        assertEquals(SimpleVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(a.getPath(), play.getStringExtra("url"));
        assertEquals("local", play.getStringExtra("message"));

        // delete_data removes only the list entry, so the file is still on disk afterwards.
        delete(rv, "Dl13a", R.id.delete_data);
        assertTrue(a.exists());

        DownloadManage.getInstance(dl).addDownloadRequest("https://video.example/dl13c.mp4", "Dl13c", "3", "SD");
        TestSupport.waitFor(() -> "100%".equals(text(rv, "Dl13c", R.id.progress_text)));
        // The menu's delete-all button opens the same confirm dialog; its delete_file choice
        // empties the adapter and removes dl13c's file.
        shadowOf(dl).clickMenuItem(R.id.delete_all_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_file).performClick();
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(!file("Dl13c - 3 - SD.mp4").exists());
    }

    /** Waits for the finished row, then deletes it through delete_are_you_sure's button. */
    private static void delete(RecyclerView rv, String name, int button) {
        // Waiting for 100% first means the delete never acts on a download that is still running.
        TestSupport.waitFor(() -> "100%".equals(text(rv, name, R.id.progress_text)));
        row(rv, name).findViewById(R.id.delete_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The row counts as deleted only once row() no longer finds it among the attached
        // children.
        TestSupport.waitFor(() -> row(rv, name) == null);
    }

    private static File file(String name) {
        // Every download lands in the "Anime Hyper" folder of the public Movies directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Anime Hyper/" + name);
    }

    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only attached children are searched, so a row scrolled off screen reads as missing.
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.anime_name)).getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    private static String text(RecyclerView rv, String name, int id) {
        View row = row(rv, name);
        // "100%".equals(null) is false, so a missing row just keeps the caller's wait going.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(RecyclerView rv, String name) {
        View row = row(rv, name);
        // 0 stands for a missing row and never equals a drawable resource id, so icon waits keep
        // polling.
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.play_pause_download)).getDrawable()).getCreatedFromResId();
    }
}
