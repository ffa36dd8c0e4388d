/*
 * Plays one video named by the Intent's "url" extra: a remote address when "message" is empty,
 * after an ad load and a two-second wait, or a local file path when "message" is "local", right
 * away. onCreate reads the extras and, for streaming, starts LoadAd and posts ReadVideo on
 * controllerHandler. ReadVideo builds the ExoPlayer and wires the fullscreen toggle plus a touch
 * handler for double-tap seeking and drag-to-change volume, which draws its overlay through
 * showVolumeMenu and hideVolumeMenu. controllerHandler is shared by ad retries, the delayed start
 * and the double-tap timer, and onDestroy clears it before releasing the ad and the player.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SimpleVideoPlayer extends AppCompatActivity {

    /**
     * A remote address or a local file path, depending on message.
     */
    String url = "";
    /**
     * Empty means stream with an ad and "local" means play a file; any other value matches neither
     * branch in onCreate, so the player is never built.
     */
    String message = "";
    PlayerView playerView;
    ExoPlayer exoPlayer;
    ImageView bt_fullscreen;
    View forward, backward;
    View volumeMenu;
    /**
     * Orientation last requested by the fullscreen button; it starts false, so the first tap asks
     * for landscape.
     */
    boolean landscape = false;
    AudioManager audioManager;
    /**
     * maxVolume and currentVolume are taken at touch-down, so a drag is measured from the level at
     * the start of the gesture instead of adding up on every move event.
     */
    int maxVolume = 0;
    int currentVolume = 0;
    /**
     * y is the touch-down height and dy is how far the current move event lies from it.
     */
    float y, dy;
    Handler controllerHandler;
    /**
     * True for 300 ms after each touch-down; a second touch-down inside that window counts as a
     * double tap.
     */
    boolean doubleClick = false;

    View progressBar;

    //ads----
    private int retryAttempt;
    /**
     * Built by LoadAd, so it stays null for local files; onDestroy checks for that.
     */
    MaxRewardedAd videoAd;
    View ad_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_video_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both "url" and "message" are read from the extras before any view work.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        message = bundle.getString("message");

        forward = findViewById(R.id.forward);
        backward = findViewById(R.id.backward);
        volumeMenu = findViewById(R.id.volume_menu);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        controllerHandler = new Handler();

        ad_load = findViewById(R.id.ad_is_loading);

        //play video
        if (message.equals("")) {
            // The ad loads in parallel with the wait below; playback does not wait for the ad to
            // arrive.
            LoadAd();
            // After 2000 ms the loading view is hidden and playback starts whether or not the ad
            // has loaded.
            controllerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ad_load.setVisibility(View.GONE);
                    ReadVideo();
                }
            }, 2000);

        } else if (message.equals("local")) {
            // Local files skip the ad entirely and play at once.
            ad_load.setVisibility(View.GONE);
            ReadVideo();
        }

    }

    private void LoadAd() {
        videoAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", this);
        videoAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Resets the backoff counter, so a later failure starts again from a 2 s delay.
                retryAttempt = 0;
                if (videoAd.isReady()) {
                    // The ad is shown 3000 ms after it loads, independent of the 2000 ms playback
                    // start, so it can appear over a video already playing.
                    controllerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoAd.showAd();
                        }
                    }, 3000);
                }

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

                retryAttempt++;
                // Exponential backoff of 2^min(6, n) seconds: the first retry waits 2 s, the third
                // 8 s, and from the sixth on the wait stays at 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                controllerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                // A failed display reloads at once without backoff; the new load's onAdLoaded
                // schedules another show.
                videoAd.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {

            }
        });
        // Starts the first load; every outcome arrives through the listener above.
        videoAd.loadAd();
    }

    /**
     * Sets the bar height proportional to the music-stream volume and shows the number beside it.
     */
    public void showVolumeMenu() {
        View volumeBar = findViewById(R.id.volume_bar);
        TextView volumeText = findViewById(R.id.volume_text);

        int volumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Integer division comes first: with Utils.DpToPx(100, this) = 300 and a maximum of 15,
        // each step is 20 px, so volume 7 gives 140 px; any remainder is dropped per step.
        int pxVolume = (Utils.DpToPx(100, this) / volumeLevel) * volume;

        volumeText.setText(volume + "");

        volumeBar.getLayoutParams().height = pxVolume;
        // The changed height only takes effect after a new layout pass.
        volumeBar.requestLayout();

        volumeMenu.setVisibility(View.VISIBLE);
    }

    public void hideVolumeMenu() {
        // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        volumeMenu.setVisibility(View.INVISIBLE);
    }

    public void ReadVideo() {
        playerView = findViewById(R.id.video_player);
        progressBar = findViewById(R.id.progress_bar);
        bt_fullscreen = findViewById(R.id.bt_fullscreen);

        // Called once per onCreate; each call builds a new player.
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        exoPlayer = builder.build();

        MediaItem mediaItem = null;
        if (message.equals("")) {
            mediaItem = MediaItem.fromUri(Uri.parse(url));
        } else if (message.equals("local")) {
            // A local path is turned into a file Uri; a remote address is parsed as it stands
            // above.
            mediaItem = MediaItem.fromUri(Uri.fromFile(new File(url)));
        }

        playerView.setPlayer(exoPlayer);
        playerView.setKeepScreenOn(true);
        exoPlayer.setMediaItem(mediaItem);

        exoPlayer.prepare();
        exoPlayer.play();

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows while buffering and hides once ready; idle and ended states
                // leave it as it was.
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        bt_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will take: exit-fullscreen while
                // landscape, fullscreen while portrait.
                if (landscape) {
                    bt_fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen));
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape = false;
                } else {
                    bt_fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit));
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscape = true;
                }
            }
        });

        // Width and height are read once here and reused by the touch listener, even after the
        // orientation changes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // double tap seeks, vertical drag changes the volume
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch-down records the start height and the volume range for a possible
                // drag, then checks for a double tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    y = event.getY();
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    if (doubleClick) {
                        // A double tap on the right half seeks forward 10 s and on the left half
                        // back 10 s, and flashes the matching indicator for 1000 ms.
                        if (event.getX() > width / 2) {
                            forward.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    forward.setVisibility(View.INVISIBLE);
                                }
                            }, 1000);
                            exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 10000);
                        } else {
                            backward.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backward.setVisibility(View.INVISIBLE);
                                }
                            }, 1000);
                            exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 10000);
                        }
                    }
                    // The flag is set true now and cleared 300 ms later, so only a touch-down
                    // landing inside that window seeks.
                    controllerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleClick = false;
                        }
                    }, 300);
                    doubleClick = true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    dy = event.getY() - y;
                    // Moves of 10 px or less are ignored, so a tap does not change the volume.
                    if (Math.abs(dy) > 10) {
                        // Negative dy (dragging up) raises the volume: with a 1080 by 2160 screen
                        // the divisor is 540, so dy = -270 with maximum 15 gives 0.5 × 15 = 7.5,
                        // truncated to 7; if width equals height the divisor is 0, the quotient is
                        // infinite and the clamp below limits it.
                        int volume = (int) (((dy / (Math.abs(width - height) / 2)) * (maxVolume)) * -1);

                        // Clamps the change so currentVolume + volume stays within 0 and
                        // maxVolume.
                        if (volume > maxVolume - currentVolume) {
                            volume = maxVolume - currentVolume;
                        } else if (volume < (-currentVolume)) {
                            volume = -currentVolume;
                        }

                        // Flags 0 keeps the system volume panel hidden; the custom overlay is
                        // shown instead.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + volume, 0);

                        showVolumeMenu();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger hides the overlay, whether or not a drag happened.
                    hideVolumeMenu();
                }
                // Returning false lets the PlayerView handle the same touch itself, such as
                // showing its controls.
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // exoPlayer only exists once ReadVideo has run, which for streaming is 2 s after onCreate,
        // hence the null check.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    @Override
    protected void onRestart() {
        // onRestart runs only after the activity was stopped, so a pause that never reached onStop
        // does not resume playback here.
        super.onRestart();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        }
    }

    /**
     * Nothing posted runs for a closed screen, and the ad and the player are let go.
     */
    @Override
    protected void onDestroy() {
        controllerHandler.removeCallbacksAndMessages(null);
        if (videoAd != null)
            videoAd.destroy();
        if (exoPlayer != null)
            exoPlayer.release();
        super.onDestroy();
    }
}
