/*
 * Exercises MainActivity's bottom tabs and startup files, AnimeInfo, the settings switches, the
 * cookie-saving login web screen, and the thanks list in AboutApp. setUp stubs the host and the
 * catalogue before each test. main builds MainActivity carrying Utils.w as extra "w". shown clicks
 * a tab item, lets the looper idle, and returns the fragment in frame_nav. tap and slideLeft send
 * real MotionEvents through the activity window rather than calling performClick, so the switches
 * handle them as touches.
 */
package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each test gets a new instance of this class, so this field holds the application context for
     * that test.
     */
    Context c = TestSupport.app();

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        TestSupport.catalogue();
    }

    ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(c, MainActivity.class).putExtra("w", Utils.w)).setup();
    }

    static Fragment shown(MainActivity a, int item) {
        // Item 0 clicks nothing and just reports the fragment shown at launch.
        if (item != 0) a.findViewById(item).performClick();
        TestSupport.idle(10);
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_nav);
    }

    static String started(Activity a) {
        // Each call consumes the next started intent, so successive calls see successive launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A finger's tap: DOWN then UP, through the activity's window at the view's place. */
    static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tap lands at the view's centre, e.g. at (100, 40) with size 200×60 it is (200, 70).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's slide from the view's right end 200 px to the left, as a switch thumb is dragged off. */
    static void slideLeft(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The slide starts 4 px inside the right padding, e.g. at x 0, width 300 and padding 16 it
        // starts at 280 and ends at 80 after a stop at 230.
        float x = at[0] + v.getWidth() - v.getPaddingRight() - 4, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 50, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    @Test
    public void mainScreenCreatesFilesOnceAndSwitchesTabs() {
        c.deleteFile("fav_list");
        c.deleteFile("image_setting");
        // With both files deleted, launching recreates them as "[]" and "false"; the second launch
        // leaves existing content as it is.
        main();
        assertEquals("[]", Utils.FileToString("fav_list", c));
        assertEquals("false", Utils.FileToString("image_setting", c));
        String fav = "[" + TestSupport.anime("Naruto", "2002", "TV", "ninja", "0") + "]";
        Utils.WriteInFile("fav_list", fav, c);
        Utils.WriteInFile("image_setting", "true", c);
        MainActivity a = main().get();
        assertEquals(fav, Utils.FileToString("fav_list", c));
        assertEquals("true", Utils.FileToString("image_setting", c));

        ActionBar bar = a.getSupportActionBar();
        assertTrue(shown(a, 0) instanceof HomeList);
        // The home tab shows the custom bar view, while each other tab shows its own title.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        int[] items = {R.id.nav_library, R.id.nav_favorite, R.id.nav_news, R.id.nav_more};
        Class<?>[] screens = {AnimeList.class, FavoriteList.class, NewsList.class, MenuList.class};
        String[] titles = {"ANIMES", "FAVORITES", "NEWS", "ANIME HYPER"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], shown(a, items[i]).getClass());
            assertEquals(titles[i], bar.getTitle().toString());
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
        }
    }

    @Test
    public void animeInfoShowsExtrasAndCloses() {
        Utils.WriteInFile("image_setting", "true", c);
        Intent open = new Intent(c, EpisodeList.class).putExtra("anime_name", "Naruto")
                .putStringArrayListExtra("anime_epList", new ArrayList<>(Arrays.asList("https://web.facebook.com/Naruto/1/")));
        EpisodeList list = Robolectric.buildActivity(EpisodeList.class, open).setup().get();
        // startExtracting is fed the JSON directly, so the header fields exist without any network
        // wait.
        list.startExtracting("{\"Anime\":[{\"name\":\"Naruto\",\"cover\":\"0\",\"type\":\"TV\",\"state\":\"done\",\"story\":\"ninja\",\"epNum\":\"220\",\"season\":\"fall\",\"studio\":\"Pierrot\"}],\"Episodes\":[]}");
        list.findViewById(R.id.anime_more_info).performClick();
        Activity info = Robolectric.buildActivity(AnimeInfo.class, shadowOf(list).getNextStartedActivity()).setup().get();
        int[] ids = {R.id.anime_name, R.id.anime_story, R.id.anime_epNum, R.id.anime_season, R.id.anime_studio};
        String[] texts = {"Naruto", "ninja", "220", "fall", "Pierrot"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(texts[i], ((TextView) info.findViewById(ids[i])).getText().toString());
        info.findViewById(R.id.bt_close).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void settingsStoreImagesAndLogin() {
        Utils.WriteInFile("image_setting", "false", c);
        PreferenceManager.getDefaultSharedPreferences(c).edit().remove("KEY_INS_COOKIE").commit();
        ActivityController<MainActivity> ctl = main();
        MainActivity a = ctl.get();
        shown(a, R.id.nav_more);
        Switch images = a.findViewById(R.id.image_setting);
        // A plain click turns image loading on and stores "true"; the drag afterwards has to move
        // the thumb back off.
        images.performClick();
        assertEquals("true", Utils.FileToString("image_setting", c));
        TestSupport.idle(500);
        slideLeft(a, images);
        assertFalse(images.isChecked());
        assertEquals("false", Utils.FileToString("image_setting", c));

        // Tapping the unchecked login switch opens a dialog first, and the login screen is started
        // only after the looper idles.
        tap(a, a.findViewById(R.id.instagram_login));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.idle(1000);
        assertEquals(InstagramLogin.class.getName(), started(a));

        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("KEY_INS_COOKIE", "sessionid=1").commit();
        // The screen reads the stored cookie again on resume, so the switch shows checked.
        ctl.pause().resume();
        Switch login = a.findViewById(R.id.instagram_login);
        assertTrue(login.isChecked());
        tap(a, login);
        // delete_data in the confirm dialog removes the session cookie and unchecks the switch.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_data).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(c).getString("KEY_INS_COOKIE", "").contains("sessionid"));
        assertFalse(login.isChecked());

        a.findViewById(R.id.about_app).performClick();
        assertEquals(AboutApp.class.getName(), started(a));
        a.findViewById(R.id.to_downloads).performClick();
        assertEquals(DownloadList.class.getName(), started(a));
    }

    @Test
    public void instagramLoginStoresSessionCookie() {
        // Three cases: no cookie, a cookie without sessionid, and one with it; only the last one
        // finishes the screen.
        for (String cookie : new String[]{"", "csrftoken=1", "sessionid=7"}) {
            Activity login = Robolectric.buildActivity(InstagramLogin.class).setup().get();
            WebView web = login.findViewById(R.id.instagram_login_web);
            if (!cookie.isEmpty())
                CookieManager.getInstance().setCookie(web.getUrl(), cookie);
            // The page-finished callback is called directly, which makes the screen check the
            // URL's cookies.
            shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
            assertEquals(cookie.startsWith("sessionid"), login.isFinishing());
        }
        // Only the sessionid cookie gets stored in preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(c).getString("KEY_INS_COOKIE", "").contains("sessionid=7"));
    }

    @Test
    public void aboutListsThanksAndOpensLinks() throws Exception {
        // The thanks list is a JSON array of name and link pairs; each becomes one row.
        WebStub.putPost("https://thanks.example/post/1/", "[{\"name\":\"Ann\",\"link\":\"https://a.example/\"},{\"name\":\"Bob\",\"link\":\"https://b.example/\"}]");
        Activity about = Robolectric.buildActivity(AboutApp.class).setup().get();
        ViewGroup rows = about.findViewById(R.id.special_thanks);
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Bob", ((TextView) rows.getChildAt(1).findViewById(R.id.thanks_name)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.thanks_click).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://b.example/", link.getDataString());
        assertEquals(View.GONE, about.findViewById(R.id.loading_thanks).getVisibility());

        // With every stub cleared the loader still hides, and no rows are added.
        WebStub.clear();
        Activity failed = Robolectric.buildActivity(AboutApp.class).setup().get();
        TestSupport.waitFor(() -> failed.findViewById(R.id.loading_thanks).getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) failed.findViewById(R.id.special_thanks)).getChildCount());
    }
}
