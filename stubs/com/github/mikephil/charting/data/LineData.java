/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting), which no registry
 * reachable here serves. Own code written from ActivityChartLine's calls: the data sets one chart
 * shows, in the order added (which is also the legend order).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> mDataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        mDataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
