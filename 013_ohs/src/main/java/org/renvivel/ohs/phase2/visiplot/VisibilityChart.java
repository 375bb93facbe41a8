/*
 * Builds an air-mass bar chart for one observing block. The constructor negates the block's result
 * PCF, wraps it in a PCFDataFeed, converts any execution-time PCF to a Dataset and makes UT labels
 * from the start and end times. init then lets the feed fill the chart and sets colours, bar
 * layout and axes. NegativeToPositiveAxis shows the negated values with positive labels.
 */
package org.renvivel.ohs.phase2.visiplot;

import javachart.beans.chart.BarChart;
import javachart.chart.Axis;
import javachart.chart.Bar;
import javachart.chart.Dataset;

import org.renvivel.ohs.phase2.visibility.PCF2Dataset;
import org.renvivel.ohs.phase2.visibility.PCFDataFeed;

public class VisibilityChart extends BarChart
{
    /**
     * Constructor for this class.
     * @param visi Observing Block.
     * @param colorItem Colors for the chart
     */
    public VisibilityChart(
    	OBVisiplotInfo visi,
    	ChartColorItem colorItem
    )
    {
    	int precision = visi.getPrecision();

        // The values are negated here; NegativeToPositiveAxis removes the minus signs again when
        // labelling.
        PCFDataFeed dataBean =
            new PCFDataFeed(
                VisiplotUtils.setToNegative(visi.getResultPCF()),
                precision);

        // This stays null when the OB has no execution-time PCF, and init then keeps the chart's
        // default bar.
        Dataset execTimeData = null;
        if(visi.getExecTimePCF() != null)
        {
            execTimeData =
               PCF2Dataset.convertPCF2Dataset(visi.getExecTimePCF(), precision);
        }

    	String[] labels =
              VisiplotUtils.createLabels(
              	visi.getStartTime(),
              	visi.getEndTime(),
              	precision
              );
        init(dataBean, execTimeData, labels, colorItem);
    }

    private void init(
            PCFDataFeed dataFeed,
            Dataset execTime,
            String[] labels,
            ChartColorItem colorItem)
    {
        // The listener is added before update() so that the update reaches this chart.
        dataFeed.addDataFeedListener(this);
        dataFeed.update();

        javachart.chart.BarChart chart= (javachart.chart.BarChart) this.getChart();
        chart.getDatasets()[0].getGc().setFillColor(colorItem.getAreaColor());
        if(execTime != null)
        {
            execTime.getGc().setFillColor(colorItem.getPerimeterColor());
            Bar bar = new ColorChangeBar(chart.getDatasets(),
                                         execTime,
                                         chart.getXAxis(),
                                         chart.getYAxis(),
                                         chart.getPlotarea());
            chart.setBar(bar);
        }
        chart.getBackground().setTitleString("");
        // Bars start at -2.5, which the axis labels show as an air mass of 2.5.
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

    /** Axis showing negated values as positive labels. */
    class NegativeToPositiveAxis extends Axis
    {
      public String getLabel(double inVal,
                           int count)
      {
          String rc = super.getLabel(inVal, count);
          // Replacing '-' with a space turns a label such as "-1.5" into " 1.5", so the label
          // keeps its width.
          return rc.replace('-',' ');
      }
    }
}
