/*
 * Shows the anime catalogue in a grid, filters it by tag from the action-bar search view, and
 * opens EpisodeList for a tapped item. On the download path, two addresses are decrypted with the
 * password from the activity's "w" extra. An index post yields a list of episode-post URLs, which
 * are fetched together, and then the ads post is fetched. Both results are written off the main
 * thread, after which LoadList reads "anm" back and extractAnimes parses it. Every fetch is
 * registered with ProcessesManager, and no onError branch undoes the loading state.
 */
package com.valrevio.animehyper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of animes. When Utils.catalogueSaved is false, the lists are downloaded, saved to the files
 * "anm" and "ads", and then loaded from "anm". When it is true, the saved file is read directly.
 */
public class AnimeList extends Fragment{

    /**
     * Base64 AES ciphertexts that decrypt into the catalogue index address and the ads address.
     * Decryption needs the key derived from the password in decrypt.
     */
    private static final String
            ENCRYPTED_ANIMES = "XUbqSEaRNVxdEsXj2Kk805kw1pdMoUeupfG+Tn74yV96wHrtkha4oZKhMftsAfgX4nFHm+ohlW55CGOS0FqPyKpipexLOqnszCbquwuEnWE=",
            ENCRYPTED_ADS    = "XUbqSEaRNVxdEsXj2Kk805kw1pdMoUeupfG+Tn74yV8Sf8yNzaTihG6HjnsSI0Y6364GiAZG2vK80S4KjQ+CDK1GYnP0BpQ40Gec4K4q3AA=";

    GridView animeList ;

    Context context ;

    /**
     * imagesJson holds the contents of file "im", a JSON array that extractAnimes indexes by each
     * anime's "cover" value.
     */
    String imagesJson
            ,episodesData="",adsData=""
            ,password;

    AnimeListAdapter animeListAdapter;

    /**
     * animes is the list the grid shows, and click positions index into it. animesSaver keeps the
     * full catalogue that filter searches. After extractAnimes both point to the same list; filter
     * then points animes at a new list and leaves animesSaver unchanged.
     */
    List<Anime> animes ;
    List<Anime> animesSaver ;

