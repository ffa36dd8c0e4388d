// Stand-in for the AppLovin MAX ads SDK's MaxInterstitialAd (the served SDK's ad loads never report back under Robolectric): no ad ever loads;
// loadAd reports onAdLoadFailed on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(adUnitId, new MaxError() {}));
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
