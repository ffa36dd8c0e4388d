/*
 * Shows a bundled splash animation while a chain of startup steps runs, marks each finished step
 * on its own indicator view, and opens MainActivity once the data is saved. onCreate starts the
 * animation, starts the AppLovin SDK when the network is available (otherwise it opens
 * NoInternet), and starts a two-second timer. SDK start leads to CheckForUpdate, which either
 * shows the update dialog or calls StartIt. StartIt decrypts an address with a key built up in the
 * shared static Utils.w, fetches a JSON list of addresses, fetches those posts and a category
 * post, and saves both through WriteInFile. Navigation waits for both the saved data and the
 * timer, joined through ready and written.
 */
package com.valrevio.animehyper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Set by the two-second timer; whichever of the timer and the file write finishes last starts
     * MainActivity.
     */
    boolean ready = false;
    // The write that ended before the two seconds were up, finished by the timer.
    WriteInFile written;
    PlayerView splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Clears every notification this app has posted.
        NotificationManagerCompat.from(this).cancelAll();

        DownloadManage.getInstance(this);

        splash = findViewById(R.id.splash_screen);

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        // Local to onCreate; later it can only be reached through splash.getPlayer(), which
        // onDestroy releases.
        ExoPlayer exoPlayer = builder.build();

        Uri uri = RawResourceDataSource.buildRawResourceUri(R.raw.splash_animation);
        // This append and the later ones in onCreate, CheckForUpdate and StartIt build the
        // decryption key in a fixed order; Utils.w is static and only appended, so running
        // onCreate again in the same process appends again and changes the key.
        Utils.w += "MS";
        MediaItem mediaItem = MediaItem.fromUri(uri);

        exoPlayer.setMediaItem(mediaItem);

        splash.setPlayer(exoPlayer);
        splash.setControllerAutoShow(false);
        splash.hideController();
        exoPlayer.prepare();
        exoPlayer.play();

        Utils.w += "HY";

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When the animation ends, the player is hidden and the loading bar starts.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    splash.setVisibility(View.INVISIBLE);
                    playLoading();
                }
            }
        });

        // When offline, the SDK is not started, so none of the startup steps run; NoInternet opens
        // on top of this screen.
        if (Utils.CheckNetwork.isInternetAvailable(this)) {

            Utils.w += "RA";
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // Task 1 marks the SDK as ready; the version check only starts after this.
                    finishedTask(1);
                    CheckForUpdate();
                }
            });

        } else {
            startActivity(new Intent(this, NoInternet.class));
        }

        // Keeps the splash on screen for at least 2 s; if the write already finished, its
        // onPostExecute is run again here and, with ready now true, moves on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (written != null)
                    written.onPostExecute(null);
            }
        }, 2000);

    }

    private void playLoading() {
        View splash_loading = findViewById(R.id.splash_loading);
        Animator animator = new Animator();
        animator.AnimateWidth(splash_loading, 500, 300);
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationFinish() {
                splash_loading.clearAnimation();
            }
        });
    }

    /**
     * Tasks 1 to 5 each grow their own indicator view, in chain order: SDK, version, address list,
     * posts, categories; any other number does nothing.
     */
    private void finishedTask(int task) {
        if (task == 1) {
            View task1 = findViewById(R.id.task1);
            Animator animator = new Animator();
            animator.AnimateSize(task1, 10, 200);
            animator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationFinish() {
                    task1.clearAnimation();
                }
            });
        }
        if (task == 2) {
            View task2 = findViewById(R.id.task2);
            Animator animator = new Animator();
            animator.AnimateSize(task2, 10, 200);
            animator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationFinish() {
                    task2.clearAnimation();
                }
            });
        }

        if (task == 3) {
            View task3 = findViewById(R.id.task3);
            Animator animator = new Animator();
            animator.AnimateSize(task3, 10, 200);
            animator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationFinish() {
                    task3.clearAnimation();
                }
            });
        }

        if (task == 4) {
            View task4 = findViewById(R.id.task4);
            Animator animator = new Animator();
            animator.AnimateSize(task4, 10, 200);
            animator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationFinish() {
                    task4.clearAnimation();
                }
            });
        }

        if (task == 5) {
            View task5 = findViewById(R.id.task5);
            Animator animator = new Animator();
            animator.AnimateSize(task5, 10, 200);
            animator.setAnimationListener(new Animator.AnimationListener() {
                @Override
                public void onAnimationFinish() {
                    task5.clearAnimation();
                }
            });
        }
    }

    /**
     * The key is the SHA-256 of key + "2005", giving 32 bytes and so AES-256; "AES" alone uses the
     * provider's default mode and padding, and a wrong key usually makes doFinal throw, which
     * StartIt catches.
     */
    private String decrypt(String encodedCipherText, String key) throws Exception {
        SecretKeySpec secretKey = generateKey(key + "2005");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] decodedBytes = Base64.decode(encodedCipherText, Base64.DEFAULT);
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);

        // Bytes become text with the platform default charset.
        return new String(decryptedBytes);
    }

    private static final String CIM = "XUbqSEaRNVxdEsXj2Kk805kw1pdMoUeupfG+Tn74yV96wHrtkha4oZKhMftsAfgXwEHYPs75cJQtY0fiNacnI/ouInk2nWX/WsP51FL1qnE=";

    /**
     * Hashes the UTF-8 bytes of password; the 32-byte digest is used directly as the AES key.
     */
    private SecretKeySpec generateKey(String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        return secretKeySpec;
    }

    /**
     * imData and catData carry results between nested callbacks until both are written together.
     */
    private String imData = "";
    private String catData = "";

    /**
     * Compared by exact string equality with the fetched post, so any difference, even whitespace,
     * shows the update dialog.
     */
    private static final String APP_VERSION = "3.4";

    private void CheckForUpdate() {
        PostGetter getter = new PostGetter();
        getter.GetPost("https://web.facebook.com/groups/100000000000001/permalink/100000000000002/");

        // Four more appends to the key, one per loop pass, before StartIt adds the last one.
        for (int i = 1; i <= 4; i++) {
            Utils.w += i;
        }

        getter.setPostGetterListener(new PostGetter.PostGetterListener() {
            @Override
            public void onPostGot(String data) {
                finishedTask(2);
                if (data.equals(APP_VERSION)) {
                    StartIt();
                } else {
                    ShowUpdate(data);
                }
            }

            @Override
            public void onError() {
                // An error only shows a toast; the screen stays as it is with no retry.
                somethingWrong();
            }
        });
    }

    private void StartIt() {
        // The last append; it must come before decrypt below.
        Utils.w += "T";
        try {
            // the decryption key is assembled step by step in Utils.w
            String url = decrypt(CIM, Utils.w);
            PostGetter getter = new PostGetter();
            getter.GetPost(url);
            getter.setPostGetterListener(new PostGetter.PostGetterListener() {
                @Override
                public void onPostGot(String data) {
                    finishedTask(3);
                    // Each array element must be an object with a "url" string; one bad element
                    // drops the whole list and stops the chain with a toast.
                    List<String> iml = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            iml.add(jsonObject.getString("url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        somethingWrong();
                        return;
                    }

                    PostsGetter pg = new PostsGetter();
                    pg.GetPosts(iml);
                    pg.setPostGetterListener(new PostsGetter.PostsGetterListener() {
                        @Override
                        public void onPostsGot(String data) {
                            finishedTask(4);
                            imData = data;
                            PostGetter catg = new PostGetter();
                            catg.GetPost("https://web.facebook.com/groups/100000000000001/permalink/100000000000003/");
                            catg.setPostGetterListener(new PostGetter.PostGetterListener() {
                                @Override
                                public void onPostGot(String data) {
                                    catData = data;
                                    finishedTask(5);
                                    // Starts the write only after both the posts and the category
                                    // data have arrived.
                                    new WriteInFile().execute(imData, catData);
                                }

                                @Override
                                public void onError() {
                                    somethingWrong();
                                }
                            });
                            ProcessesManager.addProcess(catg);
                        }

                        @Override
                        public void onError() {
                            somethingWrong();
                        }
                    });
                    ProcessesManager.addProcess(pg);
                }

                @Override
                public void onError() {
                    somethingWrong();
                }
            });
            ProcessesManager.addProcess(getter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the two results off the main thread; onPostExecute runs back on the main thread and
     * opens MainActivity or waits for the timer.
     */
    private class WriteInFile extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            Utils.WriteInFile("im", strings[0], SplashScreen.this);
            Utils.WriteInFile("cat", strings[1], SplashScreen.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // If the two seconds are not up yet, this task is stored so the timer can finish it
            // later.
            if (ready) {
                Intent i = new Intent(SplashScreen.this, MainActivity.class);
                // Passes the finished Utils.w on, so MainActivity receives the same value that was
                // used as the key.
                i.putExtra("w", Utils.w);
                startActivity(i);
                finish();
            } else {
                written = this;
            }
        }
    }

    private void ShowUpdate(String data) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_available);

        TextView update_version = dialog.findViewById(R.id.update_version);

        update_version.setText(data);

        dialog.findViewById(R.id.download_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri;
                String appPackageName = getPackageName();

                try {
                    // Tries the store app first and falls back to the store's web page when no app
                    // handles the market scheme.
                    uri = Uri.parse("market://details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException anfe) {
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

            }
        });

        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes this screen, ending startup without opening MainActivity.
                finish();
            }
        });

        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the splash player built in onCreate.
        splash.getPlayer().release();
        super.onDestroy();
    }

    private void somethingWrong() {
        // Failures anywhere in the chain end here with a short toast and no further steps.
        Toast.makeText(this, "حدث خطأ", Toast.LENGTH_SHORT).show();
    }
}
