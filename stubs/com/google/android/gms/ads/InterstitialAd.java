// Stand-in for Google Mobile Ads' interstitial: it contacts nothing. A load reports onAdLoaded
// later on the main thread; show reports onAdOpened, then onAdClosed, as if the user closed the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Needs a listener set first; the real ad loads without one.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    public void show() {
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
