/*
 * Tests the episode list screen and the two helpers it relies on, PostsGetter and
 * ProcessesManager. open builds an EpisodeList whose anime_epList points at stubbed POST pages,
 * one per string given, and waits until the adapter exists. The pages hold JSON with an Anime
 * header and an Episodes array, and PostsGetter joins them in the order they were requested. State
 * lives in app files (watch-<name>, fav_list, image_setting) and in the static
 * Utils.episodeListOpens, so each test rewrites what it reads before opening a screen. The
 * remaining tests check search rules, PostsGetter's ordering and errors, loading that finishes
 * while the screen is stopped, and cancelling processes.
 */
package com.valrevio.animehyper;

import static com.valrevio.animehyper.TestSupport.app;
import static com.valrevio.animehyper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.WebStub;

@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {

    /**
     * Three episodes stored out of numeric order ("Ep 1", "Ep 12", "Ep 2"), which makes the search
     * results below easy to count.
     */
    private static final String EPS = "{\"Anime\":[{\"name\":\"X\",\"cover\":\"0\",\"type\":\"TV\",\"state\":\"s\",\"story\":\"s\"}],\"Episodes\":["
            + "{\"episode\":\"Ep 1\",\"epUrl\":\"u\",\"copyright\":\"none\",\"flr\":false},"
            + "{\"episode\":\"Ep 12\",\"epUrl\":\"u\",\"copyright\":\"none\",\"flr\":false},"
            + "{\"episode\":\"Ep 2\",\"epUrl\":\"u\",\"copyright\":\"none\",\"flr\":false}]}";

    @Test
    public void episodes() throws Exception {
        TestSupport.host();
        // With image_setting "true" the cover keeps no drawable and its loading view is hidden, as
        // the header checks confirm.
        Utils.WriteInFile("image_setting", "true", app());
        Utils.WriteInFile("fav_list", "[]", app());
        // Episode 20 is already marked watched; the last-watched button later scrolls to it.
        Utils.WriteInFile("watch-Monster", "[{\"episode\":\"20\"}]", app());
        StringBuilder first = new StringBuilder("{\"Anime\":[{\"name\":\"Monster\",\"cover\":\"0\",\"type\":\"TV\",\"state\":\"Ended\",\"story\":\"A doctor\",\"epNum\":\"40\",\"season\":\"2004\",\"studio\":\"Madhouse\"}],\"Episodes\":[");
        StringBuilder second = new StringBuilder();
        // Episodes 1–20 go in the first post and 21–40 in the second, and only episode 1 has flr
        // true. The second string starts mid-array and gets the closing "]}" only at its end, so
        // it parses only after being joined to the first.
        for (int i = 1; i <= 40; i++)
            (i <= 20 ? first : second).append("{\"episode\":\"" + i + "\",\"epUrl\":\"https://web.facebook.com/v/" + i + "/\",\"copyright\":\"none\",\"flr\":" + (i == 1) + "}").append(i < 40 ? "," : "]}");
        // The counter is static and shared across tests, so it is reset before opening.
        Utils.episodeListOpens = 0;
        EpisodeList a = open("Monster", first.toString(), second.toString());

        assertEquals("Monster", ((CollapsingToolbarLayout) a.findViewById(R.id.anime_name)).getTitle().toString());
        assertEquals("TV", text(a, R.id.anime_type));
        assertEquals("Ended", text(a, R.id.anime_state));
        assertEquals("A doctor", text(a, R.id.anime_story));
        assertEquals(View.GONE, a.findViewById(R.id.anime_cover_loading).getVisibility());
        assertNull(((ImageView) a.findViewById(R.id.anime_cover)).getDrawable());
        assertEquals(40, a.adapter.getItemCount());
        waitFor(() -> row(a, 1) != null);
        assertEquals("1", text(row(a, 0), R.id.episode));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.flr_badge).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.flr_badge).getVisibility());

        ImageView eye = row(a, 0).findViewById(R.id.watch_state);
        eye.performClick();
        // Marking appends the episode after the existing entry; the next click removes only that
        // entry and sets the tint back to white.
        assertEquals("[{\"episode\":\"20\"},{\"episode\":\"1\"}]", Utils.FileToString("watch-Monster", app()));
        assertEquals(ContextCompat.getColor(a, R.color.green_100), ImageViewCompat.getImageTintList(eye).getDefaultColor());
        eye.performClick();
        assertEquals("[{\"episode\":\"20\"}]", Utils.FileToString("watch-Monster", app()));
        assertEquals(ContextCompat.getColor(a, R.color.white), ImageViewCompat.getImageTintList(eye).getDefaultColor());

        a.findViewById(R.id.last_watched_button).performClick();
        // Episode 20 sits at adapter position 19, because the list starts at episode 1.
        waitFor(() -> a.layoutManager.findFirstVisibleItemPosition() == 19);

        search(a, "3");
        assertEquals("3", text(a, R.id.search_word));
        // "3" matches 3, 13, 23 and 30–39, which is 13 episodes, with 13 second in the list.
        assertEquals(13, a.adapter.getItemCount());
        waitFor(() -> row(a, 1) != null && "13".equals(text(row(a, 1), R.id.episode)));
        // The screen's search button, pressed while a filter is on, brings back all 40 episodes
        // and the default heading.
        a.findViewById(R.id.search_button).performClick();
        assertEquals(40, a.adapter.getItemCount());
        assertEquals("حلقات الأنمي", text(a, R.id.search_word));

        a.findViewById(R.id.favorite_button).performClick();
        JSONObject fav = new JSONArray(Utils.FileToString("fav_list", app())).getJSONObject(0);
        assertEquals("Monster", fav.getString("name"));
        assertEquals("2004", fav.getString("year"));
        assertEquals("TV", fav.getString("type"));
        assertEquals("0", fav.getString("cover"));
        // The epList URL comes from the intent helper's name/index pattern.
        assertEquals("https://web.facebook.com/Monster/1/", fav.getJSONArray("epList").getString(0));
        assertEquals("thriller", fav.getJSONArray("tags").getString(0));
        a.findViewById(R.id.favorite_button).performClick();
        assertEquals("[]", Utils.FileToString("fav_list", app()));

        a.findViewById(R.id.anime_more_info).performClick();
        Intent info = TestSupport.nextStarted();
        assertEquals(AnimeInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("Monster", info.getStringExtra("anime_name"));
        assertEquals("A doctor", info.getStringExtra("anime_story"));
        assertEquals("40", info.getStringExtra("anime_epNum"));
        assertEquals("2004", info.getStringExtra("anime_season"));
        assertEquals("Madhouse", info.getStringExtra("anime_studio"));

        // Starting the counter at 4 makes this open the fifth; the counter becomes 5 and all 40
        // episodes still load.
        Utils.episodeListOpens = 4;
        EpisodeList fifth = open("Monster", first.toString(), second.toString());
        assertEquals(5, Utils.episodeListOpens);
        assertEquals(40, fifth.adapter.getItemCount());
    }

    @Test
    public void searchAndWatchFileRules() throws Exception {
        TestSupport.host();
        String eps = EPS;
        app().deleteFile("watch-Fresh");
        Utils.WriteInFile("fav_list", "[]", app());
        Utils.WriteInFile("image_setting", "true", app());
        Utils.episodeListOpens = 0;
        EpisodeList a = open("Fresh", eps);
        // Opening an anime with no watch file creates one holding "[]".
        assertEquals("[]", Utils.FileToString("watch-Fresh", app()));
        Dialog dialog = search(a, "p1");
        // "p1" matches both "Ep 1" and "Ep 12", so spaces are ignored on the episode side.
        assertEquals(2, a.adapter.getItemCount());
        ((EditText) dialog.findViewById(R.id.search_episode)).setText("2");
        dialog.findViewById(R.id.search_button).performClick();
        assertEquals(2, a.adapter.getItemCount());
        a.findViewById(R.id.search_button).performClick();
        search(a, "E p 1 2");
        // "E p 1 2" matches only "Ep 12", so spaces in the query are ignored too.
        assertEquals(1, a.adapter.getItemCount());
        a.findViewById(R.id.search_button).performClick();
        search(a, "ep");
        // "ep" matches nothing, so a lowercase query does not match "Ep".
        assertEquals(0, a.adapter.getItemCount());

        // The watch file lists "Ep 1" twice; unmarking that row removes both copies and leaves
        // only "Ep 2".
        Utils.WriteInFile("watch-Twice", "[{\"episode\":\"Ep 1\"},{\"episode\":\"Ep 2\"},{\"episode\":\"Ep 1\"}]", app());
        Utils.episodeListOpens = 0;
        EpisodeList b = open("Twice", eps);
        waitFor(() -> row(b, 0) != null);
        row(b, 0).findViewById(R.id.watch_state).performClick();
        assertEquals("[{\"episode\":\"Ep 2\"}]", Utils.FileToString("watch-Twice", app()));
    }

    @Test
    public void postsGetterEmptyAndOrder() throws Exception {
        TestSupport.host();
        List<String> got = new ArrayList<>();
        PostsGetter.PostsGetterListener listener = new PostsGetter.PostsGetterListener() {
            public void onPostsGot(String posts) { got.add(posts); }
            public void onError() { got.add("error"); }
        };
        PostsGetter none = new PostsGetter();
        none.setPostGetterListener(listener);
        none.GetPosts(new ArrayList<>());
        // An empty URL list reports an error straight away, with no wait needed.
        assertEquals(Arrays.asList("error"), got);

        WebStub.putPost("https://web.facebook.com/p/1/", "");
        WebStub.putPost("https://web.facebook.com/p/2/", "");
        PostsGetter empty = new PostsGetter();
        empty.setPostGetterListener(listener);
        // Two empty pages join to nothing, which counts as an error.
        empty.GetPosts(Arrays.asList("https://web.facebook.com/p/1/", "https://web.facebook.com/p/2/"));
        waitFor(() -> got.size() == 2);
        assertEquals("error", got.get(1));

        WebStub.putPost("https://web.facebook.com/p/3/", "c");
        WebStub.putPost("https://web.facebook.com/p/1/", "a");
        WebStub.putPost("https://web.facebook.com/p/2/", "b");
        PostsGetter three = new PostsGetter();
        three.setPostGetterListener(listener);
        // The stubs were registered in 3, 1, 2 order and requested in 2, 3, 1 order; the result
        // "bca" follows the request order.
        three.GetPosts(Arrays.asList("https://web.facebook.com/p/2/", "https://web.facebook.com/p/3/", "https://web.facebook.com/p/1/"));
        waitFor(() -> got.size() == 3);
        assertEquals("bca", got.get(2));
        // Reusing the same getter with one URL gives just "a", so nothing carries over from the
        // last call.
        three.GetPosts(Arrays.asList("https://web.facebook.com/p/1/"));
        waitFor(() -> got.size() == 4);
        assertEquals("a", got.get(3));

        // p/4 answers only a GET with an HTML page, and p/none has no stub; either one makes the
        // whole call an error even though p/1 answers.
        WebStub.put("https://web.facebook.com/p/4/", "<html><head></head></html>");
        for (String last : new String[]{"https://web.facebook.com/p/4/", "https://web.facebook.com/p/none/"}) {
            PostsGetter broken = new PostsGetter();
            broken.setPostGetterListener(listener);
            broken.GetPosts(Arrays.asList("https://web.facebook.com/p/1/", last));
            int before = got.size();
            waitFor(() -> got.size() == before + 1);
            assertEquals("error", got.get(before));
        }
    }

    @Test
    public void episodesLoadOnReturnWhenLeftBeforeTheyCame() throws Exception {
        TestSupport.host();
        Utils.WriteInFile("fav_list", "[]", app());
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work is queued on this paused executor and runs only on runAll, so the test
        // decides when background loading finishes.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Utils.episodeListOpens = 0;
        ActivityController<EpisodeList> ctl = Robolectric.buildActivity(EpisodeList.class, intent("Back", EPS)).setup();
        // The first runAll completes the loading while the activity is stopped; after restart the
        // episodes must still reach the adapter, all three of them.
        ctl.pause().stop();
        background.runAll();
        ctl.restart().start().resume();
        background.runAll();
        waitFor(() -> ctl.get().adapter != null);
        assertEquals(3, ctl.get().adapter.getItemCount());
    }

    @Test
    public void cancelProcessesCancelsEachOnceAndEmpties() {
        // The first call clears processes left over from other tests.
        ProcessesManager.cancelProcesses();
        int[] calls = new int[2];
        ProcessesManager.addProcess(new Process() { protected void cancelProcess() { calls[0]++; } });
        ProcessesManager.addProcess(new Process() { protected void cancelProcess() { calls[1]++; } });
        ProcessesManager.cancelProcesses();
        assertTrue(ProcessesManager.getProcesses().isEmpty());
        // The list is already empty, so this call cancels nothing and each counter stays at 1.
        ProcessesManager.cancelProcesses();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    private static EpisodeList open(String name, String... posts) throws Exception {
        EpisodeList a = Robolectric.buildActivity(EpisodeList.class, intent(name, posts)).setup().get();
        waitFor(() -> a.adapter != null);
        return a;
    }

    private static Intent intent(String name, String... posts) throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < posts.length; i++) {
            urls.add("https://web.facebook.com/" + name + "/" + (i + 1) + "/");
            WebStub.putPost(urls.get(i), posts[i]);
        }
        Intent intent = new Intent(app(), EpisodeList.class);
        intent.putExtra("anime_name", name);
        intent.putExtra("anime_year", "2004");
        intent.putExtra("anime_type", "TV");
        intent.putExtra("anime_epList", urls);
        intent.putExtra("anime_tags", new ArrayList<>(Arrays.asList("thriller")));
        return intent;
    }

    private static Dialog search(EpisodeList a, String query) {
        a.findViewById(R.id.search_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_episode)).setText(query);
        dialog.findViewById(R.id.search_button).performClick();
        return dialog;
    }

    private static View row(EpisodeList a, int position) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = a.episodesList.findViewHolderForAdapterPosition(position);
        // The holder is null until that position is laid out, so callers wait on it.
        return holder == null ? null : holder.itemView;
    }

    private static String text(Object parent, int id) {
        // Accepts either a row View or the activity itself, so one helper reads header fields and
        // row fields.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((EpisodeList) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
