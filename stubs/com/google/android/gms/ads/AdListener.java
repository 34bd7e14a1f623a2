/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), which no
 * registry reachable here serves. Own code written from the calls in AdManagerAdmob: callers
 * override these events and call super, so each is an empty hook.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
