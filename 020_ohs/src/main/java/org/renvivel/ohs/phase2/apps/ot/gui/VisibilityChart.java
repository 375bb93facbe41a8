package org.renvivel.ohs.phase2.apps.ot.gui;

import javachart.beans.chart.BarChart;
import javachart.chart.Axis;
import javachart.chart.Bar;
import javachart.chart.Dataset;

import org.renvivel.ohs.phase2.visiplot.ColorChangeBar;
import org.renvivel.ohs.visibility.PCF2Dataset;
import org.renvivel.ohs.visibility.PCFDataFeed;

/**
 * The air-mass bar chart of one OB in the visibility plot: the OB's result over the night, plotted
 * negated from air mass 2.5 so the best air mass stands highest (the axis shows the values as
 * positive); where the OB's execution time is given, those bars take the item's line colour.
 */
public class VisibilityChart extends BarChart {

    /**
     * @param visi the OB's plot information
     * @param colorItem the colours of the chart
     */
    public VisibilityChart(OBVisiplotInfo visi, ChartColorItem colorItem) {
        int precision = visi.getPrecision();
        PCFDataFeed dataFeed = new PCFDataFeed(VisiplotUtils.setToNegative(visi.getResultPCF()), precision);
        Dataset execTime = null;
        if (visi.getExecTimePCF() != null) {
            execTime = PCF2Dataset.convertPCF2Dataset(visi.getExecTimePCF(), precision);
        }
        String[] labels = org.renvivel.ohs.phase2.visiplot.VisiplotUtils.createLabels(visi.getStartTime(),
                visi.getEndTime(), precision);

        dataFeed.addDataFeedListener(this);
        dataFeed.update();
        javachart.chart.BarChart chart = (javachart.chart.BarChart) getChart();
        chart.getDatasets()[0].getGc().setFillColor(colorItem.getAreaColor());
        if (execTime != null) {
            execTime.getGc().setFillColor(colorItem.getPerimeterColor());
            Bar bar = new ColorChangeBar(chart.getDatasets(), execTime, chart.getXAxis(), chart.getYAxis(),
                    chart.getPlotarea());
            chart.setBar(bar);
        }
        chart.getBackground().setTitleString("");
        chart.getBar().setBaseline(-2.5);
        chart.getBar().setClusterWidth(1.0);
        chart.setYAxis(new NegativeToPositiveAxis());
        chart.getYAxis().setLabelPrecision(1);
        chart.getYAxis().setMajTickLength(2);
        chart.getYAxis().setTitleString("air mass");
        chart.getXAxis().setMajTickLength(2);
        chart.getXAxis().addLabels(labels);
        chart.getXAxis().setTitleString("UT");
    }

    /** The air-mass axis: negated values shown as positive. */
    static class NegativeToPositiveAxis extends Axis {
        public String getLabel(double inVal, int count) {
            return super.getLabel(inVal, count).replace('-', ' ');
        }
    }
}
