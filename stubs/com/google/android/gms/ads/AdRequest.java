/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), which no
 * registry reachable here serves. Own code written from the calls in AdManagerAdmob. No ad
 * service is rebuilt: every load ends in a no-fill failure reported to the listener.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /** The error code a load reports: the request went through but no ad was served. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** An ad's listener and its loads, shared by AdView and InterstitialAd. */
    static class Loader {

        AdListener mAdListener;

        /**
         * Reports the no-fill failure on the main thread after the caller returns, as a network
         * load would, to the listener set by then: AdManagerAdmob sets the interstitial's
         * listener after loading.
         */
        void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
