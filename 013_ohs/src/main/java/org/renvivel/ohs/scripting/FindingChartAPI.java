/*
 * Exposes four read-only values of one finding chart; nothing here can change the chart.
 */
package org.renvivel.ohs.scripting;

/**
 * What a verification script can ask of a finding chart: its name, its size in bytes and the
 * width and height of its image.
 */
public interface FindingChartAPI {

    public String getName();

    public int getSize();

    public int getWidth();

    public int getHeight();
}
