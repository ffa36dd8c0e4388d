/*
 * Builds the home screen from catalogue entries and adverts shown through HomeListAdapter. The
 * first time in a process, InstallList decrypts two request strings with the key from the
 * activity's "w" extra. It sends the first through PostGetter, takes the "url" of each object in
 * the reply, passes those URLs to PostsGetter, then sends the second string. Both texts are
 * written to the "anm" and "ads" files. LoadList then reads those files, either after the write or
 * directly when they are already saved. startExtracting parses them, with covers looked up in the
 * "im" images file. Each step starts the next only from its success callback.
 */
package com.valrevio.animehyper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeList extends Fragment {

    /**
     * Base64 AES ciphertexts that decrypt turns into the request strings for PostGetter.
     */
    private static final String POST_URL_CIPHER = "XUbqSEaRNVxdEsXj2Kk805kw1pdMoUeupfG+Tn74yV96wHrtkha4oZKhMftsAfgX4nFHm+ohlW55CGOS0FqPyKpipexLOqnszCbquwuEnWE=";
    private static final String ADS_URL_CIPHER = "XUbqSEaRNVxdEsXj2Kk805kw1pdMoUeupfG+Tn74yV8Sf8yNzaTihG6HjnsSI0Y6364GiAZG2vK80S4KjQ+CDK1GYnP0BpQ40Gec4K4q3AA=";

    RecyclerView homeList;
    String imagesFile;
    String animesFile;
    String adsFile;
    List<Anime> animes;
    List<Annonce> ads;

    JSONObject categories;

    /**
     * Password for decrypt, taken from the "w" extra of the activity's intent.
     */
    String key;

    /**
     * Raw replies kept until WriteInFile stores them.
     */
    String postsJson = "";
    String adsJson = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.home_list, container, false);

        homeList = v.findViewById(R.id.home_list);

        animes = new ArrayList<>();
        ads = new ArrayList<>();

        imagesFile = Utils.FileToString("im", getActivity());

        key = getActivity().getIntent().getExtras().getString("w");

        // Passed unchanged to HomeListAdapter. It stays null if this parse fails.
        try {
            categories = new JSONObject(Utils.FileToString("cat", getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Utils.catalogueSaved is set once the cache files have been written in this process.
        if(Utils.catalogueSaved)
            LoadList(v);
        else
            InstallList(v);

        ((MainActivity) getActivity()).setActionBarLogo();
        setHasOptionsMenu(true);

        return v;

    }

    /**
     * Chains the requests in a strict order: the post list, then the listed posts, then the
     * adverts, then the file write.
     */
    private void InstallList(View v) {

        PostGetter postGetter = new PostGetter();
        try {

            // Both strings are decrypted before any request starts, so a decryption exception
            // reaches the catch below before anything is registered.
            String postForm = decrypt(POST_URL_CIPHER, key);
            String adsForm = decrypt(ADS_URL_CIPHER, key);

            postGetter.GetPost(postForm);
            postGetter.setPostGetterListener(new PostGetter.PostGetterListener() {
                @Override
                public void onPostGot(String post) {

                    PostsGetter postsGetter = new PostsGetter();
                    List<String> posts = new ArrayList<>();
                    try {

                        JSONArray jsonArray = new JSONArray(post);
                        for(int i = 0; i < jsonArray.length(); i++)
                            posts.add(jsonArray.getJSONObject(i).getString("url").replaceAll("pernalink", "permalink"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    postsGetter.GetPosts(posts);
                    postsGetter.setPostGetterListener(new PostsGetter.PostsGetterListener() {

                        @Override
                        public void onPostsGot(String postsResult) {

                            postsJson = postsResult;
                            PostGetter adsPG = new PostGetter();
                            adsPG.GetPost(adsForm);
                            adsPG.setPostGetterListener(new PostGetter.PostGetterListener() {
                                @Override
                                public void onPostGot(String postResult) {

                                    adsJson = postResult;
                                    Log.d("tester", "e1 : " + postsJson);
                                    Log.d("tester", "e2 : " + adsJson);
                                    // Writes both texts off the main thread. LoadList runs only
                                    // after both writes finish.
                                    new WriteInFile(v).execute(postsJson, adsJson);

                                }

                                @Override
                                public void onError() {

                                }
                            });

                            ProcessesManager.addProcess(adsPG);

                        }

                        @Override
                        public void onError() {

                        }

                    });

                    ProcessesManager.addProcess(postsGetter);

                }

                @Override
                public void onError() {

                }
            });

            ProcessesManager.addProcess(postGetter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the posts text to "anm", then the adverts text to "ads". It then sets the saved flag,
     * so later views skip the requests and read the files.
     */
    private class WriteInFile extends AsyncTask<String, Void, Void> {

        View v;

        public WriteInFile(View v) {
            this.v = v;
        }

        @Override
        protected Void doInBackground(String... strings) {

            Utils.WriteInFile("anm", strings[0], getActivity());
            Utils.WriteInFile("ads", strings[1], getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Utils.catalogueSaved = true;
            LoadList(v);

        }

    }

    /**
     * Reads "anm" first and "ads" only after it. startExtracting runs once both texts are stored
     * in the fields.
     */
    private void LoadList(View v) {

        FileGetter animesFG = new FileGetter();
        animesFG.GetFile("anm", getActivity());
        animesFG.setFileGetterListener(new FileGetter.FileGetterListener() {
            @Override
            public void onFileGot(String content) {

                animesFile = content;
                FileGetter adsFG = new FileGetter();
                adsFG.GetFile("ads", getActivity());
                adsFG.setFileGetterListener(new FileGetter.FileGetterListener() {
                    @Override
                    public void onFileGot(String content) {

                        adsFile = content;
                        startExtracting(v);

                    }

                    @Override
                    public void onError() {

                    }
                });
                ProcessesManager.addProcess(adsFG);

            }

            @Override
            public void onError() {

            }
        });

        ProcessesManager.addProcess(animesFG);

    }

    /**
     * The key is the SHA-256 of the password followed by "2005". The Base64 text is decoded,
     * decrypted with AES, and the bytes are turned into a String with the platform default
     * charset.
     */
    private String decrypt(
            String encryptedMsg, String password) throws Exception {

        SecretKeySpec prettyKey = generateKey(password + "2005");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, prettyKey);

        // Decode the encrypted message from Base64
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedMsg, Base64.DEFAULT));

        return new String(decryptedBytes);

    }

    /**
     * The password's UTF-8 bytes are hashed, and the 32-byte digest is used directly as the AES
     * key.
     */
    private SecretKeySpec generateKey(String password) throws Exception{

        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");

    }

    private void startExtracting(View v) {

        Log.d("tester", "anonces : " + adsFile);

        try {

            // imagesFile was read from "im" in onCreateView. Covers below are indexes into it.
            JSONArray imagesJSA = new JSONArray(imagesFile);
            // Anime entries need "name", "cover", "year", "type", "epList", "tags" and "category".
            // Both loops share one try, so a JSONException in the anime loop skips every advert.
            JSONArray animesJSA = new JSONArray(animesFile);

            for (int i = 0; i < animesJSA.length(); i++) {

                JSONObject animeJO = animesJSA.getJSONObject(i);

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

                // This local list hides the categories field, which is not changed here.
                ArrayList<String> categories = new ArrayList<>();

                for (int j = 0; j < animeJO.getJSONArray("category").length(); j++) {
                    categories.add(animeJO.getJSONArray("category").getString(j));
                }

                anime.setCategory(categories);

                animes.add(anime);

            }

            JSONArray advertsJA = new JSONArray(adsFile);

            for (int i = 0; i < advertsJA.length(); i++) {

                JSONObject advertJO = advertsJA.getJSONObject(i);

                Annonce advert = new Annonce();
                advert.setName(advertJO.getString("name"));
                // One cover index gives an advert both its "smallCover" and its "adCover". For
                // example, cover "0" reads both from the first element of the images array.
                int index = Integer.parseInt(advertJO.getString("cover"));
                advert.setSmallCover(imagesJSA.getJSONObject(index).getString("smallCover"));
                advert.setLargeCover(imagesJSA.getJSONObject(index).getString("adCover"));
                advert.setYear(advertJO.getString("year"));
                advert.setType(advertJO.getString("type"));
                advert.setStory(advertJO.getString("story"));

                ArrayList<String> eps = new ArrayList<>();

                for (int j = 0; j < advertJO.getJSONArray("epList").length(); j++) {
                    eps.add(advertJO.getJSONArray("epList").getString(j));
                }

                advert.setEpisodesListURL(eps);

                ArrayList<String> tags = new ArrayList<>();

                for (int j = 0; j < advertJO.getJSONArray("tags").length(); j++) {
                    tags.add(advertJO.getJSONArray("tags").getString(j));
                }

                advert.setTags(tags);

                ads.add(advert);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        View progressBar = v.findViewById(R.id.loading);
        // Without an advert there is no cover to wait for.
        progressBar.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);

        ImageView annonce_anime_cover = v.findViewById(R.id.annonce_anime_cover);
        // Shows the first advert's large cover, if there is one. Memory caching is bypassed both
        // ways, so the image is reloaded each time.
        if (!ads.isEmpty())
            Picasso.get().load(ads.get(0).getLargeCover())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(annonce_anime_cover, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // The adapter is built even after a partial parse, with whatever entries were added.
        HomeListAdapter homeListAdapter = new HomeListAdapter(animes, ads, categories, getActivity());
        homeList.setHasFixedSize(true);
        homeList.setAdapter(homeListAdapter);
        homeList.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        // Inflates app_menu_fake. Its search_bt item opens the full anime list through
        // MainActivity.toAnimeList.
        inflater.inflate(R.menu.app_menu_fake, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.search_bt) {
            ((MainActivity) getActivity()).toAnimeList();
        }
        return super.onOptionsItemSelected(item);
    }

}
