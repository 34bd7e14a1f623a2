/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), which no registry
 * reachable here serves. Own code written from ActivityChartLine's calls: the text a chart shows
 * beside its plot.
 */
package com.github.mikephil.charting.components;

public class Description {

    private String mText = "";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
