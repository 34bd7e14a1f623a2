/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads), which no
 * registry reachable here serves. Own code written from the calls in AdManagerAdmob. No ad is
 * served: a load reports a no-fill failure, it is never loaded or loading, and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdRequest.Loader mLoader = new AdRequest.Loader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mLoader.mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoader.load();
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
