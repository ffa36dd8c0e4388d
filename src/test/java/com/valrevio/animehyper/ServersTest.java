/*
 * Runs the episode server picker, ServerController, inside a real AnimeInfo activity while WebStub
 * answers each address with a canned page, and checks what each Facebook and Instagram server ends
 * in. pick builds and shows the controller and taps one server. result then moves the main looper
 * until either a toast or the quality list appears and reads it back, so every pick is followed by
 * result or by a direct look at the newest dialog. convert calls LinkGetter's page parser directly
 * to pin down which link each page shape yields.
 */
package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    private static final String GRAPHQL = "https://www.instagram.com/graphql/query/?query_hash=5789ea2c88978c55ccd762cb99e7b8bf&shortcode=";
    private static final String PLAYABLE = "{\"playable_url\":\"https:\\/\\/video.example\\/s.mp4?a=1&amp;b=2\",\"playable_url_quality_hd\":\"https:\\/\\/video.example\\/h.mp4?x=\\u00253D;y=1\",\"spherical_video\":0}";
    /**
     * hd_src is null here, so asking for hd fails even though sd_src holds a link.
     */
    private static final String NULL_HD = "{a:1,hd_src:null,sd_src:\"https://video.example/s.mp4\",hd_tag:\"x\"}";
    /**
     * Appended to "{a:1", this closes one object that holds both an HD and an SD link.
     */
    private static final String FB = ",hd_src:\"https://video.example/h10.mp4\",sd_src:\"https://video.example/s10.mp4\",hd_tag:\"x\"}";
    private AnimeInfo host;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // Every pick uses this activity as the dialog's host, and the intents of the played videos
        // are read back from it.
        host = Robolectric.buildActivity(AnimeInfo.class, new Intent(TestSupport.app(), AnimeInfo.class).putExtra("anime_name", "Naruto")).setup().get();
    }

    @Test
    public void facebookServers() throws Exception {
        // Server 1 fetches the address itself through WebStub. Its labels have no space before the
        // bracket, unlike Instagram's.
        WebStub.put("https://web.facebook.com/v10/", "<script>{a:1" + FB + "</script>");
        pick("https://web.facebook.com/v10/", 1);
        assertEquals(List.of("HD(720p)", "SD(360p)"), result());
        // The dialog's title is the anime name and the episode set in pick, joined by " - ".
        assertEquals("Naruto - 3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.episode_name)).getText().toString());

        // Server 2 loads the address into a WebView in the dialog. The test plays the page's part
        // by firing onPageFinished and then handing the HTML to the HTMLOUT interface.
        WebView web = pick("https://web.facebook.com/w10/", 2).findViewById(R.id.web);
        assertEquals("https://web.facebook.com/w10/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://web.facebook.com/w10/");
        ((StringWebGetter.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML("<head><script>{a:1" + FB + "</script></head>");
        assertEquals(List.of("HD(720p)", "SD(360p)"), result());
        web = pick("https://web.facebook.com/w10/", 2).findViewById(R.id.web);
        ((StringWebGetter.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML("<head><script>" + NULL_HD + "</script></head>");
        // With NULL_HD the WebView path also ends in the toast carrying 0, not in an SD-only list.
        assertEquals(List.of("حدث خطأ (رمز 0)"), result());

        // A page that is fetched but holds no usable link gives the toast carrying 0. That covers
        // a page with no markers, a null hd_src, and "og:video" with no meta tag.
        WebStub.put("https://web.facebook.com/e10/", "<html><body>no video</body></html>");
        pick("https://web.facebook.com/e10/", 1);
        assertEquals(List.of("حدث خطأ (رمز 0)"), result());
        WebStub.put("https://web.facebook.com/n10/", "<script>" + NULL_HD + "</script>");
        pick("https://web.facebook.com/n10/", 1);
        assertEquals(List.of("حدث خطأ (رمز 0)"), result());
        WebStub.put("https://web.facebook.com/o10/", "<script>var tag = 'og:video';</script>");
        pick("https://web.facebook.com/o10/", 1);
        assertEquals(List.of("حدث خطأ (رمز 0)"), result());
        // An address WebStub never got fails the fetch and gives the toast carrying -1.
        pick("https://web.facebook.com/missing10/", 1);
        assertEquals(List.of("حدث خطأ (رمز -1)"), result());

        WebStub.put("https://web.facebook.com/p10/", PLAYABLE);
        pick("https://web.facebook.com/p10/", 1);
        result();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.quality_list)).getChildAt(1).findViewById(R.id.playit).performClick();
        assertEquals("https://video.example/s.mp4?a=1&b=2", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void instagramServers() throws Exception {
        String og = "<html><head><meta property=\"og:video\" content=\"https://video.example/i10.mp4\"></head></html>";
        // Only the /tv/ form of A10 and the /p/ form of B10 are stubbed. So these two picks pass
        // only if server 1 fetches the /tv/ address of the shortcode and server 2 the /p/ address.
        WebStub.put("https://www.instagram.com/tv/A10/", og);
        WebStub.put("https://www.instagram.com/p/B10/", og);
        pick("https://www.instagram.com/p/A10/", 1);
        assertEquals(List.of("HD (720p)"), result());
        pick("https://www.instagram.com/tv/B10/", 2);
        assertEquals(List.of("HD (720p)"), result());
        pick("https://www.instagram.com/p/none10/", 1);
        assertEquals(List.of("حدث خطأ (رمز -1)"), result());

        // Server 3 asks the GraphQL address with the shortcode appended. A single video_url gives
        // one "SD (360p)" row although the height says 480.
        WebStub.put(GRAPHQL + "C10", "{\"data\":{\"shortcode_media\":{\"video_url\":\"https://video.example/c10.mp4\",\"dimensions\":{\"height\":480}}}}");
        pick("https://www.instagram.com/p/C10/", 3);
        assertEquals(List.of("SD (360p)"), result());
        // Versions of heights 360, 480 and 1080 come back as three rows in that order, labelled
        // 360p, 480p and 720p. A /reel/ address yields its shortcode too.
        WebStub.put(GRAPHQL + "D10", "{\"items\":[{\"video_versions\":[" + version(360) + "," + version(480) + "," + version(1080) + "]}]}");
        pick("https://www.instagram.com/reel/D10/", 3);
        assertEquals(List.of("SD (360p)", "HD (480p)", "HD (720p)"), result());
        // A media record with no video_url gives the toast carrying 0.
        WebStub.put(GRAPHQL + "E10", "{\"data\":{\"shortcode_media\":{\"dimensions\":{\"height\":480}}}}");
        pick("https://www.instagram.com/p/E10/", 3);
        assertEquals(List.of("حدث خطأ (رمز 0)"), result());

        // Without the stored cookie, server 4 shows a login button, and that button opens
        // InstagramLogin.
        PreferenceManager.getDefaultSharedPreferences(host).edit().remove("KEY_INS_COOKIE").commit();
        pick("https://www.instagram.com/p/D10/", 4).findViewById(R.id.login).performClick();
        assertEquals(InstagramLogin.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // With a cookie stored, server 4 reads the same GraphQL reply that server 3 got.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("KEY_INS_COOKIE", "csrftoken=1; sessionid=2").commit();
        pick("https://www.instagram.com/p/D10/", 4);
        assertEquals(List.of("SD (360p)", "HD (480p)", "HD (720p)"), result());
        // A version with a height but no url gives the toast carrying 0.
        WebStub.put(GRAPHQL + "F10", "{\"items\":[{\"video_versions\":[{\"height\":360}]}]}");
        pick("https://www.instagram.com/p/F10/", 4);
        assertEquals(List.of("حدث خطأ (رمز 0)"), result());
    }

    @Test
    public void convertHtmlMarkers() {
        String fb = "<script>{a:1" + FB + "</script>";
        assertEquals("https://video.example/h10.mp4", convert(fb, "hd"));
        assertEquals("https://video.example/s10.mp4", convert(fb, "sd"));
        assertEquals("https://video.example/h.mp4?x=%3D;y=1", convert(PLAYABLE, "hd"));
        assertEquals("https://video.example/s.mp4?a=1&b=2", convert(PLAYABLE, "sd"));
        String og = "<meta property=\"og:video\" content=\"https://v.fb/1.mp4\"><meta property=\"og:video\" content=\"https://v.fb/2.mp4\">";
        // Of two og:video tags, the later one is returned.
        assertEquals("https://v.fb/2.mp4", convert(og, "hd"));
        assertEquals("error", convert("<html><body></body></html>", "hd"));
        assertEquals("error", convert(NULL_HD, "hd"));
        assertEquals("error", convert("<script>var tag = 'og:video';</script>", "hd"));
    }

    private String convert(String html, String quality) {
        // A one-element array lets the anonymous listener write back. This works only because
        // ConvertHTML calls the listener before it returns.
        String[] got = {null};
        LinkGetter lg = new LinkGetter();
        lg.setLinkGetterListener(new LinkGetter.LinkGetterListener() {
            @Override public void onLinkGot(String link) { got[0] = link; }
            @Override public void onError() { got[0] = "error"; }
        });
        // Called with about:blank only to set the wanted quality and the listener's target.
        // ConvertHTML is then fed the HTML by hand.
        lg.GetLinkComplex(new WebView(host), "about:blank", quality);
        lg.ConvertHTML(html);
        return got[0];
    }

    private static String version(int height) {
        return "{\"height\":" + height + ",\"url\":\"https://video.example/" + height + ".mp4\"}";
    }

    /** Shows the servers of url and taps server n; returns the dialog that follows. */
    private Dialog pick(String url, int n) {
        // Clears the last toast so that result does not read one left by the previous pick.
        ShadowToast.reset();
        ServerController sc = new ServerController(host);
        sc.setAnime_name("Naruto");
        sc.setAnime_episode("3");
        sc.setUrl(url);
        sc.setCopyright("none");
        sc.show();
        int[] ids = {R.id.server_1, R.id.server_2, R.id.server_3, R.id.server_4};
        // n counts from 1, so n = 3 taps server_3.
        ShadowDialog.getLatestDialog().findViewById(ids[n - 1]).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The quality list's labels, or the toast. */
    private static List<String> result() {
        // The toast is checked first, so a toast wins even if a quality list also shows.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog().findViewById(R.id.quality_list) != null);
        List<String> out = new ArrayList<>();
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.add(ShadowToast.getTextOfLatestToast());
            return out;
        }
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.quality_list);
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.quality)).getText().toString());
        return out;
    }
}
