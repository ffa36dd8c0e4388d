/*
 * Shows one anime's details and its episode list, and keeps the user's favorites and per-episode
 * watch marks in app files as JSON arrays. Every fifth open first loads an interstitial ad, and
 * startIt runs once that ad closes or fails. startIt fetches posts through PostsGetter and
 * registers the request with ProcessesManager, so onStop can cancel it and onRestart can ask
 * again. startExtracting parses the answer's "Anime" and "Episodes" arrays into the views and the
 * adapter, then wires the buttons. Search narrows episodesSave into episodes, the list the adapter
 * shows and the one that row positions index.
 */
package com.valrevio.animehyper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeList extends AppCompatActivity {

    /**
     * Prefix of the per-anime watch file: the name is this prefix plus anime_name, and the file
     * holds a JSON array of {"episode": name} objects.
     */
    private static final String WATCH_STATE_FILE = "watch-";
    /**
     * File holding a JSON array of favorite anime objects, matched by their "name" key.
     */
    private static final String FAV_LIST_FILE = "fav_list";
    String anime_name, anime_year, anime_type, anime_cover_id;
    ArrayList<String> anime_epList, anime_tags;
    RecyclerView episodesList;
    boolean favorited;
    EpisodeListAdapter adapter;
    /**
     * episodesSave holds the full parsed list. episodes is the list shown, which is either the
     * same object or a search result, and adapter positions index into it.
     */
    List<Episode> episodes, episodesSave;
    NestedScrollView nestedScrollView;
    LinearLayoutManager layoutManager;
    /**
     * True while the search button will open the search dialog; false while a filtered list is
     * shown and the button resets it.
     */
    boolean search_enabled = true;
    // Set from the posts request until its answer; a request that onStop cancels leaves it set.
    boolean postsPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episode_list);

        // Cancels requests still registered before this screen starts its own.
        ProcessesManager.cancelProcesses();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle bundle = getIntent().getExtras();
        anime_name = bundle.getString("anime_name");
        anime_year = bundle.getString("anime_year");
        anime_type = bundle.getString("anime_type");
        anime_epList = bundle.getStringArrayList("anime_epList");
        anime_tags = bundle.getStringArrayList("anime_tags");

        episodesList = findViewById(R.id.episodes_list);

        // List height is the screen height minus Utils.DpToPx(125); e.g. a 1920 px screen with
        // DpToPx returning 250 gives 1670 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        height = height - Utils.DpToPx(125, EpisodeList.this);
        episodesList.getLayoutParams().height = height;
        episodesList.requestLayout();

        nestedScrollView = findViewById(R.id.scroll_episodes);

        layoutManager = new LinearLayoutManager(EpisodeList.this);
        episodesList.setLayoutManager(layoutManager);

        // The counter lives in Utils and so outlasts this activity; opens 5, 10, 15 and so on take
        // the ad path.
        Utils.episodeListOpens++;

        if (Utils.episodeListOpens%5 == 0 ){
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd( "YOUR_AD_UNIT_ID", this);
            // onAdHidden, onAdLoadFailed and onAdDisplayFailed each call startIt, so content loads
            // after the ad is closed or fails.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if ( interstitialAd.isReady() )
                    {
                        interstitialAd.showAd();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    startIt();
                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    startIt();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    startIt();
                }
            });
            interstitialAd.loadAd();
        } else {
            startIt();
        }
    }

    private void startIt() {
        // Set before the request and cleared by either callback; onRestart reads it to decide
        // whether to ask again.
        postsPending = true;
        // Initialize the new post Getter class
        PostsGetter postsGetter = new PostsGetter();
        // Intialize the getposts function to start getting posts
        postsGetter.GetPosts(anime_epList);
        // Set the postGetterListener
        postsGetter.setPostGetterListener(new PostsGetter.PostsGetterListener() {
            // On Posts Got
            @Override
            public void onPostsGot(String postsString) {
                postsPending = false;
                startExtracting(postsString);
            }

            // On Error
            @Override
            public void onError() {
                postsPending = false;
                somethingWrong();
            }
        });

        // Registering the request lets onStop cancel it through ProcessesManager.
        ProcessesManager.addProcess(postsGetter);

        // The favorite state comes from the intent's name, so it does not wait for the posts.
        CheckFavorite(anime_name);
    }

    /**
     * Reads the favorites file and sets favorited when any entry's "name" equals animeName. A
     * parse error leaves it false. The badge then takes the favorite button's full width, or is
     * hidden and set to DpToPx(35).
     */
    private void CheckFavorite(String animeName) {
        String fav_list = Utils.FileToString(FAV_LIST_FILE, EpisodeList.this);
        try {
            if (fav_list.equals("[]")) {
                favorited = false;
            } else {
                favorited = false;
                JSONArray favList = new JSONArray(fav_list);
                for (int i = 0; i < favList.length(); i++) {
                    if (favList.getJSONObject(i).getString("name").equals(animeName)) {
                        favorited = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View favorite_button = findViewById(R.id.favorite_button);
        View favorite_badge = findViewById(R.id.favorite_badge);

        if (favorited) {
            favorite_badge.setVisibility(View.VISIBLE);
            favorite_badge.getLayoutParams().width = favorite_button.getLayoutParams().width;
            favorite_badge.requestLayout();
        } else {
            favorite_badge.setVisibility(View.GONE);
            favorite_badge.getLayoutParams().width = Utils.DpToPx(35, EpisodeList.this);
            favorite_badge.requestLayout();
        }
    }

    /**
     * Removes every favorites entry named anime_name, or appends a new entry built from the
     * intent's fields and the cover id read by extractAnimeInfo. It then animates the badge and
     * flips favorited.
     */
    public void toFavorite() {
        String fav_list = Utils.FileToString(FAV_LIST_FILE, EpisodeList.this);
        View favorite_button = findViewById(R.id.favorite_button);
        View favorite_badge = findViewById(R.id.favorite_badge);
        try {
            if (favorited) {
                JSONArray favList = new JSONArray(fav_list);
                JSONArray newFavList = new JSONArray();
                for (int i = 0; i < favList.length(); i++) {
                    if (!favList.getJSONObject(i).getString("name").equals(anime_name)) {
                        newFavList.put(favList.getJSONObject(i));
                    }
                }
                // Every duplicate entry with this name is dropped, not only the first.
                Utils.WriteInFile(FAV_LIST_FILE, newFavList.toString(), EpisodeList.this);

                Animator animator = new Animator();
                // Shrinks the badge to 35 over 300 and hides it once the animation ends.
                animator.AnimateWidth(favorite_badge, 35, 300);
                animator.setAnimationListener(new Animator.AnimationListener() {
                    @Override
                    public void onAnimationFinish() {
                        favorite_badge.setVisibility(View.GONE);
                    }
                });
            } else {
                JSONArray favList = new JSONArray(fav_list);
                JSONObject anime = new JSONObject();
                anime.put("name", anime_name);
                anime.put("cover", anime_cover_id);
                anime.put("year", anime_year);
                anime.put("type", anime_type);
                anime.put("epList", new JSONArray(anime_epList));
                anime.put("tags", new JSONArray(anime_tags));
                favList.put(anime);
                Utils.WriteInFile(FAV_LIST_FILE, favList.toString(), EpisodeList.this);

                // Made visible before it grows so the growth can be seen; the target is the
                // button's pixel width converted to dp.
                favorite_badge.setVisibility(View.VISIBLE);
                Animator animator = new Animator();
                animator.AnimateWidth(favorite_badge, Utils.PxToDp(favorite_button.getWidth(), EpisodeList.this), 300);
                animator.setAnimationListener(new Animator.AnimationListener() {
                    @Override
                    public void onAnimationFinish() {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Flipped after either branch, even when parsing the file threw.
        favorited = !favorited;
    }

    public void startExtracting(final String postsString) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // extractEpisodes must run before the listeners below, since the last-watched listener
        // reads episodes.
        extractAnimeInfo(postsString);
        extractEpisodes(postsString);

        View last_watched = findViewById(R.id.last_watched_button);
        last_watched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the outer view down, then picks the highest index marked watched in the
                // shown list; e.g. watched 0, 1 and 4 gives 4, and none watched gives 0.
                nestedScrollView.scrollTo(0, nestedScrollView.getBottom());
                int position = 0;
                for (int i = 0; i < episodes.size(); i++) {
                    if (episodes.get(i).isWatched())
                        position = i;
                }
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        });

        View search = findViewById(R.id.search_button);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search dialog, or clears the filter and restores the search icon.
                if (search_enabled) {
                    performSearch();
                    ImageView imageView = findViewById(R.id.search_button);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
                } else {
                    resetList();
                    ImageView imageView = findViewById(R.id.search_button);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                }
                search_enabled = !search_enabled;
            }
        });
    }

    private void performSearch() {
        final Dialog search_pop = new Dialog(EpisodeList.this);
        search_pop.setContentView(R.layout.search_episode);
        final EditText search_bar = search_pop.findViewById(R.id.search_episode);
        search_bar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action submits just as the dialog's button does.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchIt(v.getText().toString());
                    search_pop.dismiss();
                    return true;
                }
                return false;
            }
        });

        View search_btn = search_pop.findViewById(R.id.search_button);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the dialog closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_bar.getWindowToken(), 0);
                searchIt(search_bar.getText().toString());
                search_pop.dismiss();
            }
        });

        search_pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        search_pop.show();
    }

    /**
     * Shows the query, strips spaces from it and from each name, then keeps the names that contain
     * it, case-sensitively. e.g. query "1" keeps "Episode 1", "Episode 10" and "Episode 12"; an
     * empty query keeps all.
     */
    private void searchIt(final String toSearch) {
        TextView textView = findViewById(R.id.search_word);
        textView.setText(toSearch);

        String search_v = toSearch;
        search_v = search_v.replaceAll(" ", "");
        List<Episode> search_list = new ArrayList<>();
        for (int i = 0; i < episodesSave.size(); i++) {
            String ep_name = episodesSave.get(i).getEpisode();
            ep_name = ep_name.replaceAll(" ", "");
            if (ep_name.contains(search_v)) {
                search_list.add(episodesSave.get(i));
            }
        }
        // episodes is reassigned along with the adapter's list, so the positions clicked in rows
        // index the shown episodes.
        episodes = search_list;
        adapter.filter(search_list);
    }

    private void resetList() {
        TextView textView = findViewById(R.id.search_word);
        textView.setText("حلقات الأنمي");
        // Restores the full list object, so episodes and episodesSave are the same again.
        episodes = episodesSave;
        adapter.filter(episodes);
    }

    private void extractAnimeInfo(final String postsString) {
        try {
            // Only the first object of the "Anime" array is used.
            JSONObject anime = new JSONObject(postsString).getJSONArray("Anime").getJSONObject(0);

            final View anime_cover_loading = findViewById(R.id.anime_cover_loading);
            final ImageView anime_cover = findViewById(R.id.anime_cover);

            anime_cover_id = anime.getString("cover");

            // The cover loads only when the "image_setting" file contains "false"; otherwise the
            // loading view is hidden at once. The cover value is an index into the JSON array in
            // file "im", whose "largeCover" gives the URL.
            if (Utils.FileToString("image_setting", EpisodeList.this).contains("false")) {
                String imgList = Utils.FileToString("im", EpisodeList.this);
                JSONArray pictures = new JSONArray(imgList);
                int coverId = Integer.parseInt(anime.getString("cover"));
                String coverUrl = pictures.getJSONObject(coverId).getString("largeCover");
                Picasso.get()
                        .load(coverUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(anime_cover, new Callback() {
                            @Override
                            public void onSuccess() {
                                anime_cover_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
            } else
                anime_cover_loading.setVisibility(View.GONE);

            // These locals hide the fields of the same names; the fields keep the intent's values.
            CollapsingToolbarLayout anime_name = findViewById(R.id.anime_name);
            anime_name.setTitle(anime.getString("name"));

            TextView anime_type = findViewById(R.id.anime_type);
            anime_type.setText(anime.getString("type"));

            TextView anime_state = findViewById(R.id.anime_state);
            anime_state.setText(anime.getString("state"));

            TextView anime_story = findViewById(R.id.anime_story);
            anime_story.setText(anime.getString("story"));

            View anime_more_info = findViewById(R.id.anime_more_info);
            anime_more_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EpisodeList.this, AnimeInfo.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // If a key is missing, the extras already put stay and the activity still
                    // starts.
                    try {
                        intent.putExtra("anime_name", anime.getString("name"));
                        intent.putExtra("anime_story", anime.getString("story"));
                        intent.putExtra("anime_epNum", anime.getString("epNum"));
                        intent.putExtra("anime_season", anime.getString("season"));
                        intent.putExtra("anime_studio", anime.getString("studio"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    startActivity(intent);
                }
            });

            // The favorite button gets its listener only here, after the posts have been parsed.
            View favorite_button = findViewById(R.id.favorite_button);
            favorite_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toFavorite();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an Episode per "Episodes" entry. On a JSON error, the episodes parsed before it are
     * kept and still shown.
     */
    private void extractEpisodes(final String postsString) {
        episodes = new ArrayList<>();
        episodesSave = new ArrayList<>();
        try {
            JSONArray episodes_array = new JSONObject(postsString).getJSONArray("Episodes");
            for (int i = 0; i < episodes_array.length(); i++) {
                JSONObject epObject = episodes_array.getJSONObject(i);
                Episode episode = new Episode();
                episode.setEpisode(epObject.getString("episode"));
                episode.setEpURL(epObject.getString("epUrl"));
                episode.setCopyright(epObject.getString("copyright"));
                episode.setFlr(epObject.getBoolean("flr"));
                // CheckWatchState lists and reads the files once for each episode.
                episode.setWatched(CheckWatchState(epObject.getString("episode")));
                episodes.add(episode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both fields point to the same list object until a search replaces episodes.
        episodesSave = episodes;
        adapter = new EpisodeListAdapter(this, EpisodeList.this, episodes);
        episodesList.setAdapter(adapter);
        episodesList.setLayoutManager(layoutManager);
    }

    /**
     * Looks for this anime's watch file among the app files. If it is absent, it is created
     * holding "[]" and false is returned. Otherwise returns true when any entry's "episode" equals
     * episode_name; a parse error gives false.
     */
    public boolean CheckWatchState(final String episode_name) {
        boolean episodeState = false;
        boolean watch_file = false;
        String[] files = fileList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(WATCH_STATE_FILE + anime_name))
                watch_file = true;
        }
        if (!watch_file)
            Utils.WriteInFile(WATCH_STATE_FILE + anime_name, "[]", EpisodeList.this);
        if (watch_file) {
            String Anime_episodes = Utils.FileToString(WATCH_STATE_FILE + anime_name, EpisodeList.this);
            try {
                JSONArray anime_episodes_array = new JSONArray(Anime_episodes);
                for (int x = 0; x < anime_episodes_array.length(); x++) {
                    if (anime_episodes_array.getJSONObject(x).getString("episode").equals(episode_name))
                        episodeState = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return episodeState;
    }

    /**
     * Appends an entry for the episode at position in the shown list, or removes every entry with
     * its name. It then tints the icon green for watched or white, and updates the model so a
     * rebind shows the same color.
     */
    public void flipWatchState(final int position, final ImageView imageView) {
        boolean before = episodes.get(position).isWatched();
        String anime_episodes = Utils.FileToString(WATCH_STATE_FILE + anime_name, EpisodeList.this);
        try {
            if (!before) {
                JSONArray episodes_array = new JSONArray(anime_episodes);
                JSONObject ep = new JSONObject();
                ep.put("episode", episodes.get(position).getEpisode());
                episodes_array.put(ep);
                Utils.WriteInFile(WATCH_STATE_FILE + anime_name, episodes_array.toString(), EpisodeList.this);
            }
            if (before) {
                JSONArray episodes_array = new JSONArray(anime_episodes);
                JSONArray new_eps_array = new JSONArray();
                for (int i = 0; i < episodes_array.length(); i++) {
                    if (!episodes_array.getJSONObject(i).getString("episode").equals(episodes.get(position).getEpisode())) {
                        new_eps_array.put(episodes_array.getJSONObject(i));
                    }
                }
                Utils.WriteInFile(WATCH_STATE_FILE + anime_name, new_eps_array.toString(), EpisodeList.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean watched = !before;
        if (watched)
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(EpisodeList.this, R.color.green_100)));
        else
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(EpisodeList.this, R.color.white)));

        episodes.get(position).setWatched(watched);
    }

    public void OnItemClick(final int position) {
        ServerController serverController = new ServerController(EpisodeList.this);
        serverController.setAnime_name(anime_name);
        serverController.setAnime_episode(episodes.get(position).getEpisode());
        serverController.setUrl(episodes.get(position).getEpURL());
        serverController.setCopyright(episodes.get(position).getCopyright());
        serverController.setRequestPermissionLauncher(requestPermissionLauncher);
        serverController.show();
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as registerForActivityResult requires. The result is ignored.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult( new ActivityResultContracts.RequestPermission(), isGranted-> {  } );

    // Something Went Wrong back function
    private void somethingWrong() {
        Toast.makeText(EpisodeList.this, "حدث خطأ", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        // Pending requests are cancelled before the activity stops, so their callbacks cannot
        // update views on a stopped screen; onRestart asks again for posts that had not come.
        ProcessesManager.cancelProcesses();
        // Requests are cancelled before super.onStop runs.
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks again only when the posts answer never came; a finished load is not repeated.
        if (postsPending)
            startIt();
    }
}
