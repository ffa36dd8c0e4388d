/*
 * Hosts the app's five main screens in frame_nav and switches them from a bottom navigation bar,
 * starting on HomeList. On start it locks the screen to portrait and creates the favourites and
 * image-setting files with defaults if they are absent. It calls ProcessesManager.cancelProcesses
 * at start and before each screen swap. Fragments can call toAnimeList to jump to the library tab,
 * and the two action bar methods to show a text title or the logo.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    /**
     * Internal file holding the favourites, created with "[]" on first run.
     */
    private static final String FAV_LIST_FILE="fav_list";
    View app;
    Fragment selectedFragment;
    BottomNavigationView bnv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ProcessesManager.cancelProcesses();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = findViewById(R.id.app);

        PutFavFile();

        StartIt();

    }

    /**
     * fileList returns only this app's internal files. A missing name means the file has not been
     * written yet, and files that exist are left as they are.
     */
    private void PutFavFile(){
        String[] files = fileList();
        boolean found =false;
        for (int i=0 ; i<files.length ; i++)
        {
            if(files[i].equals(FAV_LIST_FILE))
                found=true;
        }
        if (!found)
            Utils.WriteInFile(FAV_LIST_FILE, "[]", this);

        found=false;
        for (int i=0 ; i<files.length ; i++)
        {
            if(files[i].equals("image_setting"))
                found=true;
        }
        // MenuList reads this file, so the default "false" means its image switch starts off.
        if (!found)
            Utils.WriteInFile("image_setting", "false", this);
    }

    private void StartIt(){
        app.setVisibility(View.VISIBLE);

        bnv = findViewById(R.id.bottom_nav);
        //للفراجت الاساسي
        selectedFragment = new HomeList();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_nav, selectedFragment).commit();
        // The listener is attached only after this, so marking Home here does not run navListener
        // and create a second HomeList.
        bnv.setSelectedItemId(R.id.nav_home);

        bnv.setOnNavigationItemSelectedListener(navListener);
    }

    public void toAnimeList(){
        ProcessesManager.cancelProcesses();


        selectedFragment = new AnimeList();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_nav, selectedFragment).commit();
        // Marks the library tab as selected in the bar after the swap.
        bnv.setSelectedItemId(R.id.nav_library);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    ProcessesManager.cancelProcesses();


                    // An id not listed leaves selectedFragment unchanged, so the current screen is
                    // replaced by itself.
                    switch (item.getItemId()){
                        case R.id.nav_favorite:
                            selectedFragment = new FavoriteList();
                            break;

                        case R.id.nav_home:
                            selectedFragment = new HomeList();
                            break;

                        case R.id.nav_library:
                            selectedFragment = new AnimeList();
                            break;

                        case R.id.nav_more:
                            selectedFragment = new MenuList();
                            break;

                            case R.id.nav_news:
                            selectedFragment = new NewsList();
                            break;
                    }

                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_nav, selectedFragment).commit();
                    return true;
                }
            };

    /**
     * Both action bar methods assume the theme provides a support action bar. This one hides any
     * custom view and shows the title text.
     */
    public void setActionBarTitle(String title){
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

        setTitle(title);
    }

    public void setActionBarLogo(){
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        // The logo view is inflated without a parent and set as the bar's custom view.
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.app_title_logo, null);

        ab.setCustomView(v);
    }
}
