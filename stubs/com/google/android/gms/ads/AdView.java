/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (com.google.android.gms.ads), which no
 * registry reachable here serves. Own code written from the calls in AdManagerAdmob. It is a
 * plain empty View holding the banner's slot; no ad is served, so each load reports a no-fill
 * failure to its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;
    private final AdRequest.Loader mLoader = new AdRequest.Loader();

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener listener) {
        mLoader.mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoader.load();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mLoader.mAdListener = null;
    }

    /** Takes the given width and the ad size's height, the slot its parent padded for. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mAdSize == null ? 0 : mAdSize.getHeightInPixels(getContext());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
