/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), which no registry
 * reachable here serves. Own code written from the calls in AdManagerAdmob, ActivityChartLine and
 * ActivityRecordList: only the full-width banner size and its height are used.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** Full-width banner; callers reserve its height as bottom padding. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
    }
}
