/*
 * Offers two ways out of this screen, locked to portrait: one reopens SplashScreen and the other
 * opens DownloadList. Each button first cancels all background requests registered with
 * ProcessesManager, then starts its activity.
 */
package com.valrevio.animehyper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_internet_activity);

        findViewById(R.id.retry_connection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AsyncTask cancellation replaces onPostExecute with onCancelled, so requests
                // started earlier deliver no results after leaving here.
                ProcessesManager.cancelProcesses();

                startActivity(
                        new Intent(
                                NoInternet.this,
                                SplashScreen.class
                        )
                );
            }
        });

        findViewById(R.id.to_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProcessesManager.cancelProcesses();

                startActivity(
                        new Intent(
                                NoInternet.this,
                                DownloadList.class
                        )
                );
            }
        });

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

}
