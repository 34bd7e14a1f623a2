/*
 * Declares what an ad provider offers: placing, showing and hiding a banner in a layout, showing
 * interstitials, following the activity lifecycle and checking connectivity.
 */
package com.libs.adnetworks;

import android.widget.RelativeLayout;

public interface AdManager {

    void setUpAds(RelativeLayout layoutMain, int bannerPosition);

    void setUpBannerAds(int bannerPosition);

    void addBanner();

    void removeBanner();

    void showBanner();

    void hideBanner();

    void setUpInterstitialAds();

    void showInterstitialAd();

    void resume();

    void pause();

    void destroy();

    boolean isOnline();

    void showToast(String message, int length);
}
