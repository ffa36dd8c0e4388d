/*
 * Shows a grid of news entries fetched from a remote page. onCreateView decrypts a stored cipher
 * text into a URL, starts a PostGetter on it and registers that getter with ProcessesManager so it
 * can be cancelled. When the post text arrives, extractNews parses it as a JSON array, resolves
 * each cover index against a local image JSON array, fills the news list and binds it to the grid
 * through NewsListAdapter. Tapping an item opens a dialog that either plays the listed episode
 * through ServerController or opens EpisodeList with the entry's details.
 */
package com.valrevio.animehyper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends Fragment{

    GridView newsList;
    NewsListAdapter nla;
    View progressBar;
    Context context;
    List<News> news;
    Dialog way_selector, quality_selector;
    /**
     * Base64 text of AES cipher output; decrypt turns it into the URL that onCreateView fetches.
     */
    private static final String NEWS_URL_CIPHER =  "XUbqSEaRNVxdEsXj2Kk805kw1pdMoUeupfG+Tn74yV8Sf8yNzaTihG6HjnsSI0Y6+qHv9ly8WOo/7O1lH65lcHTdbOLstVrfGFaR9P8wirQ=";

    /**
     * Created as a field initializer so the launcher is registered before the fragment is created;
     * the callback only reads the result, and the launcher is passed on to ServerController.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> isGranted.booleanValue());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.news_list, container, false);

        context = getContext();

        newsList = view.findViewById(R.id.anime_list);

        progressBar = view.findViewById(R.id.anime_list_loading);

        // Stays visible until the getter reports either result.
        progressBar.setVisibility(View.VISIBLE);

        // Filled by extractNews; the adapter keeps this same list, so grid positions match its
        // indexes.
        news = new ArrayList<>();

        PostGetter p = new PostGetter();

        try {
            // If decryption throws, the listener and the registration below are skipped too, and
            // the spinner stays visible.
            p.GetPost(
                    decrypt(NEWS_URL_CIPHER, Utils.w)
            );
            // The listener is set after the request starts, but onPostExecute runs on the main
            // thread, which is still inside onCreateView here, so no result can arrive before the
            // listener exists.
            p.setPostGetterListener(new PostGetter.PostGetterListener() {
                @Override
                public void onPostGot(String post) {
                    progressBar.setVisibility(View.GONE);
                    startExtracting(post);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Registered so ProcessesManager.cancelProcesses can stop this download.
            ProcessesManager.addProcess(p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utils.FixColumnsWidth(newsList, 180, getContext());

        // One dialog is reused for every tap; showPopUp replaces its content each time.
        way_selector = new Dialog(getContext());

        quality_selector = new Dialog(getContext());

        ((MainActivity) getActivity()).setActionBarTitle("NEWS");

        return view;
    }

    /**
     * Base64-decodes the input, AES-decrypts it with a key built by generateKey from the given
     * string plus the suffix "2005", and turns the plain bytes into text with the platform default
     * charset.
     */
    private String decrypt(String encryptedData, String secretKeyString) throws Exception {
        SecretKeySpec secretKey = generateKey(secretKeyString + "2005");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // A wrong key or damaged data throws here, and onCreateView
        // catches it and starts no request.
        byte[] bytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));

        return new String(bytes);
    }


    /**
     * SHA-256 of the UTF-8 bytes always gives 32 bytes, so any password length yields a 256-bit
     * AES key.
     */
    private SecretKeySpec generateKey(String password) throws Exception {
        // Convert password string to a key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] keyBytes = digest.digest();
        return new SecretKeySpec(keyBytes, "AES");
    }

    public void startExtracting(String post){

        extractNews(post);

    }

    private void extractNews(String post){

        try {
            JSONArray jArray = new JSONArray(post);
            JSONArray images = new JSONArray(Utils.FileToString("im", getActivity()));

            for(int i = 0; i < jArray.length(); i++){

                JSONObject jObject = jArray.getJSONObject(i);

                News a = new News();

                a.setName(jObject.getString("name"));

                // cover is a numeric string used as an index into the local "im" image array; for
                // cover "3" the cover URL is the smallCover of images[3].
                int id = Integer.parseInt(jObject.getString("cover"));

                String coverUrl = images.getJSONObject(id).getString("smallCover");

                a.setCoverURL(coverUrl);

                a.setEpisode(jObject.getString("episode"));

                a.setCopyright(jObject.getString("copyright"));

                a.setYear(jObject.getString("year"));

                a.setEpURL(jObject.getString("epUrl"));

                a.setType(jObject.getString("type"));

                ArrayList<String> episodesList = new ArrayList<>();

                for(int j = 0; j < jObject.getJSONArray("epList").length(); j++){

                    episodesList.add(jObject.getJSONArray("epList").getString(j));

                }

                a.setEpisodesListURL(episodesList);

                ArrayList<String> tags = new ArrayList<>();

                for(int j = 0; j < jObject.getJSONArray("tags").length(); j++){

                    tags.add(jObject.getJSONArray("tags").getString(j));

                }

                a.setTags(tags);

                news.add(a);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so a partial or empty grid is shown.
        nla = new NewsListAdapter(context, news);

        newsList.setAdapter(nla);

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showPopUp(position);

            }
        });
    }

    /**
     * Sets the dialog's content and both click handlers again for each tap, so the handlers read
     * the entry at the tapped position.
     */
    private void showPopUp(int position){

        way_selector.setContentView(R.layout.way_selector);

        ImageView playNow = way_selector.findViewById(R.id.play_episode);
        ImageView showEpisodes = way_selector.findViewById(R.id.show_episodes);

        playNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                way_selector.dismiss();

                ServerController serverController = new ServerController(
                        getActivity()
                );

                serverController.setAnime_name(news.get(position).getName());

                serverController.setAnime_episode(news.get(position).getEpisode());

                serverController.setUrl(news.get(position).getEpURL());

                serverController.setCopyright(news.get(position).getCopyright());

                serverController.setRequestPermissionLauncher(requestPermissionLauncher);

                serverController.show();

            }
        });

        showEpisodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EpisodeList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("anime_name", news.get(position).getName());

                intent.putExtra("anime_cover", news.get(position).getCoverURL());

                intent.putExtra("anime_year", news.get(position).getYear());

                intent.putExtra("anime_type", news.get(position).getType());

                intent.putExtra("anime_epList", news.get(position).getEpisodesListURL());

                intent.putExtra("anime_tags", news.get(position).getTags());

                startActivity(intent);
            }
        });

        // A transparent window background leaves only the layout's own drawing visible instead of
        // the default dialog frame.
        way_selector.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        way_selector.show();

    }

    private void somethingWrong(){

        Toast.makeText(getActivity(), "حدث خطأ", Toast.LENGTH_SHORT).show();

    }

}
