package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Test
    public void playFromQualityList() throws Exception {
        TestSupport.host();
        WebStub.put("https://web.facebook.com/v11/", "{a:1,hd_src:\"https://video.example/h11.mp4\",sd_src:\"https://video.example/s11.mp4\",hd_tag:\"x\"}");
        AnimeInfo host = Robolectric.buildActivity(AnimeInfo.class, new Intent(TestSupport.app(), AnimeInfo.class).putExtra("anime_name", "Naruto")).setup().get();

        Intent play = play(host, "none");
        assertEquals(SimpleVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("https://video.example/s11.mp4", play.getStringExtra("url"));
        assertEquals("", play.getStringExtra("message"));
        Intent rotate = play(host, "rotate");
        assertEquals(RotateVideoPlayer.class.getName(), rotate.getComponent().getClassName());
        assertEquals("https://video.example/s11.mp4", rotate.getStringExtra("url"));

        SimpleVideoPlayer player = Robolectric.buildActivity(SimpleVideoPlayer.class, play).setup().get();
        TestSupport.idle(2000);
        Player exo = ((PlayerView) player.findViewById(R.id.video_player)).getPlayer();
        assertEquals("https://video.example/s11.mp4", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        assertNotEquals(Player.STATE_IDLE, exo.getPlaybackState());
        player.findViewById(R.id.bt_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.bt_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        exo.release();
    }

    /** Facebook server 1, then play on the SD row; returns the intent sent. */
    private static Intent play(AnimeInfo host, String copyright) {
        ServerController sc = new ServerController(host);
        sc.setUrl("https://web.facebook.com/v11/");
        sc.setCopyright(copyright);
        sc.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.server_1).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.quality_list) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.quality_list)).getChildAt(1).findViewById(R.id.playit).performClick();
        return shadowOf(host).getNextStartedActivity();
    }
}
