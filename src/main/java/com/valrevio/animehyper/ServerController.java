package com.valrevio.animehyper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class ServerController {
    /**
     * Shown as "name - episode" in the quality dialog title and passed with each download request,
     * together with anime_episode.
     */
    private String anime_name;
    private String anime_episode;
    /**
     * The post link. It must be set before show, because show calls contains on it and a null
     * value throws NullPointerException.
     */
    private String url;
    private final Context context;
    /**
     * Read only as "rotate" (use the rotated player) or "none" (downloads allowed). Any other
     * value plays normally and blocks downloads. It must be non-null before a quality row is
     * tapped.
     */
    private String copyright;
    /**
     * Used only when a download tap finds storage write permission missing; it asks for the
     * permission and that tap goes no further.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * The context opens every dialog, toast and activity here. LoadAd also casts it to Activity.
     */
    public ServerController(Context context) {
        this.context = context;
    }

    public void setAnime_name(String anime_name) {
        this.anime_name = anime_name;
    }

    public void setAnime_episode(String anime_episode) {
        this.anime_episode = anime_episode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setRequestPermissionLauncher(ActivityResultLauncher<String> requestPermissionLauncher) {
        this.requestPermissionLauncher = requestPermissionLauncher;
    }

    public void show() {
        // Any link without instagram.com, including an empty one, goes to the Facebook servers.
        if (url.contains("instagram.com")) {
            showInstagramServers();
        } else {
            showFacebookServers();
        }
    }

    private void showInstagramServers() {
        // Offers four Instagram servers. Nothing here dismisses the selector, so it stays open and
        // another server can be tried after a failure.
        Dialog server_selector = new Dialog(context);
        server_selector.setContentView(R.layout.server_selector_instagram);

        server_selector.findViewById(R.id.server_1).setOnClickListener(view -> InstagramServer1());
        server_selector.findViewById(R.id.server_2).setOnClickListener(view -> InstagramServer2());
        server_selector.findViewById(R.id.server_3).setOnClickListener(view -> InstagramServer3());
        server_selector.findViewById(R.id.server_4).setOnClickListener(view -> {
            // Server 4 needs a logged-in Instagram session cookie
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored cookie falls back to "DEFAULT" when nothing was saved. That text has no
            // sessionid, so a user who never logged in gets the login prompt instead of a request.
            String bearer = pref.getString("KEY_INS_COOKIE","DEFAULT");
            if (bearer.contains("sessionid")) {
                InstagramServer4();
            } else {
                showInstagramLogin();
            }
        });

        // The transparent window background lets the layout draw its own shape in place of the
        // default dialog background.
        server_selector.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        server_selector.show();
    }

    private void showFacebookServers() {
        // Offers two Facebook servers: one fetches the page as plain text, the other loads it in a
        // WebView.
        Dialog server_selector = new Dialog(context);
        server_selector.setContentView(R.layout.server_selector_facebook);

        server_selector.findViewById(R.id.server_1).setOnClickListener(v -> FacebookServer1());
        server_selector.findViewById(R.id.server_2).setOnClickListener(v -> FacebookServer2());

        server_selector.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        server_selector.show();
    }

    /**
     * Fetches through LinkGetter with the post rewritten to its /tv/ form. The single result is
     * always labelled 720p because no height is read.
     */
    private void InstagramServer1() {
        PleaseWait.show(context);

        String the_url = url;
        if (the_url.contains("/p/")) {
            the_url = the_url.replace("/p/", "/tv/");
        }

        LinkGetter linkGetter = new LinkGetter();
        linkGetter.GetLinkDirect(the_url, "");
        linkGetter.setLinkGetterListener(new LinkGetter.LinkGetterListener() {
            @Override
            public void onLinkGot(String link) {
                PleaseWait.dismiss();
                // One label and one link at the same index, the pairing that showQualitySelector
                // relies on.
                List<String> quality_list = new ArrayList<>();
                List<String> url_list = new ArrayList<>();
                quality_list.add("HD (720p)");
                url_list.add(link);

                showQualitySelector(quality_list, url_list);
            }

            @Override
            public void onError() {
                PleaseWait.dismiss();
                // Code -1 marks a failed fetch on every server. Replies that arrive but hold no
                // link use 0.
                somethingWrong(-1);
            }
        });
        // Each server registers its running getter with ProcessesManager right after setting it
        // up.
        ProcessesManager.addProcess(linkGetter);
    }

    /**
     * Mirror of the first server: /tv/ links are turned back into /p/ before the same LinkGetter
     * call, so the two servers try both forms of a post.
     */
    private void InstagramServer2() {
        PleaseWait.show(context);

        String the_url=url;
        if (the_url.contains("/tv/")) {
            the_url = the_url.replace("/tv/", "/p/");
        }

        LinkGetter linkGetter=new LinkGetter();
        linkGetter.GetLinkDirect(the_url,"");
        linkGetter.setLinkGetterListener(new LinkGetter.LinkGetterListener() {
            @Override
            public void onLinkGot(String link) {
                PleaseWait.dismiss();
                List<String> quality_list=new ArrayList<>();
                List<String> url_list=new ArrayList<>();
                quality_list.add("HD (720p)");
                url_list.add(link);

                showQualitySelector(quality_list,url_list);
            }

            @Override
            public void onError() {
                PleaseWait.dismiss();
                somethingWrong(-1);
            }
        });
        ProcessesManager.addProcess(linkGetter);
    }

    /**
     * Queries the Instagram GraphQL endpoint without a cookie, then reads whichever of two reply
     * shapes comes back.
     */
    private void InstagramServer3() {
        PleaseWait.show(context);
        StringGetter stringGetter = new StringGetter();
        // The shortcode parameter is Utils.simplify applied to url, and the query hash is sent as
        // written.
        String the_url = "https://www.instagram.com/graphql/query/?query_hash=5789ea2c88978c55ccd762cb99e7b8bf&shortcode=" + Utils.simplify(url);
        stringGetter.Get(the_url, "", "");
        stringGetter.setListener(new StringGetter.StringGetterListener() {
            @Override
            public void onGot(String result) {
                PleaseWait.dismiss();
                // In the data shape there is one video_url plus the video's dimensions, so the
                // list gets one entry labelled by its height.
                if (result.contains("\"data\"")) {
                    try {
                        JSONObject reader = new JSONObject(result);
                        String link_720 = reader.getJSONObject("data").getJSONObject("shortcode_media").getString("video_url");
                        int height = reader.getJSONObject("data").getJSONObject("shortcode_media").getJSONObject("dimensions").getInt("height");

                        List<String> quality_list = new ArrayList<>();
                        List<String> url_list = new ArrayList<>();

                        // Exactly one of these two checks matches. A height of 640 gives HD
                        // (720p), and 480 or less gives SD (360p). Either label names the same
                        // single link.
                        if (height > 480) {
                            quality_list.add("HD (720p)");
                        }

                        if (height <= 480) {
                            quality_list.add("SD (360p)");
                        }

                        url_list.add(link_720);
                        showQualitySelector(quality_list, url_list);

                    } catch (JSONException e) {
                        // A reply that lacks a field holds no usable video, as code 0 tells.
                        e.printStackTrace();
                        somethingWrong(0);
                    }
                } else if (result.contains("\"items\"")) {
                    try {
                        JSONObject reader = new JSONObject(result);
                        JSONArray qualities = reader.getJSONArray("items").getJSONObject(0).getJSONArray("video_versions");
                        List<String> quality_list_str = new ArrayList<>();
                        List<String> url_list_str = new ArrayList<>();
                        // Heights are labelled in bands: 360 or less is SD (360p), 361 to 480 is
                        // HD (480p), and anything above is HD (720p). Heights 720, 480 and 360
                        // give three rows in that order, with their urls at matching indexes. An
                        // empty video_versions gives a selector with no rows.
                        for (int i = 0; i < qualities.length(); i++) {
                            JSONObject quality = qualities.getJSONObject(i);
                            int the_height = quality.getInt("height");
                            if (the_height <= 360) {
                                quality_list_str.add("SD (360p)");
                            } else if (the_height <= 480) {
                                quality_list_str.add("HD (480p)");
                            } else {
                                quality_list_str.add("HD (720p)");
                            }
                            url_list_str.add(quality.getString("url"));
                        }
                        showQualitySelector(quality_list_str, url_list_str);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        somethingWrong(0);
                    }
                } else {
                    // A reply with neither key also ends as code 0.
                    somethingWrong(0);
                }
            }

            @Override
            public void onError() {
                PleaseWait.dismiss();
                somethingWrong(-1);
            }
        });
        ProcessesManager.addProcess(stringGetter);
    }

    /**
     * Same request and parsing as the third server, except that the saved Instagram cookie goes in
     * as the third StringGetter argument. The click handler only calls this when that cookie
     * contains sessionid.
     */
    private void InstagramServer4() {
        PleaseWait.show(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The cookie is read again here, so the request carries whatever is stored at the moment
        // it is sent.
        String bearer = pref.getString("KEY_INS_COOKIE","DEFAULT");

        StringGetter stringGetter = new StringGetter();
        String the_url = "https://www.instagram.com/graphql/query/?query_hash=5789ea2c88978c55ccd762cb99e7b8bf&shortcode=" + Utils.simplify(url);
        stringGetter.Get(the_url, "", bearer);
        stringGetter.setListener(new StringGetter.StringGetterListener() {
            @Override
            public void onGot(String result) {
                PleaseWait.dismiss();
                // Both reply shapes, and the code 0 cases, are handled exactly as in the third
                // server.
                if (result.contains("\"data\"")) {
                    try {
                        JSONObject reader = new JSONObject(result);
                        String link_720 = reader.getJSONObject("data").getJSONObject("shortcode_media").getString("video_url");
                        int height = reader.getJSONObject("data").getJSONObject("shortcode_media").getJSONObject("dimensions").getInt("height");

                        List<String> quality_list = new ArrayList<>();
                        List<String> url_list = new ArrayList<>();

                        if (height > 480) {
                            quality_list.add("HD (720p)");
                        }

                        if (height <= 480) {
                            quality_list.add("SD (360p)");
                        }

                        url_list.add(link_720);
                        showQualitySelector(quality_list, url_list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        somethingWrong(0);
                    }
                } else if (result.contains("\"items\"")) {
                    try {
                        JSONObject reader = new JSONObject(result);
                        JSONArray qualities = reader.getJSONArray("items").getJSONObject(0).getJSONArray("video_versions");
                        List<String> quality_list_str = new ArrayList<>();
                        List<String> url_list_str = new ArrayList<>();
                        for (int i = 0; i < qualities.length(); i++) {
                            JSONObject quality = qualities.getJSONObject(i);
                            int the_height = quality.getInt("height");
                            if (the_height <= 360) {
                                quality_list_str.add("SD (360p)");
                            } else if (the_height <= 480) {
                                quality_list_str.add("HD (480p)");
                            } else {
                                quality_list_str.add("HD (720p)");
                            }
                            url_list_str.add(quality.getString("url"));
                        }
                        showQualitySelector(quality_list_str, url_list_str);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        somethingWrong(0);
                    }
                } else {
                    somethingWrong(0);
                }
            }

            @Override
            public void onError() {
                PleaseWait.dismiss();
                somethingWrong(-1);
            }
        });
        ProcessesManager.addProcess(stringGetter);
    }

    /**
     * Fetches the page at url as text and searches it for video links in three formats, tried in
     * order. Only the first format found is used.
     */
    private void FacebookServer1() {
        PleaseWait.show(context);
        StringGetter stringGetter = new StringGetter();
        stringGetter.Get(url, "", "");
        stringGetter.setListener(new StringGetter.StringGetterListener() {
            @Override
            public void onGot(String result) {
                PleaseWait.dismiss();
                String high_quality = "";
                String low_quality = "";

                if (result.contains("hd_src")) {
                    // Each link is the quoted text after its key; a missing marker, as with
                    // hd_src:null, leaves it empty.
                    high_quality = Utils.between(result, ",hd_src:\"", "\",sd_src:");
                    low_quality = Utils.between(result, "\",sd_src:\"", "\",hd_tag:\"");
                } else if (result.contains("playable_url_quality_hd")) {
                    high_quality = Utils.between(result, "playable_url_quality_hd\":\"", "\",\"spherical_video").replaceAll("\\\\", "").replaceAll("u0025", "%").replace("&amp;", "&");
                    // The SD link runs up to where the HD key begins, so it depends on the HD key
                    // following it directly.
                    low_quality = Utils.between(result, "playable_url\":\"", "\",\"playable_url_quality_hd").replaceAll("\\\\", "").replaceAll("u0025", "%").replace("&amp;", "&");
                } else if (result.contains("og:video")) {
                    // The last og:video meta tag, if there is one, only fills the SD entry.
                    Element soup = Jsoup.parse(result).select("meta[property=\"og:video\"]").last();
                    if (soup != null)
                        low_quality = soup.attr("content");
                }

                // not_founds counts missing links out of two. Only an SD link gives 1 and a
                // one-row selector; no link at all gives 2 and code 0.
                int not_founds = 0;
                List<String> quality_list = new ArrayList<>();
                List<String> url_list = new ArrayList<>();

                // An empty result and the literal text null both count as missing.
                if (!high_quality.equals("") && !high_quality.equals("null") && high_quality != null) {
                    // HD is added first, so when both links exist HD is row 0 and SD is row 1.
                    quality_list.add("HD(720p)");
                    url_list.add(high_quality);
                } else {
                    not_founds++;
                }

                if (!low_quality.equals("") && !low_quality.equals("null") && low_quality != null) {
                    quality_list.add("SD(360p)");
                    url_list.add(low_quality);
                } else {
                    not_founds++;
                }

                if (not_founds < 2) {
                    showQualitySelector(quality_list, url_list);
                } else {
                    somethingWrong(0);
                }
            }

            @Override
            public void onError() {
                PleaseWait.dismiss();
                somethingWrong(-1);
            }
        });
        ProcessesManager.addProcess(stringGetter);
    }

    /**
     * Same extraction as the first Facebook server, but the page text comes from StringWebGetter,
     * which is given url and the WebView held by the waiting dialog.
     */
    private void FacebookServer2() {
        // This has to come before Get. WebPleaseWait.web is set only when its dialog is shown and
        // is null before the first show.
        WebPleaseWait.show(context);
        StringWebGetter stringGetter = new StringWebGetter();
        stringGetter.Get(WebPleaseWait.web, url);
        stringGetter.setListener(new StringWebGetter.StringWebGetterListener() {
            @Override
            public void onGot(String result) {
                // The WebView lives inside this dialog, so it is only dismissed once the page text
                // has arrived.
                WebPleaseWait.dismiss();

                String high_quality="";
                String low_quality="";

                if (result.contains("hd_src")) {
                    // Same markers as the first Facebook server.
                    high_quality = Utils.between(result, ",hd_src:\"", "\",sd_src:");
                    low_quality = Utils.between(result, "\",sd_src:\"", "\",hd_tag:\"");
                }else if (result.contains("playable_url_quality_hd")) {
                    // Same markers and the same unescaping as the first Facebook server.
                    high_quality = Utils.between(result, "playable_url_quality_hd\":\"", "\",\"spherical_video").replaceAll("\\\\", "").replaceAll("u0025", "%").replace("&amp;", "&");
                    low_quality = Utils.between(result, "playable_url\":\"", "\",\"playable_url_quality_hd").replaceAll("\\\\", "").replaceAll("u0025", "%").replace("&amp;", "&");
                }else if (result.contains("og:video")) {
                    Element soup = Jsoup.parse(result).select("meta[property=\"og:video\"]").last();
                    if (soup != null)
                        low_quality=soup.attr("content");
                }

                int not_founds=0;

                List<String> quality_list=new ArrayList<>();
                List<String> url_list=new ArrayList<>();

                // Slot checks and counting match the first Facebook server. Code 0 follows only
                // when both slots are empty or null.
                if (!high_quality.equals("") && !high_quality.equals("null") && high_quality!=null) {
                    quality_list.add("HD(720p)");
                    url_list.add(high_quality);
                }else
                    not_founds++;
                if (!low_quality.equals("") && !low_quality.equals("null") && low_quality!=null) {
                    quality_list.add("SD(360p)");
                    url_list.add(low_quality);
                }else
                    not_founds++;

                if (not_founds<2) {
                    showQualitySelector(quality_list, url_list);
                }else{
                    somethingWrong(0);
                }
            }

            @Override
            public void onError() {
                WebPleaseWait.dismiss();
                somethingWrong(-1);
            }
        });
        ProcessesManager.addProcess(stringGetter);
    }

    /**
     * One shared waiting dialog. show replaces the static reference, so dismiss closes only the
     * most recently shown dialog. A dismiss before any show throws NullPointerException.
     */
    private static class PleaseWait {
        static Dialog wait;

        public static void show(Context c) {
            wait = new Dialog(c);
            wait.setContentView(R.layout.please_wait);
            wait.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wait.show();
        }

        public static void dismiss(){
            wait.dismiss();
        }
    }

    /**
     * Like PleaseWait, but its layout holds a WebView. The static web field exposes that view
     * after show, so FacebookServer2 can pass it to StringWebGetter.
     */
    private static class WebPleaseWait {
        static Dialog wait;
        public static WebView web;

        public static void show(Context c) {
            wait = new Dialog(c);
            wait.setContentView(R.layout.please_wait_web);
            wait.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wait.show();
            // The lookup works because setContentView has already run. The field always points at
            // the view from the latest dialog.
            web = wait.findViewById(R.id.web);
        }

        public static void dismiss(){
            wait.dismiss();
        }
    }

    /**
     * Builds one row per label, pairing quality_list.get(i) with url_list.get(i), so url_list
     * needs at least as many entries as quality_list. Empty lists give a dialog with a title and
     * no rows.
     */
    private void showQualitySelector(List<String> quality_list, List<String> url_list) {
        Dialog quality_selector=new Dialog(context);
        quality_selector.setContentView(R.layout.quality_selector_instagram);

        ((TextView)quality_selector.findViewById(R.id.episode_name)).setText(anime_name + " - " + anime_episode);

        LinearLayout qualities=quality_selector.findViewById(R.id.quality_list);
        LayoutInflater inflater=LayoutInflater.from(context);

        for (int i = 0; i<quality_list.size(); i++){
            // Each row is inflated with no parent and then attached by addView below, so every row
            // is its own view.
            View current = inflater.inflate(R.layout.quality_selector_instagram_item,null);
            ((TextView) current.findViewById(R.id.quality)).setText(quality_list.get(i));
            // fi copies the loop index into an effectively final variable the click lambdas can
            // capture, so each row keeps its own index.
            int fi = i;
            current.findViewById(R.id.playit).setOnClickListener(view -> {
                if (copyright.equals("rotate")) {
                    startRotatedPlayer(url_list.get(fi));
                }else{
                    startPlayer(url_list.get(fi));
                }
            });

            current.findViewById(R.id.downloadit).setOnClickListener(view -> {
                // Write permission is checked on every tap. When it is missing, the launcher asks
                // for it and this tap stops, so the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (copyright.equals("none")) {
                        LoadAd(url_list.get(fi), quality_list.get(fi));
                    } else {
                        notValide();
                    }
                }else {
                    requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });

            qualities.addView(current);
        }

        quality_selector.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        quality_selector.show();
    }

    /**
     * Opens InstagramLogin and closes the prompt. Nothing here stores a cookie; server 4 reads
     * KEY_INS_COOKIE again on its next tap.
     */
    private void showInstagramLogin() {
        Dialog login=new Dialog(context);
        login.setContentView(R.layout.please_login_instagram);
        login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        login.show();

        login.findViewById(R.id.login).setOnClickListener(view -> {
            context.startActivity(new Intent(context, InstagramLogin.class));
            login.dismiss();
        });
    }

    /**
     * Loads a rewarded ad, then opens the download options for this link and quality once the user
     * is rewarded or the ad fails to load or display.
     */
    private void LoadAd(String link, String quality) {
        Dialog ad_loading = new Dialog(context);
        ad_loading.setContentView(R.layout.ad_loading);
        ad_loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ad_loading.show();

        // The cast throws ClassCastException when context is not an Activity.
        MaxRewardedAd videoAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", (Activity) context);
        videoAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // The loading dialog closes here only if the ad is ready. Otherwise it stays up
                // until one of the callbacks below dismisses it.
                if (videoAd.isReady()) {
                    videoAd.showAd();
                    ad_loading.dismiss();
                }
            }
            @Override
            public void onAdDisplayed(MaxAd ad) {}
            // Closing the ad without a reward does nothing, so no download options appear in that
            // case.
            @Override
            public void onAdHidden(MaxAd ad) {}
            @Override
            public void onAdClicked(MaxAd ad) {}
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Failing to load or display the ad still leads to the download options, so an ad
                // error does not block the download.
                showDownloadWay(link, quality);
                ad_loading.dismiss();
            }
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                showDownloadWay(link, quality);
                ad_loading.dismiss();
            }
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                showDownloadWay(link, quality);
                ad_loading.dismiss();
            }
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {}
            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {}
        });
        videoAd.loadAd();
    }

    /**
     * Passes the link under "url" together with an empty "message" extra. The rotated player gets
     * only "url".
     */
    private void startPlayer(String link) {
        Intent i=new Intent(context, SimpleVideoPlayer.class);
        i.putExtra("url",link);
        i.putExtra("message","");
        context.startActivity(i);
    }

    private void startRotatedPlayer(String link) {
        Intent i=new Intent(context, RotateVideoPlayer.class);
        i.putExtra("url", link);
        context.startActivity(i);
    }

    private void showDownloadWay(String link, String quality) {
        Dialog download_selector=new Dialog(context);
        download_selector.setContentView(R.layout.download_selector);
        download_selector.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        download_selector.show();

        download_selector.findViewById(R.id.downloadit_simple).setOnClickListener(view -> startDownload(link, quality));
        download_selector.findViewById(R.id.downloadit_share).setOnClickListener(view -> shareDownload(link));

    }

    private void startDownload(String link, String quality) {
        // Hands the link, the name, the episode and the quality label to the DownloadManage
        // instance for this context.
        DownloadManage.getInstance(context).addDownloadRequest(link, anime_name, anime_episode, quality);
    }

    /**
     * Offers a chooser of apps that can view the link as video/mp4. If starting it throws
     * ActivityNotFoundException, an error toast is shown instead.
     */
    private void shareDownload(String url) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setDataAndType(Uri.parse(url), "video/mp4");
        Intent shareIntent = Intent.createChooser(sendIntent, "Download with ..");
        try {
            context.startActivity(shareIntent);
        }catch (ActivityNotFoundException e) {
            Toast.makeText(context, "حدث خطأ", Toast.LENGTH_SHORT).show();
        }
    }

    private void notValide() {
        Toast.makeText(context, "تحميل الحلقة غير متاح", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the error toast with the code in parentheses: -1 for failed fetches and 0 for replies
     * without a usable link.
     */
    private void somethingWrong(int code) {
        Toast.makeText(context, "حدث خطأ (رمز " + code + ")", Toast.LENGTH_SHORT).show();
    }

}
