/*
 * Builds a bar chart from a data feed over the constraint's values at the given step. When a
 * colour control is given, it also builds a second data set converted from that control. init
 * registers the chart on the feed, pulls the data, colours the first data set, installs
 * ColorChangeBar renderers and styles the axes.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;

import javachart.beans.chart.BarChart;
import javachart.chart.Bar;
import javachart.chart.Dataset;

import org.renvivel.ohs.phase2.visiplot.ColorChangeBar;
import org.renvivel.ohs.visibility.PCF;
import org.renvivel.ohs.visibility.PCF2Dataset;
import org.renvivel.ohs.visibility.PCFDataFeed;

/**
 * The bar chart of one constraint of the visibility plot (air mass, moon distance, FLI, sun
 * angle, time intervals, execution time): the constraint's values over the night in the colour
 * item's area and line colours; where an alternative colour control is given, the bars at the
 * times it is positive take the item's line colour.
 */
public class ConstraintChart extends BarChart {

    /**
     * @param pcf the constraint's values over the night
     * @param colorPcf the alternative colour control, or null
     * @param precision minutes between two bars
     * @param label the name of the constraint, the chart's y axis title
     * @param colorItem the colours of the chart
     */
    public ConstraintChart(PCF pcf, PCF colorPcf, int precision, String label, ChartColorItem colorItem) {
        PCFDataFeed data = new PCFDataFeed(pcf, precision);
        // Stays null when no colour control is given, and init reads null as "no second renderer".
        Dataset colorData = null;
        if (colorPcf != null) {
            colorData = PCF2Dataset.convertPCF2Dataset(colorPcf, precision);
        }
        init(data, colorData, label, colorItem);
    }

    private void init(PCFDataFeed dataFeed, Dataset colorDataSet, String label, ChartColorItem colorItem) {
        // The listener is added before update() so the data the update delivers reaches this
        // chart, whose first data set is read right after.
        dataFeed.addDataFeedListener(this);
        dataFeed.update();
        javachart.chart.BarChart chart = (javachart.chart.BarChart) getChart();

        // Index 0 is taken as the constraint's own data.
        Dataset data = chart.getDatasets()[0];
        data.getGc().setFillColor(colorItem.getAreaColor());
        data.getGc().setLineColor(colorItem.getPerimeterColor());
        Bar bar = new ColorChangeBar(chart.getDatasets(), data, chart.getXAxis(), chart.getYAxis(),
                chart.getPlotarea());
        // The chart keeps one bar renderer. When a colour data set exists, the renderer built on
        // it replaces this one a few lines below.
        chart.setBar(bar);
        if (colorDataSet != null) {
            // The fill is set to the item's line colour, so bars marked by the colour control are
            // drawn in that colour.
            colorDataSet.getGc().setFillColor(colorItem.getPerimeterColor());
            Bar colorBar = new ColorChangeBar(chart.getDatasets(), colorDataSet, chart.getXAxis(),
                    chart.getYAxis(), chart.getPlotarea());
            chart.setBar(colorBar);
        }

        chart.getBackground().setTitleString("");
        chart.getYAxis().setTitleString(label);
        chart.getYAxis().setLabelVis(true);
        // Y labels are white whatever the colour item says. X labels are hidden, though their
        // colour is still set.
        chart.getYAxis().setLabelColor(Color.white);
        chart.getYAxis().setMajTickVis(false);
        chart.getYAxis().setMinTickVis(false);
        chart.getXAxis().setLabelVis(false);
        chart.getXAxis().setLabelColor(colorItem.getLabelsColor());
        chart.getXAxis().setMajTickVis(false);
        chart.getXAxis().setMinTickVis(false);
        chart.getBar().setClusterWidth(1.0);
    }
}
