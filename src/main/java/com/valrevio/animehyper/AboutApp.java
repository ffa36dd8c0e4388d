/*
 * Builds an about screen in which three views open fixed web addresses in a browser, and a
 * "special thanks" list is filled from a JSON array that is fetched from THANKS_POST. The fetch
 * goes through a PostGetter. Its listener either inflates one clickable row per array element into
 * special_thanks or, on error, only hides the loading indicator. The getter is then handed to
 * ProcessesManager.
 */
package com.valrevio.animehyper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutApp extends AppCompatActivity{

    /**
     * The body of this post is parsed as a JSON array of objects. Each object is read for "name"
     * when its row is built and for "link" when the row is clicked.
     */
    private static final String THANKS_POST =  "https://thanks.example/post/1/";

    View facebook_app_page,facebook_app_groupe,facebook_studio_page ;

    String link_app_page = "https://app-page.example/"
            ,link_app_groupe = "https://community.example/group/"
            ,link_studio_page = "https://studio.example/";

    LinearLayout
            special_thanks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);

        facebook_app_groupe = findViewById(R.id.facebook_app_groupe);
        facebook_app_page = findViewById(R.id.facebook_app_page);
        facebook_studio_page = findViewById(R.id.facebook_studio_page);

        // All three handlers work the same way: they parse a fixed string into a Uri and start an
        // ACTION_VIEW intent, so the system chooses which app opens the address.
        facebook_app_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(link_app_page);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        facebook_studio_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(link_studio_page);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        facebook_app_groupe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(link_app_groupe);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        special_thanks = findViewById(R.id.special_thanks);

        final View loading_thanks = findViewById(R.id.loading_thanks);

        PostGetter thanksGetter = new PostGetter();
        thanksGetter.GetPost(THANKS_POST);
        // The listener is attached after GetPost has been called. Whether a result can arrive
        // before this point depends on PostGetter.
        thanksGetter.setPostGetterListener(new PostGetter.PostGetterListener() {
            @Override
            public void onPostGot(String post) {
                // The loading view is hidden before parsing, so it disappears even when the body
                // is not a valid JSON array.
                loading_thanks.setVisibility(View.GONE);
                try {
                    final JSONArray array = new JSONArray(post);
                    for (int i = 0 ; i < array.length();i++){

                        // The final copy of i lets the click handler capture the row index. The
                        // link is read again from the array at click time rather than stored with
                        // the row.
                        final int position = i ;

                        // The row is inflated with no parent and is attached later by addView.
                        View item = LayoutInflater.from(AboutApp.this)
                                .inflate(R.layout.special_thanks_item,null,false);

                        ((TextView)item.findViewById(R.id.thanks_name))
                                .setText(array.getJSONObject(i).getString("name"));

                        item.findViewById(R.id.thanks_click).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If reading "link" throws, uri stays null and the intent is still
                                // built and started with it.
                                Uri uri = null;
                                try {
                                    uri = Uri.parse(array.getJSONObject(position).getString("link"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(browserIntent);
                            }
                        });

                        // Rows are appended in array order. An exception partway through ends the
                        // loop and keeps the rows already added. For example, with three entries
                        // where the second lacks "name", only the first row appears.
                        special_thanks.addView(item);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                loading_thanks.setVisibility(View.GONE);
            }
        });
        ProcessesManager.addProcess(thanksGetter);
    }
}
