package com.valrevio.animehyper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloadFromQualityList() throws Exception {
        TestSupport.host();
        byte[] video = "twelve-video-bytes".getBytes();
        WebStub.put("https://video.example/dl12.mp4", video);
        // Only dl12.mp4 has a stub, and the share intent and saved file below both use that hd_src
        // URL.
        WebStub.put("https://web.facebook.com/v12/", "{a:1,hd_src:\"https://video.example/dl12.mp4\",sd_src:\"https://video.example/s12.mp4\",hd_tag:\"x\"}");
        String ep = "{\"episode\":\"7\",\"epUrl\":\"https://web.facebook.com/v12/\",\"flr\":false,\"copyright\":";
        WebStub.putPost("https://web.facebook.com/Dl12/1/", "{\"Anime\":[],\"Episodes\":[" + ep + "\"none\"}," + ep + "\"rotate\"}]}");
        Intent intent = new Intent(TestSupport.app(), EpisodeList.class).putExtra("anime_name", "Dl12")
                .putStringArrayListExtra("anime_epList", new ArrayList<>(List.of("https://web.facebook.com/Dl12/1/")));
        EpisodeList el = Robolectric.buildActivity(EpisodeList.class, intent).setup().get();
        TestSupport.waitFor(() -> el.episodes != null && el.episodes.size() == 2);

        View download = downloadButton(el, 0);
        // Without the permission the first click only requests WRITE_EXTERNAL_STORAGE, and the
        // quality dialog stays the latest dialog.
        download.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(el).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(dialogView(R.id.quality_list));

        shadowOf(el.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the same button opens the dialog holding the simple and
        // share choices.
        download.performClick();
        TestSupport.waitFor(() -> dialogView(R.id.downloadit_simple) != null);
        View simple = dialogView(R.id.downloadit_simple);
        dialogView(R.id.downloadit_share).performClick();
        // Share starts a chooser, and the real intent sits inside it under EXTRA_INTENT, carrying
        // the video URL with type video/mp4.
        Intent with = shadowOf(el).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", with.getType());
        assertEquals("https://video.example/dl12.mp4", with.getDataString());
        simple.performClick();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Anime Hyper/Dl12 - 7 - HD(720p).mp4");
        NotificationManager nm = TestSupport.app().getSystemService(NotificationManager.class);
        // The file and the notification arrive separately, so the wait needs both before the bytes
        // and title are read.
        TestSupport.waitFor(() -> file.length() == video.length && !shadowOf(nm).getAllNotifications().isEmpty());
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Dl12 - الحلقة 7", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Another download updates the shared builder before this one finishes: the title stays its own.
        DownloadManage.updateNotifications(record(-2, "8", Status.DOWNLOADING));
        // Notifications are looked up by download id, so id -1 must keep its own episode 7 title
        // even though the id -2 record for episode 8 came just before.
        DownloadManage.updateNotifications(record(-1, "7", Status.COMPLETED));
        assertEquals("Dl12 - الحلقة 7", shadowOf(nm).getNotification(-1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The file now exists, so the same choice only shows the already-downloaded toast.
        simple.performClick();
        TestSupport.waitFor(() -> "تم تحميل هذه الحلقة سابقا".equals(ShadowToast.getTextOfLatestToast()));
        // A known episode then a new one, asked for before either answer: the new one starts.
        ShadowToast.reset();
        WebStub.put("https://video.example/dl13.mp4", video);
        DownloadManage.getInstance(el).addDownloadRequest("https://video.example/dl12.mp4", "Dl12", "7", "HD(720p)");
        DownloadManage.getInstance(el).addDownloadRequest("https://video.example/dl13.mp4", "Dl13", "1", "HD");
        // One toast for the known episode and one for the new start; showedToast then finds the
        // start text among them.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("جار التحميل ..."));

        // A download that fails takes its notification away.
        DownloadManage.getInstance(el).addDownloadRequest("https://video.example/gone12.mp4", "Gone12", "1", "HD");
        // A one-element array lets the lambda store the status it reads from the callback.
        Status[] gone = {null};
        TestSupport.waitFor(() -> {
            // getDownloads answers through a callback, so each poll asks again and records the
            // status of the gone12 entry, which has no stub and so fails.
            DownloadManage.getInstance(el).getFetch().getDownloads(l -> l.stream().filter(d -> d.getUrl().endsWith("gone12.mp4")).forEach(d -> gone[0] = d.getStatus()));
            return gone[0] == Status.FAILED;
        });
        for (Notification each : shadowOf(nm).getAllNotifications())
            assertFalse(each.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Gone12"));

        // A name holding "../" is refused at once: the error toast is already there without any
        // wait.
        DownloadManage.getInstance(el).addDownloadRequest("https://video.example/out12.mp4", "../Out12", "7", "HD");
        assertEquals("حدث خطأ في التحميل", ShadowToast.getTextOfLatestToast());

        // Episode index 1 is the "rotate" copy, whose download button only shows a toast.
        downloadButton(el, 1).performClick();
        assertEquals("تحميل الحلقة غير متاح", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the episode, Facebook server 1, and returns the first quality's download button. */
    private static View downloadButton(EpisodeList el, int episode) {
        // Tapping the episode opens the server dialog, and server_1 then loads the quality list
        // asynchronously.
        el.OnItemClick(episode);
        dialogView(R.id.server_1).performClick();
        TestSupport.waitFor(() -> dialogView(R.id.quality_list) != null);
        return ((ViewGroup) dialogView(R.id.quality_list)).getChildAt(0).findViewById(R.id.downloadit);
    }

    /**
     * A minimal Download whose headers carry the anime and episode that the notification title is
     * built from, with progress fixed at 50.
     */
    private static Download record(int id, String episode, Status status) {
        return new Download() {
            public int getId() { return id; }
            public String getUrl() { return ""; }
            public String getFile() { return ""; }
            public Status getStatus() { return status; }
            public int getProgress() { return 50; }
            public long getDownloadedBytesPerSecond() { return 0; }
            public Map<String, String> getHeaders() { return Map.of("anime", "Dl12", "episode", episode); }
        };
    }

    private static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has opened, so waitFor callers can poll.
        return d == null ? null : d.findViewById(id);
    }
}
