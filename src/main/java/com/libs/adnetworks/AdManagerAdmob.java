/*
 * Drives AdMob ads for one activity: a smart banner placed in a caller-supplied RelativeLayout,
 * and an interstitial that reloads after each close. setUpAds must run first, storing the layout
 * and creating both ads. After that, addBanner, showBanner, hideBanner and removeBanner move the
 * banner through added and visible states tracked by two flags. Most view work is posted through
 * runOnUiThread, and ad requests are sent only when isOnline reports a connected network. resume
 * and pause follow the activity lifecycle, and destroy releases both ads so later banner calls
 * fall through their null checks.
 */
package com.libs.adnetworks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManagerAdmob implements AdManager {
    /**
     * Created inside the UI-thread task of setUpBannerAds, so it stays null until that task runs;
     * each public banner method checks it for null first.
     */
    private AdView mAdView;
    public RelativeLayout layoutMain;
    private InterstitialAd mInterstitialAd;
    /**
     * isBannerAdded tracks whether mAdView is a child of layoutMain; isBannerAdVisible tracks
     * whether it has been shown since it was added or last hidden.
     */
    private boolean isBannerAdded = false;
    private boolean isBannerAdVisible = false;
    private Activity activity;

    public AdManagerAdmob(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void setUpAds(RelativeLayout layoutMain, int bannerPosition) {
        // Must be stored before addBanner, which does nothing while layoutMain is null.
        this.layoutMain = layoutMain;
        setUpBannerAds(bannerPosition);
        setUpInterstitialAds();
    }

    public void setUpBannerAds(final int bannerPosition) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mAdView = new AdView(activity);
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID");
                    mAdView.setAdSize(AdSize.SMART_BANNER);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // bannerPosition is a RelativeLayout rule passed to addRule, for example
                    // ALIGN_PARENT_BOTTOM to pin the full-width banner to the bottom of the
                    // layout.
                    relativeParams.addRule(bannerPosition);
                    mAdView.setLayoutParams(relativeParams);
                    setBannerAdListener();
                }
            });
        }
    }

    private void setBannerAdListener() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    private void requestBannerAd() {
        // With no connection no request is made, so the banner stays empty until a later
        // showBanner.
        if (isOnline()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void addBanner() {
        // isBannerAdded keeps the same view from being added twice to layoutMain, which Android
        // rejects for a view that already has a parent.
        if (mAdView != null && layoutMain != null && !isBannerAdded && isOnline()) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isBannerAdded = true;
                        layoutMain.addView(mAdView);
                    }
                });
            }
        }
    }

    public void removeBanner() {
        if (mAdView != null && layoutMain != null && isBannerAdded) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        layoutMain.removeView(mAdView);
                        // Both flags are reset so a later addBanner and showBanner can place and
                        // load the banner again.
                        isBannerAdded = false;
                        isBannerAdVisible = false;
                    }
                });
            }
        }
    }

    public void showBanner() {
        if (mAdView != null && layoutMain != null && isOnline())
            if (isBannerAdded && !isBannerAdVisible) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            requestBannerAd();
                            mAdView.setVisibility(View.VISIBLE);
                            isBannerAdVisible = true;
                            // Raises the banner above siblings in layoutMain that would otherwise
                            // draw over it.
                            mAdView.bringToFront();
                        }
                    });
                }
            }
    }

    public void hideBanner() {
        if (mAdView != null) {
            if (isBannerAdVisible) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mAdView.pause();
                            // INVISIBLE keeps the banner's space in the layout, and the view stays
                            // attached, so showBanner can reuse it.
                            mAdView.setVisibility(View.INVISIBLE);
                            isBannerAdVisible = false;
                        }
                    });
                }
            }
        }
    }

    public void setUpInterstitialAds() {

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
        // The first load starts at once, so an ad may be ready by the first showInterstitialAd;
        // this method runs on the caller's thread, not through runOnUiThread.
        requestInterstitialAd();
        setInterstitialAdListener();
    }

    private void setInterstitialAdListener() {

        mInterstitialAd.setAdListener(null);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading on close lets the next showInterstitialAd find a loaded ad instead of
                // starting a request.
                requestInterstitialAd();
            }
        });
    }

    public void requestInterstitialAd() {
        if (isOnline()) {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adBuilder.build());
        }
    }

    public void showInterstitialAd() {
        // Catches exceptions thrown while posting, such as one from a null activity; errors inside
        // the posted task happen later on the UI thread and are not caught here.
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // If no ad is loaded, this call shows nothing: it starts a load unless one is
                    // already running, and the ad appears only on a later call.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else if (!mInterstitialAd.isLoading()) {
                        requestInterstitialAd();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        if (mAdView != null) {
            if (isOnline()) {
                mAdView.resume();
                // On the UI thread runOnUiThread runs the task at once, so addBanner has set
                // isBannerAdded before showBanner tests it.
                addBanner();
                showBanner();
            }
        }
    }

    @Override
    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void destroy() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mAdView != null) {
                        mAdView.destroy();
                        isBannerAdded = false;
                        // Nulling the fields makes later banner calls skip their work through the
                        // mAdView null checks.
                        mAdView = null;
                    }
                    if (mInterstitialAd != null) {
                        mInterstitialAd.setAdListener(null);
                        mInterstitialAd = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void showToast(final String message, final int length) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // length goes straight to Toast.makeText, so it is meant to be
                    // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
                    Toast.makeText(activity, message, length).show();
                }
            });
        } catch (Exception ignored) {
        }
    }
}
