/*
 * Shows five anime details received as string extras in a portrait-locked screen, with a close
 * button that finishes the activity.
 */
package com.valrevio.animehyper;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AnimeInfo extends AppCompatActivity{

    String anime_name , anime_story , anime_epNum , anime_season , anime_studio ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anime_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The launching intent must carry extras. Any of the five keys that is absent yields null,
        // and the matching TextView then shows empty text.
        Bundle bundle = getIntent().getExtras();
        anime_name      = bundle.getString("anime_name");
        anime_story     = bundle.getString("anime_story");
        anime_epNum     = bundle.getString("anime_epNum");
        anime_season    = bundle.getString("anime_season");
        anime_studio    = bundle.getString("anime_studio");

        LoadInfo();
    }

    private void LoadInfo(){

        ((TextView)findViewById(R.id.anime_name)).setText(anime_name);
        ((TextView)findViewById(R.id.anime_story)).setText(anime_story);
        ((TextView)findViewById(R.id.anime_epNum)).setText(anime_epNum);
        ((TextView)findViewById(R.id.anime_season)).setText(anime_season);
        ((TextView)findViewById(R.id.anime_studio)).setText(anime_studio);

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen launched this one.
                AnimeInfo.this.finish();
            }
        });

    }

}
