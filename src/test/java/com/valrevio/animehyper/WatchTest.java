package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Test
    public void playFromQualityList() throws Exception {
        TestSupport.host();
        // The stubbed page has no script tag around the data, and server 1 still finds both links.
        WebStub.put("https://web.facebook.com/v11/", "{a:1,hd_src:\"https://video.example/h11.mp4\",sd_src:\"https://video.example/s11.mp4\",hd_tag:\"x\"}");
        AnimeInfo host = Robolectric.buildActivity(AnimeInfo.class, new Intent(TestSupport.app(), AnimeInfo.class).putExtra("anime_name", "Naruto")).setup().get();

        Intent play = play(host, "none");
        assertEquals(SimpleVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("https://video.example/s11.mp4", play.getStringExtra("url"));
        // The message extra is empty for this address.
        assertEquals("", play.getStringExtra("message"));
        Intent rotate = play(host, "rotate");
        assertEquals(RotateVideoPlayer.class.getName(), rotate.getComponent().getClassName());
        assertEquals("https://video.example/s11.mp4", rotate.getStringExtra("url"));

        ActivityController<SimpleVideoPlayer> ctl = Robolectric.buildActivity(SimpleVideoPlayer.class, play).setup();
        SimpleVideoPlayer player = ctl.get();
        // Two seconds of the main looper's clock let the player pass its ad pause and build the
        // ExoPlayer.
        TestSupport.idle(2000);
        Player exo = ((PlayerView) player.findViewById(R.id.video_player)).getPlayer();
        assertEquals("https://video.example/s11.mp4", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        // Any state other than idle shows that a source was prepared.
        assertNotEquals(Player.STATE_IDLE, exo.getPlaybackState());
        player.findViewById(R.id.bt_fullscreen).performClick();
        // One tap turns the screen to landscape, and the next tap turns it back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.bt_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        ctl.pause().stop().destroy();
        // Released on destroy, the player returns to idle.
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());

        // Closed before the ad pause is over: no player starts.
        ActivityController<SimpleVideoPlayer> left = Robolectric.buildActivity(SimpleVideoPlayer.class, play).setup();
        left.pause().stop().destroy();
        TestSupport.idle(2000);
        // The activity was destroyed before the pause ended, so no player is attached to the view.
        assertNull(((PlayerView) left.get().findViewById(R.id.video_player)).getPlayer());
    }

    /** The rotated picture is watched across the screen: a double tap seeks by the side along the height. */
    @Test
    public void rotatedPlayerSeeksBySideAlongHeightAndLetsGoWhenClosed() {
        ActivityController<RotateVideoPlayer> ctl = Robolectric.buildActivity(RotateVideoPlayer.class,
                new Intent(TestSupport.app(), RotateVideoPlayer.class).putExtra("url", "https://video.example/r11.mp4")).setup();
        RotateVideoPlayer player = ctl.get();
        TestSupport.idle(2000);
        View view = player.findViewById(R.id.video_player);
        DisplayMetrics dm = player.getResources().getDisplayMetrics();
        // y is the mean of half the width and half the height, so it falls on opposite sides of
        // the two midpoints whenever they differ. A 320×470 screen gives 197.5, which is more than
        // half the width, 160, but less than half the height, 235. Only a test of y against half
        // the height lands on the backward side.
        float y = (dm.widthPixels + dm.heightPixels) / 4f;
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs at the same spot, each within 10 ms, make the double tap.
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
        }
        // The backward mark shows, while the forward mark stays hidden.
        assertEquals(View.VISIBLE, player.findViewById(R.id.backward).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.forward).getVisibility());

        Player exo = ((PlayerView) view).getPlayer();
        ctl.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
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
