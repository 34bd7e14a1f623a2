/*
 * Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting), which no registry
 * reachable here serves. Own code written from ActivityChartLine's calls: series colours, with
 * own values that tell four series apart on a white chart.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xFF2E7D32, 0xFFC62828, 0xFF1565C0, 0xFFEF6C00
    };
}
