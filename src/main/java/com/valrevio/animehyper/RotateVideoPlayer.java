/*
 * Plays one video, taken from a URL passed to the screen, in full screen after a rewarded ad is
 * requested. onCreate starts the ad load and, two seconds later, hides the ad-loading view and
 * builds the player in ReadVideo; the ad is shown three seconds after it loads, so it can appear
 * over the running video. ReadVideo wires a button that flips between portrait and landscape, and
 * a touch listener where a drag along the x axis sets the music volume and a quick second tap
 * seeks ten seconds. controllerHandler carries the start delay, the ad timers and the double-tap
 * reset, and onDestroy clears it.
 */
package com.valrevio.animehyper;

import android.annotation.SuppressLint;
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

import java.util.concurrent.TimeUnit;

public class RotateVideoPlayer extends AppCompatActivity {

    PlayerView playerView;
    ExoPlayer exoPlayer;
    ImageView bt_fullscreen;
    String url = "";
    View progressBar,ad_load;
    /**
     * Orientation the fullscreen button last requested; it starts false, so the first click asks
     * for landscape.
     */
    boolean landscape = false;
    AudioManager audioManager;
    /**
     * Snapshot taken at each ACTION_DOWN, so a drag is measured from the volume at which it began,
     * not from the level it has already set.
     */
    int maxVolume = 0;
    int currentVolume = 0;
    Handler controllerHandler;
    /**
     * Set by each ACTION_DOWN and cleared 300 ms later; a down that still finds it set counts as a
     * double tap.
     */
    boolean doubleClick = false;
    View forward,backward;
    View volumeMenu ;
    MaxRewardedAd videoAd;
    /**
     * Failures in a row; it feeds the backoff delay and goes back to zero once an ad loads.
     */
    private int retryAttempt;
    /**
     * y holds the x coordinate of the last ACTION_DOWN and dy the x distance moved since then,
     * both in pixels.
     */
    float y ,dy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching intent must carry extras, as getExtras() is used directly; the "url"
        // string is what gets played.
        url = getIntent().getExtras().getString("url");
        forward = findViewById(R.id.forward);
        backward = findViewById(R.id.backward);
        volumeMenu = findViewById(R.id.volume_menu);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        controllerHandler = new Handler();
        playerView = findViewById(R.id.video_player);
        progressBar = findViewById(R.id.progress_bar);
        bt_fullscreen = findViewById(R.id.bt_fullscreen);
        ad_load = findViewById(R.id.ad_is_loading);
        LoadAd();
        // The video starts after this fixed two seconds whatever state the ad is in by then.
        controllerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ad_load.setVisibility(View.GONE);
                ReadVideo(url);

            }
        },2000);

    }

    private void LoadAd(){
        videoAd = MaxRewardedAd.getInstance("YOUR_MAX_AD_UNIT_ID",this);

        videoAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A load resets the backoff, and a ready ad is shown three seconds later.
                retryAttempt = 0;
                if(videoAd.isReady()) {
                    controllerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoAd.showAd();
                        }
                    }, 3000);

                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Retry with exponential backoff, capped at 64 seconds
                retryAttempt++;
                // Delay is 2 to the power of min(6, attempts) seconds: 2 s after the first
                // failure, 4 s after the second, and 64 s from the sixth on.
                long delayMillis = TimeUnit.SECONDS.toMillis( ( long ) Math.pow(2, Math.min( 6, retryAttempt ) ) );

                controllerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display reloads at once, without backoff; a good load then shows it
                // again after three seconds.
                videoAd.loadAd();
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        // The listener is set before this call so the load result reaches it.
        videoAd.loadAd();

    }



    public void showVolumeMenu(){
        View volumeBar = findViewById(R.id.volume_bar);
        TextView volumeText = findViewById(R.id.volume_text);
        // These locals shadow the fields and read the volume as it is now, after the drag has
        // changed it.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Division happens first: if the call returns 300 and maxVolume is 15, each step is 20 px
        // and volume 7 draws a 140 px bar.
        int volumeHeight = (Utils.DpToPx(100, this) / maxVolume) * currentVolume;
        volumeText.setText(""+currentVolume);
        volumeBar.getLayoutParams().height = volumeHeight;
        volumeBar.requestLayout();
        volumeMenu.setVisibility(View.VISIBLE);

    }
    public void hideVolumeMenu(){
        volumeMenu.setVisibility(View.INVISIBLE);
    }


    @SuppressLint("ClickableViewAccessibility")
    public void ReadVideo(String video_url) {

        // ReadVideo runs once, from the start delay in onCreate, and the player it builds stays in
        // exoPlayer for the lifecycle methods.
        exoPlayer = new ExoPlayer.Builder(this).build();
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(video_url));
        exoPlayer.setMediaItem(mediaItem);

        exoPlayer.prepare();
        exoPlayer.play();

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the spinner and ready hides it; other states leave it as it is.
                if (playbackState == Player.STATE_BUFFERING)
                    progressBar.setVisibility(View.VISIBLE);
                else if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        playerView.setPlayer(exoPlayer);
        // The screen stays on while this view is shown.
        playerView.setKeepScreenOn(true);

        //Full Screen Code
        bt_fullscreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click swaps the icon and the orientation.
                if (landscape) {
                    bt_fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen));

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//It set the orientation to portrait
                    landscape = false;
                } else {

                    bt_fullscreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit));

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//It set the orientation to landscape
                    landscape = true;
                }
            }
        });


        // Screen size is read once here and kept by the touch listener; it is not read again after
        // a rotation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stores the x coordinate despite the field name, as the drag is measured
                    // along x.
                    y = event.getX();
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    // A second tap within 300 ms seeks 10 seconds forward or backward. As with the
                    // volume drag, the axes are swapped for the rotated picture, so the side is read
                    // along the height.
                    if (doubleClick) {
                        if (event.getY() > height / 2) {
                            forward.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    forward.setVisibility(View.INVISIBLE);
                                }
                            }, 1000);
                            // Each double tap jumps 10000 ms from the current position and shows
                            // the matching overlay for one second.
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
                    // The reset is posted before the flag is set, and the check above runs first,
                    // so only a later tap within 300 ms sees it true.
                    controllerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleClick = false;
                        }
                    }, 300);
                    doubleClick = true;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Distance is always taken from the ACTION_DOWN point, not from the previous
                    // move.
                    dy = event.getX() - y;

                    if (Math.abs(dy) > 10) {
                        int dis = Math.abs(width - height);
                        // A drag of half the size gap changes the volume by maxVolume: width 1080
                        // and height 2340 give 1260, half is 630, so dy 315 with maxVolume 15
                        // gives 7.5, cut to 7.
                        int volumeMove = (int) (((dy / (dis / 2)) * maxVolume));

                        // Clamped so currentVolume plus the move stays between 0 and maxVolume.
                        if (volumeMove > (maxVolume - currentVolume))
                            volumeMove = maxVolume - currentVolume;
                        if (volumeMove < -currentVolume)
                            volumeMove = -currentVolume;

                        // Flags 0 shows no system volume panel; the screen draws its own volume
                        // menu instead.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume + volumeMove), 0);
                        showVolumeMenu();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideVolumeMenu();
                }
                // Returning false lets the player view's own touch handling run as well.
                return false;
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the player and its position for onRestart to resume.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after the screen was stopped, so a pause without a stop does not
        // resume here.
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
        videoAd.destroy();
        // exoPlayer is still null if the screen closes within the two-second start delay.
        if (exoPlayer != null)
            exoPlayer.release();
        super.onDestroy();
    }
}
