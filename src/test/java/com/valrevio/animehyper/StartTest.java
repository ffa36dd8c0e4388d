/*
 * Starts SplashScreen the way the launcher does and checks where it leads. The version post on
 * WebStub yields an update dialog, a missing or unusable post gives an error toast, and no active
 * network leads to NoInternet. Another test writes the catalogue early through the splash's
 * private WriteInFile task. It checks that MainActivity opens only after two seconds and that the
 * splash's player is released on destroy. The last test drives NoInternet's two buttons, and
 * launch and noNetwork are static so other code can reuse them.
 */
package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Registered with putPost, not put, for the update case.
     */
    static final String VERSION_POST = "https://web.facebook.com/groups/100000000000001/permalink/100000000000002/";

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    /** SplashScreen as the launcher starts it. */
    static Activity launch() {
        Context c = TestSupport.app();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // Also checks that the manifest's launcher activity is SplashScreen.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
    }

    static Intent noNetwork() {
        // A null active network is how the test takes the device offline.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(NoInternet.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startShowsUpdateOrNoInternetOrError() throws Exception {
        WebStub.putPost(VERSION_POST, "3.5");
        Activity splash = launch();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        // The posted version, "3.5", is shown as it is in the update dialog.
        assertEquals("3.5", ((TextView) update.findViewById(R.id.update_version)).getText().toString());
        update.findViewById(R.id.download_update).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Either the store app's scheme or its web address is accepted, as long as it names this
        // package.
        assertTrue(store.getDataString(), store.getDataString().matches("(market://|https://play\\.google\\.com/store/apps/)details\\?id=com\\.valrevio\\.animehyper"));
        update.findViewById(R.id.exit).performClick();
        assertTrue(splash.isFinishing());

        // With nothing stored, the version fetch fails. A page without the post's content must
        // then give the same toast.
        WebStub.clear();
        launch();
        TestSupport.waitFor(() -> "حدث خطأ".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        WebStub.put(VERSION_POST, "<html><head></head></html>");
        launch();
        TestSupport.waitFor(() -> "حدث خطأ".equals(ShadowToast.getTextOfLatestToast()));

        noNetwork();
    }

    /** Behind the hidden address: the data is written before the splash's two seconds are up. */
    @Test
    @SuppressWarnings("unchecked")
    public void earlyDataOpensMainAfterTwoSecondsAndSplashLetsPlayerGo() throws Exception {
        ActivityController<SplashScreen> ctl = Robolectric.buildActivity(SplashScreen.class).setup();
        // WriteInFile is a private inner AsyncTask, so the test reaches its constructor by
        // reflection and passes the splash as the outer instance.
        Constructor<?> write = Class.forName(SplashScreen.class.getName() + "$WriteInFile").getDeclaredConstructor(SplashScreen.class);
        write.setAccessible(true);
        ((AsyncTask<String, Void, Void>) write.newInstance(ctl.get())).execute("[1]", "{\"0\":\"early\"}");
        TestSupport.waitFor(() -> Utils.FileToString("cat", ctl.get()).contains("early"));
        // At 10 ms the data is written but nothing has started yet. Another 2000 ms must open
        // MainActivity.
        TestSupport.idle(10);
        assertNull(shadowOf(ctl.get()).getNextStartedActivity());
        TestSupport.idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(ctl.get()).getNextStartedActivity().getComponent().getClassName());

        Player player = ((PlayerView) ctl.get().findViewById(R.id.splash_screen)).getPlayer();
        ctl.destroy();
        // Destroying the splash must release its player, which leaves it idle.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void noInternetRetriesOrOpensDownloads() {
        // The intent that noNetwork got from the splash is the one that opens NoInternet here.
        Activity noInternet = Robolectric.buildActivity(NoInternet.class, noNetwork()).setup().get();
        noInternet.findViewById(R.id.retry_connection).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(noInternet).getNextStartedActivity().getComponent().getClassName());
        noInternet.findViewById(R.id.to_downloads).performClick();
        assertEquals(DownloadList.class.getName(), shadowOf(noInternet).getNextStartedActivity().getComponent().getClassName());
    }
}
