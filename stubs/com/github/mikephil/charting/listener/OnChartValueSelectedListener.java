/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting), which
 * no registry reachable here serves. Own code written from ActivityChartLine, which implements it.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    /** A tap landed near the point e. */
    void onValueSelected(Entry e, Highlight h);

    /** A tap landed near no point. */
    void onNothingSelected();
}
