/*
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting), which no registry
 * reachable here serves. Own code written from ActivityChartLine, which receives one with each
 * selected point and reads nothing from it.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
