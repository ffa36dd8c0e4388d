/*
 * Shows the saved favorites as a grid that can be narrowed by a tag search. onCreateView shows a
 * loading view and starts an asynchronous FileGetter read of the favorites file. When the text
 * arrives, startExtracting parses it into sorted Anime objects, binds them to a
 * FavoriteListAdapter, and only then turns on the options menu. If the read fails, "[]" is parsed
 * instead. The search view calls filter, which builds a new list from animes and gives it to both
 * localAnimes and the adapter, so click positions match the rows shown.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteList extends Fragment {

    /**
     * Name of the internal file that holds the favorites as a JSON array.
     */
    private static final String FAV_LIST_FILE = "fav_list";

    GridView favoriteList;
    Context context;

    View nothingIn;
    View progressBar;

    /**
     * localAnimes is the list currently shown, and clicks index into it. animes keeps the full
     * sorted set that filter always searches.
     */
    List<Anime> localAnimes;
    List<Anime> animes;
    FavoriteListAdapter fla;

    public FavoriteList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.favorite_list, container, false);

        localAnimes = new ArrayList<>();
        animes = new ArrayList<>();
        context = getContext();

        favoriteList = v.findViewById(R.id.favorite_list);
        progressBar = v.findViewById(R.id.favorite_list_loading);
        nothingIn = v.findViewById(R.id.nothing_in);

        // The loading view stays until the file is delivered. The empty notice stays hidden until
        // parsing shows whether the list is empty.
        progressBar.setVisibility(View.VISIBLE);
        nothingIn.setVisibility(View.GONE);

        Utils.FixColumnsWidth(favoriteList, 180, getContext());
        ((MainActivity) getActivity()).setActionBarTitle("FAVORITES");

        // GetFile starts the task before the listener is set. This works because the result is
        // posted to the main thread and delivered only after this method returns.
        FileGetter fg = new FileGetter();
        fg.GetFile(FAV_LIST_FILE, getActivity());

        fg.setFileGetterListener(new FileGetter.FileGetterListener() {
            @Override
            public void onFileGot(String favList) {

                startExtracting(favList);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onError() {
                // An unreadable list shows as an empty one.
                onFileGot("[]");
            }
        });

        // Registers the reader with ProcessesManager.
        ProcessesManager.addProcess(fg);

        return v;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu, so only app_menu's items appear.
        menu.clear();
        inflater.inflate(R.menu.app_menu, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.search_bar);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        myActionMenuItem.setActionView(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                // Returning false on submit leaves the SearchView's default handling in place.
                // Returning true on change marks the change as handled.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });

    }

    /**
     * The menu is enabled only after extractFavorites has created fla, so filter never runs before
     * the adapter exists.
     */
    public void startExtracting(String favoriteListe) {

        extractFavorites(favoriteListe);
        setHasOptionsMenu(true);

    }

    /**
     * Expects objects with "name", "cover", "year", "type", "epList" and "tags". A JSONException
     * keeps the entries parsed so far, drops the rest, and still sets the adapter.
     */
    private void extractFavorites(String favorites) {

        try {

            JSONArray favoritesJSA = new JSONArray(favorites);

            // An empty array shows the notice, and an empty adapter is still attached below.
            if (favoritesJSA.length() == 0) {

                nothingIn.setVisibility(View.VISIBLE);

            } else {

                nothingIn.setVisibility(View.GONE);

                // "cover" is an index into this images array. For example, cover "3" takes the
                // "smallCover" of the element at index 3.
                JSONArray imagesJSA = new JSONArray(Utils.FileToString("im", getActivity()));

                for (int i = 0; i < favoritesJSA.length(); i++) {

                    JSONObject animeJO = favoritesJSA.getJSONObject(i);

                    Anime anime = new Anime();
                    anime.setName(animeJO.getString("name"));
                    anime.setCoverURL(imagesJSA.getJSONObject(Integer.parseInt(animeJO.getString("cover"))).getString("smallCover"));
                    anime.setYear(animeJO.getString("year"));
                    anime.setType(animeJO.getString("type"));

                    ArrayList<String> eps = new ArrayList<>();

                    for (int j = 0; j < animeJO.getJSONArray("epList").length(); j++) {
                        eps.add(animeJO.getJSONArray("epList").getString(j));
                    }

                    anime.setEpisodesListURL(eps);

                    ArrayList<String> tags = new ArrayList<>();

                    for (int j = 0; j < animeJO.getJSONArray("tags").length(); j++) {
                        tags.add(animeJO.getJSONArray("tags").getString(j));
                    }

                    anime.setTags(tags);

                    animes.add(anime);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After sorting, localAnimes and animes refer to the same list until the first filter
        // call.
        animes = Utils.SetInAlphabeticOrder(animes);
        localAnimes = animes;
        fla = new FavoriteListAdapter(context, localAnimes);
        favoriteList.setAdapter(fla);

        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Extras come from localAnimes, so after a filter the position refers to the
                // filtered list.
                Intent intent = new Intent(getActivity(), EpisodeList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("anime_name", localAnimes.get(position).getName());
                intent.putExtra("anime_cover", localAnimes.get(position).getCoverURL());
                intent.putExtra("anime_year", localAnimes.get(position).getYear());
                intent.putExtra("anime_type", localAnimes.get(position).getType());
                intent.putExtra("anime_epList", localAnimes.get(position).getEpisodesListURL());
                intent.putExtra("anime_tags", localAnimes.get(position).getTags());
                startActivity(intent);

            }
        });

    }

    /**
     * Keeps an anime if any of its tags, lowercased and stripped of spaces, contains the query
     * normalized the same way. For example, "Slice Of" becomes "sliceof", which matches "Slice of
     * Life" ("sliceoflife"). An empty query keeps every anime that has at least one tag. An anime
     * with no tags is never kept.
     */
    public void filter(String text) {

        List<Anime> filtered = new ArrayList<>();

        for (Anime anime : animes) {

            boolean verif = false;

            for (int j = 0; j < anime.getTags().size(); j++) {

                // Normalizing an already normalized query leaves it unchanged, so repeating this
                // inside the loop gives the same result.
                text = text.toLowerCase().replaceAll(" ", "");
                if (anime.getTags().get(j).toLowerCase().replaceAll(" ", "").contains(text))
                    verif = true;

            }

            if (verif)
                filtered.add(anime);

        }

        localAnimes = filtered;
        fla.filterList(filtered);

    }

}
