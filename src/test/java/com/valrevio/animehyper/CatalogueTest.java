/*
 * Robolectric tests drive MainActivity's bottom-navigation tabs over cache files that setUp writes
 * before the activity is built. Each test reads the rows a screen binds and checks that tapping an
 * entry starts EpisodeList with the expected extras. Only one cover URL is served, through
 * WebStub. The helpers bind RecyclerView rows by hand, switch tabs with an idle wait, read grid
 * labels and check the next started intent. HomeListAdapter's view types are also tested directly,
 * for different numbers of ads.
 */
package com.valrevio.animehyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.WebStub;

/** Jobs 4-7 (Home, Library, Favorites, News) behind the cache files, and Home's ad placement. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    // Unique to this class: Picasso keeps a retrying request for a cover other tests leave unserved.
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
    /**
     * Built again for every test in setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        TestSupport.catalogue();
        Utils.WriteInFile("im", "[{\"smallCover\":\"https://cdn.example/s0.png\",\"adCover\":\"https://cdn.example/home-a0.png\"},{\"smallCover\":\"https://cdn.example/s1.png\",\"adCover\":\"https://cdn.example/a1.png\"}]", TestSupport.app());
        // Three anime in this order. The replace empties Mushi's tag list, and the library test
        // relies on that when an empty query hides Mushi.
        Utils.WriteInFile("anm", "[" + TestSupport.anime("Naruto", "2002", "TV", "Ninja Way", "0") + "," + TestSupport.anime("Bleach", "2004", "TV", "shinigami", "1") + "," + TestSupport.anime("Mushi", "2005", "TV", "x", "2").replace("[\"x\"]", "[]") + "]", TestSupport.app());
        // Two ads from the ad helper, so both have year 1988, type TV and the tag "cyber".
        Utils.WriteInFile("ads", "[" + ad("Monster", "0") + "," + ad("Akira", "1") + "]", TestSupport.app());
        // An empty favorites list, so the Favorites tab first shows its empty state.
        Utils.WriteInFile("fav_list", "[]", TestSupport.app());
        WebStub.put("https://cdn.example/home-a0.png", PNG);
        // Passes Utils.w as the "w" extra; setup() runs the activity through create, start and
        // resume before the tests touch it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(TestSupport.app(), MainActivity.class).putExtra("w", Utils.w)).setup().get();
    }

    @Test
    public void homeShowsCategoriesAndAdsAndOpensThem() {
        RecyclerView rows = main.findViewById(R.id.home_list);
        // Waits for both the row adapter and the stubbed ad cover, so the rows are read only after
        // the home data has loaded.
        TestSupport.waitFor(() -> rows.getAdapter() != null && ((ImageView) main.findViewById(R.id.annonce_anime_cover)).getDrawable() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = bind(rows, i);
            TextView t = row.findViewById(R.id.category_name);
            // Category rows carry category_name and ad rows carry anime_name; whichever one the
            // row has gives its label.
            names.add((t != null ? t : (TextView) row.findViewById(R.id.anime_name)).getText().toString());
        }
        // The ad Monster, two categories, the ad Akira, then the last category, which matches the
        // slot order checked in homeAdSlotGoesBeforeEveryEvenCategoryWhileAdsRemain.
        assertEquals(List.of("Monster", "Action", "Drama", "Akira", "Comedy"), names);

        // Laid out, a category row is as wide as its cards, and each card is in view.
        rows.scrollToPosition(1);
        // Idling lets the RecyclerView lay out, so the widths checked below are real.
        TestSupport.idle(100);
        RecyclerView cards = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.category_list);
        // As many laid-out children as cards means that every card was measured and placed at
        // once.
        assertEquals(cards.getAdapter().getItemCount(), cards.getChildCount());
        for (int i = 0; i < cards.getChildCount(); i++)
            assertTrue(cards.getChildAt(i).getWidth() > 0 && cards.getChildAt(i).getRight() <= cards.getWidth());

        // The first card of the category at row 1 is expected to open Naruto with its first
        // episode and tag.
        bind(bind(rows, 1).findViewById(R.id.category_list), 0).findViewById(R.id.item_click).performClick();
        assertOpens("Naruto", "2002", "https://web.facebook.com/Naruto/1/", "Ninja Way");
        // Row 3 is the Akira ad slot.
        bind(rows, 3).findViewById(R.id.ad_click).performClick();
        assertOpens("Akira", "1988", "https://web.facebook.com/Akira/1/", "cyber");

        // The search menu item is expected to switch to the library tab and select nav_library in
        // the bottom bar.
        shadowOf(main).clickMenuItem(R.id.search_bt);
        TestSupport.idle(100);
        assertTrue(frame() instanceof AnimeList);
        assertEquals(R.id.nav_library, main.bnv.getSelectedItemId());

        // Unreadable ads: the categories still show, with no cover to wait for.
        Utils.WriteInFile("ads", "[{", TestSupport.app());
        // Switching to Home reloads it from the files, so the three rows are the categories alone,
        // with the loading view hidden.
        HomeList home = tab(R.id.nav_home);
        TestSupport.waitFor(() -> home.homeList.getAdapter() != null);
        assertEquals(3, home.homeList.getAdapter().getItemCount());
        assertEquals(View.GONE, home.getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void libraryFiltersByTagsAndOpensTheTappedAnime() {
        AnimeList library = tab(R.id.nav_library);
        GridView grid = library.animeList;
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // The grid keeps the file's order, not alphabetical order.
        assertEquals(List.of("Naruto", "Bleach", "Mushi"), names(grid));
        SearchView search = searchView();
        // An empty query drops Mushi, whose tag list is empty. "SHINI gami" must still match
        // "shinigami", regardless of case and the space.
        search.setQuery("", false);
        assertEquals(List.of("Naruto", "Bleach"), names(grid));
        search.setQuery("nothing", false);
        assertEquals(List.of(), names(grid));
        search.setQuery("SHINI gami", false);
        assertEquals(List.of("Bleach"), names(grid));
        // Position 0 of the filtered grid, which now holds only Bleach.
        grid.performItemClick(null, 0, 0);
        assertOpens("Bleach", "2004", "https://web.facebook.com/Bleach/1/", "shinigami");
    }

    @Test
    public void favoritesShowNothingInThenEntriesInNameOrder() throws Exception {
        FavoriteList favorites = tab(R.id.nav_favorite);
        TestSupport.waitFor(() -> favorites.fla != null);
        assertEquals(View.VISIBLE, favorites.nothingIn.getVisibility());

        JSONArray fav = new JSONArray();
        // Mixed-case names and one entry without tags, to test sorting and tag search.
        for (String[] a : new String[][]{{"Zetman", "Hero Action"}, {"akira", "Cyber Punk"}, {"Bleach", null}})
            fav.put(new JSONObject().put("name", a[0]).put("cover", "0").put("year", "2001").put("type", "TV")
                    .put("epList", new JSONArray(List.of("https://web.facebook.com/" + a[0] + "/1/")))
                    .put("tags", new JSONArray(a[1] == null ? List.of() : List.of(a[1]))));
        Utils.WriteInFile("fav_list", fav.toString(), TestSupport.app());
        // Leaving the tab and coming back makes the fragment read fav_list again.
        tab(R.id.nav_home);
        FavoriteList again = tab(R.id.nav_favorite);
        TestSupport.waitFor(() -> again.fla != null);
        assertEquals(View.GONE, again.nothingIn.getVisibility());
        // Sorted ignoring case, which is why "akira" comes before "Bleach".
        assertEquals(List.of("akira", "Bleach", "Zetman"), names(again.favoriteList));
        // Must match "Cyber Punk" regardless of case and the space.
        searchView().setQuery("cyberPUNK", false);
        assertEquals(List.of("akira"), names(again.favoriteList));
        again.favoriteList.performItemClick(null, 0, 0);
        assertOpens("akira", "2001", "https://web.facebook.com/akira/1/", "Cyber Punk");

        // With the file missing, the tab is expected to show its empty state and hide the progress
        // bar.
        TestSupport.app().deleteFile("fav_list");
        tab(R.id.nav_home);
        FavoriteList unreadable = tab(R.id.nav_favorite);
        TestSupport.waitFor(() -> unreadable.fla != null);
        assertEquals(View.VISIBLE, unreadable.nothingIn.getVisibility());
        assertEquals(View.GONE, unreadable.progressBar.getVisibility());
    }

    @Test
    public void newsOffersPlayNowAndShowEpisodes() throws Exception {
        NewsList news = tab(R.id.nav_news);
        // The JSON is passed straight to startExtracting, without a network fetch.
        news.startExtracting("[{\"name\":\"Naruto\",\"cover\":\"0\",\"episode\":\"12\",\"copyright\":\"none\",\"year\":\"2002\",\"epUrl\":\"https://web.facebook.com/Naruto/12/\",\"type\":\"TV\",\"epList\":[\"https://web.facebook.com/Naruto/1/\"],\"tags\":[\"Ninja Way\"]}]");
        GridView grid = news.newsList;
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Dialog way = ShadowDialog.getLatestDialog();
        assertTrue(way.isShowing());
        // Play now swaps the first dialog for a server-choice dialog that has a second server but
        // no third.
        way.findViewById(R.id.play_episode).performClick();
        Dialog servers = ShadowDialog.getLatestDialog();
        assertTrue(servers != way && servers.isShowing() && !way.isShowing());
        assertNotNull(servers.findViewById(R.id.server_2));
        assertNull(servers.findViewById(R.id.server_3));

        grid.performItemClick(null, 0, 0);
        // Show episodes opens EpisodeList with the anime's episode list, not with the single
        // epUrl.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_episodes).performClick();
        assertOpens("Naruto", "2002", "https://web.facebook.com/Naruto/1/", "Ninja Way");
    }

    @Test
    public void homeAdSlotGoesBeforeEveryEvenCategoryWhileAdsRemain() throws Exception {
        // Five categories keyed "0" to "4".
        JSONObject five = new JSONObject("{\"0\":\"a\",\"1\":\"b\",\"2\":\"c\",\"3\":\"d\",\"4\":\"e\"}");
        // Type 2 is the first ad slot, 1 is a later slot and 0 is a category. Slots fall before
        // categories 0, 2 and 4, so five ads fill three slots and two ads fill only two.
        assertEquals(List.of(2, 0, 0, 1, 0, 0, 1, 0), types(new HomeListAdapter(new ArrayList<>(), ads(5), five, main)));
        assertEquals(List.of(2, 0, 0, 1, 0, 0, 0), types(new HomeListAdapter(new ArrayList<>(), ads(2), five, main)));
        // With no ads, only the five categories remain.
        assertEquals(List.of(0, 0, 0, 0, 0), types(new HomeListAdapter(new ArrayList<>(), ads(0), five, main)));
    }

    private static String ad(String name, String cover) {
        // Builds one ad's JSON with a single episode URL made from the name.
        return "{\"name\":\"" + name + "\",\"cover\":\"" + cover + "\",\"year\":\"1988\",\"type\":\"TV\",\"story\":\"s\",\"epList\":[\"https://web.facebook.com/" + name + "/1/\"],\"tags\":[\"cyber\"]}";
    }

    private static List<Annonce> ads(int n) {
        // Every entry is the same empty Annonce; only the count matters for view types.
        return new ArrayList<>(Collections.nCopies(n, new Annonce()));
    }

    private static List<Integer> types(HomeListAdapter a) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) l.add(a.getItemViewType(i));
        return l;
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        // Creates and binds a holder directly, without layout, so any position can be read whether
        // or not it is on screen.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    private static View bind(View rv, int position) {
        // Lets the result of findViewById be passed without a cast at the call site.
        return bind((RecyclerView) rv, position);
    }

    private static List<String> names(GridView g) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            l.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.anime_name)).getText().toString());
        return l;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int id) {
        main.findViewById(id).performClick();
        // Idling lets the fragment transaction started by the click finish before the fragment is
        // read.
        TestSupport.idle(100);
        return (T) frame();
    }

    private Fragment frame() {
        // The fragment currently in the navigation frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_nav);
    }

    private SearchView searchView() {
        // Idles first so the options menu, and its search action view, exist.
        TestSupport.idle(100);
        return (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search_bar).getActionView();
    }

    private static void assertOpens(String name, String year, String ep, String tag) {
        // Expects EpisodeList with the name, year, type TV, a one-entry episode list and exactly
        // one tag.
        Intent i = TestSupport.nextStarted();
        assertEquals(EpisodeList.class.getName(), i.getComponent().getClassName());
        assertEquals(List.of(name, year, "TV"), List.of(i.getStringExtra("anime_name"), i.getStringExtra("anime_year"), i.getStringExtra("anime_type")));
        assertEquals(List.of(ep), i.getStringArrayListExtra("anime_epList"));
        assertEquals(List.of(tag), i.getStringArrayListExtra("anime_tags"));
    }
}
