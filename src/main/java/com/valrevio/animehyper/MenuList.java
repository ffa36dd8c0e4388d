/*
 * Settings screen with links to the about and downloads screens, a switch for the image setting
 * and a switch showing the login state. The image switch mirrors the internal file image_setting,
 * which is written as "true" or "false" on every change. The login switch shows whether
 * KEY_INS_COOKIE holds a session id. Touching it either opens InstagramLogin or asks before
 * clearing the cookie, and onResume reads the key again so a login finished there shows at once.
 */
package com.valrevio.animehyper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

public class MenuList extends Fragment {

    View about,downloads;
    Switch image_enable;
    boolean checked;
    Switch instagram_login;
    boolean logged;
    Dialog wait;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.menu_list, container, false);

        wait = new Dialog(getActivity());
        wait.setContentView(R.layout.please_wait);
        wait.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        about = v.findViewById(R.id.about_app);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutApp.class));
            }
        });

        downloads = v.findViewById(R.id.to_downloads);
        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadList.class));
            }
        });

        image_enable = v.findViewById(R.id.image_setting);

        // MainActivity creates this file as "false"; any content holding "true" turns the switch
        // on.
        String setFile = Utils.FileToString("image_setting", getActivity());
        if (setFile.contains("true"))
            checked = true;
        else
            checked = false;

        // Runs before the listener is attached, so setting the switch here triggers no callback.
        // It also writes the file back as exactly "true" or "false".
        UpdateSetting();

        image_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A tap or a slide has changed the Switch. Taking its state and calling
                // UpdateSetting keeps the switch, the field and the file in step.
                checked = isChecked;

                // setChecked with the state the switch already has does not notify again, so this
                // does not loop.
                UpdateSetting();
            }
        });

        instagram_login = v.findViewById(R.id.instagram_login);
        // Not clickable, so only the touch listener below decides what happens.
        instagram_login.setClickable(false);

        // "DEFAULT" comes back when nothing was saved. Both it and the empty string left after
        // logging out count as logged out.
        String cookie = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("KEY_INS_COOKIE", "DEFAULT");
        if (cookie.contains("sessionid"))
            logged=true;
        else
            logged=false;

        instagram_login.setChecked(logged);
        instagram_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // react once per tap, not on every touch event
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(logged)
                        showAreYouSure();
                    else
                        showLoginActivity();
                }

                // The listener takes the whole gesture, so the UP arrives and the switch never flips by itself.
                return true;
            }
        });

        ((MainActivity)getActivity()).setActionBarTitle("ANIME HYPER");

        return v;
    }

    /**
     * Sets both the switch and the file to match checked.
     */
    private void UpdateSetting(){
        image_enable.setChecked(checked);

        if (checked) {
            Utils.WriteInFile("image_setting", "true", getActivity());
        }
        else{
            Utils.WriteInFile("image_setting", "false", getActivity());
        }
    }

    private void showLoginActivity() {

        wait.show();

        // The wait dialog shows for one second on the main thread before the login screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), InstagramLogin.class));
                wait.dismiss();
            }
        }, 1000);
    }

    private void showAreYouSure(){

        final Dialog ays = new Dialog(getActivity());

        ays.setContentView(R.layout.are_you_sure);
        ays.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ays.show();

        ays.findViewById(R.id.delete_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores an empty string rather than removing the key. It holds no sessionid, so
                // later reads also see logged out.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("KEY_INS_COOKIE", "").commit();
                logged=false;
                instagram_login.setChecked(logged);
                ays.dismiss();
            }
        });

        ays.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ays.dismiss();
            }
        });
    }

    /**
     * Runs again on return from InstagramLogin, so a session saved there checks the switch without
     * rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        String cookie = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("KEY_INS_COOKIE", "DEFAULT");
        if (cookie.contains("sessionid"))
            logged=true;
        else
            logged=false;

        instagram_login.setChecked(logged);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