    View progressBar ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.anime_list,container,false);

        context = getContext();

        animeList = view.findViewById(R.id.anime_list);

        progressBar = view.findViewById(R.id.anime_list_loading);
        progressBar.setVisibility(View.VISIBLE);

        animes = new ArrayList<>();
        animesSaver = new ArrayList<>();

        // The activity's intent must carry extras. The "w" value is used only to decrypt the two
        // addresses.
        Bundle passwordPackage = getActivity().getIntent().getExtras();
        password = passwordPackage.getString("w");

        imagesJson = Utils.FileToString("im", getActivity());

        if (Utils.catalogueSaved)
            LoadList();
        else
            InstallList();

        Utils.FixColumnsWidth(animeList,150,getContext());
        ((MainActivity)getActivity()).setActionBarTitle("ANIMES");

        return view;

    }

    /**
     * Runs three fetches strictly one after another, each started from the previous one's success
     * callback: index post, then all episode posts, then the ads post. A failure at any step stops
     * the chain and leaves the progress bar visible.
     */
    private void InstallList(){
        try{
            final PostGetter second = new PostGetter();
            // If decryption throws, for example because of a wrong password, the catch below runs
            // and nothing is fetched.
            String postUrl = decrypt(ENCRYPTED_ANIMES,password);
            final String adsUrl = decrypt(ENCRYPTED_ADS,password);

            second.GetPost(postUrl);
            second.setPostGetterListener(new PostGetter.PostGetterListener() {
                @Override
                public void onPostGot(String post) {
                    PostsGetter episodesGetter = new PostsGetter();
                    List<String> urls = new ArrayList<>();
                    try {
                        // A JSONException partway through the index keeps the URLs collected so
                        // far, and those are still fetched.
                        JSONArray epUrlsR = new JSONArray(post);
                        for (int i = 0; i < epUrlsR.length(); i++) {
                            urls.add( epUrlsR.getJSONObject(i)
                                    .getString("url").replaceAll("pernalink","permalink"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    episodesGetter.GetPosts(urls);
                    episodesGetter.setPostGetterListener(new PostsGetter.PostsGetterListener() {
                        @Override
                        public void onPostsGot(String data) {
                            // The combined text of the episode posts is what later becomes file
                            // "anm", which extractAnimes parses as a JSON array of anime objects.
                            episodesData = data;
                            PostGetter adsPost = new PostGetter();
                            adsPost.GetPost(adsUrl);
                            adsPost.setPostGetterListener(new PostGetter.PostGetterListener() {
                                @Override
                                public void onPostGot(String ads) {
                                    adsData = ads;
                                    // The two files are written only after the ads arrive. If the
                                    // ads fetch fails, neither file is written and
                                    // catalogueSaved stays false.
                                    new WriteInFile().execute(episodesData,adsData);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                            ProcessesManager.addProcess(adsPost);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    ProcessesManager.addProcess(episodesGetter);
                }

                @Override
                public void onError() {

                }
            });
            ProcessesManager.addProcess(second);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads file "anm" through FileGetter and passes its text to startExtracting. On error nothing
     * changes, so the progress bar stays visible.
     */
    private void LoadList(){
        FileGetter beenInstalled = new FileGetter();
        beenInstalled.GetFile("anm",getActivity());
        beenInstalled.setFileGetterListener(new FileGetter.FileGetterListener() {
            @Override
            public void onFileGot(String file) {
                startExtracting(file);
            }

            @Override
            public void onError() {

            }
        });
        ProcessesManager.addProcess(beenInstalled);
    }

    /**
     * The key comes from pass with "2005" appended. The Base64 text is decoded, decrypted with the
     * provider's default AES transformation, and turned into a String using the platform default
     * charset.
     */
    private String decrypt(String message , String pass) throws Exception{
        SecretKeySpec sks = generateKey(pass+"2005");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE,sks);
        byte[] decrypted = cipher.doFinal(Base64.decode(message,Base64.DEFAULT));
        return new String(decrypted);
    }

    /**
     * The 32-byte SHA-256 digest of the UTF-8 bytes is used directly as the key, so it is a
     * 256-bit AES key.
     */
    private SecretKeySpec generateKey(String pass) throws Exception{
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] password = pass.getBytes("UTF-8");
        sha.update(password, 0, password.length);
        byte[] key = sha.digest();
        return new SecretKeySpec(key, "AES");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so that only the items from app_menu appear while this
        // fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.app_menu, menu);

        MenuItem searchViewMenuItem = menu.findItem(R.id.search_bar);
        SearchView mSearchView = (SearchView)searchViewMenuItem.getActionView();
        searchViewMenuItem.setActionView(mSearchView);

        // Both submitting and typing re-run the filter, so the grid narrows with every keystroke.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filter(s);
                return true;
            }
        });

    }

    /**
     * An anime is kept when any of its tags, lowercased with spaces removed, contains the query
     * normalized the same way. For example, the query "Slice Of" becomes "sliceof", which matches
     * the tag "slice of life" ("sliceoflife"). An empty query keeps every anime with at least one
     * tag, and an anime with no tags is never kept.
     */
    public void filter(String text){
        List<Anime> filtered = new ArrayList<>();

        for (Anime anime : animesSaver){
            boolean wont_show = true;
            for (int j = 0 ; j < anime.getTags().size() ; j ++){
                if (anime.getTags().get(j).toLowerCase().replaceAll(" ","").contains(
                        text.toLowerCase().replaceAll(" ",""))
                ) {
                    wont_show = false;
                }
            }
            if (!wont_show) {
                filtered.add(anime);
            }
        }

        // animes is replaced so that item clicks index the filtered list the adapter now shows.
        animes = filtered;

        animeListAdapter.filterList(filtered);

    }

    public void startExtracting(String file){

        // The search menu is enabled only here, once catalogue text has arrived, and before
        // extractAnimes creates the adapter that filter uses.
        setHasOptionsMenu(true);
        progressBar.setVisibility(View.GONE);

        extractAnimes(file);

    }

    private void extractAnimes(String file){

        try {

            JSONArray animesA = new JSONArray(file);

            JSONArray imagesA = new JSONArray(imagesJson);

            for (int i = 0 ; i < animesA.length() ; i++){

                JSONObject animeJO = animesA.getJSONObject(i);
                Anime anime = new Anime();

                anime.setName(animeJO.getString("name"));

                // "cover" must be a decimal string that indexes into the images array, and that
                // entry's "smallCover" address is used. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                String coverURL = imagesA.getJSONObject(Integer.parseInt(animeJO.getString("cover")))
                        .getString("smallCover");

                anime.setCoverURL(coverURL);
                anime.setYear(animeJO.getString("year"));
                anime.setType(animeJO.getString("type"));

                ArrayList<String> epList = new ArrayList<>();
                for (int j = 0 ; j < animeJO.getJSONArray("epList").length();j++)
                    epList.add(animeJO.getJSONArray("epList").getString(j));
                anime.setEpisodesListURL(epList);

                ArrayList<String> tags = new ArrayList<>();
                for (int j = 0 ; j < animeJO.getJSONArray("tags").length();j++)
                    tags.add(animeJO.getJSONArray("tags").getString(j));
                anime.setTags(tags);

                // If a JSONException ends the loop early, the animes already added are still
                // shown.
                animes.add(anime);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // From here on both fields refer to the same list until filter reassigns animes.
        animesSaver = animes;

        animeListAdapter = new AnimeListAdapter(context,animes);

        animeList.setAdapter(animeListAdapter);

        animeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(),EpisodeList.class);
                // FLAG_ACTIVITY_NEW_TASK is set on an intent started from the fragment's activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("anime_name", animes.get(position).getName());
                intent.putExtra("anime_cover", animes.get(position).getCoverURL());
                intent.putExtra("anime_year", animes.get(position).getYear());
                intent.putExtra("anime_type", animes.get(position).getType());
                // The episode URL and tag lists are passed as ArrayList extras, which are
                // serializable.
                intent.putExtra("anime_epList", animes.get(position).getEpisodesListURL());
                intent.putExtra("anime_tags", animes.get(position).getTags());
                startActivity(intent);

            }
        });

    }

    /**
     * Writes the episode data to "anm" and the ads data to "ads" on a background thread.
     * onPostExecute then runs on the main thread and reloads the catalogue from the file rather
     * than parsing episodesData directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class WriteInFile extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... strings) {
            Utils.WriteInFile("anm",strings[0],getActivity());
            Utils.WriteInFile("ads",strings[1],getActivity());
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The flag is set only after both writes, so a later onCreateView takes the LoadList
            // branch instead of downloading again.
            Utils.catalogueSaved = true;
            LoadList();
        }

    }

}
