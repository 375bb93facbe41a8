package org.renvivel.ohs.phase2.visiplot;

import java.awt.Color;

import javachart.beans.chart.BarChart;



/**
 * Class to implement a chart on which we can display the constraints
 * for an ESO instrument.
 */
public class ConstraintChart extends BarChart
{
  /**
   * @param pcf the PCF providing the data
   * @param index the index of the data in the PCF
   * @param title the title of the Y axis
   */
  public ConstraintChart (PCF pcf, int index, String title)
  {
    PCFDataFeed feed = new PCFDataFeed(pcf, index);

    init(feed, title);
  }


  private void init(PCFDataFeed feed, String title)
  {
    // add data listener
    feed.addDataFeedListener(this);
    // The chart is registered before update(), so data delivered by update reaches it.
    feed.update();

    // make it look like a constraint chart
    javachart.chart.BarChart chart = (javachart.chart.BarChart)getChart();

    // create title
    chart.getBackground().setTitleString("");

    chart.getYAxis().setTitleString(title);

    chart.getYAxis().setLabelVis(true);
    // Y labels stay enabled but are drawn in white.
    chart.getYAxis().setLabelColor(Color.white);

    chart.getYAxis().setMajTickVis(false); // no labels on y axis
    chart.getYAxis().setMinTickVis(false);

    // no labels on x axis
    chart.getXAxis().setLabelVis(false);
    chart.getXAxis().setMajTickVis(false);
    chart.getXAxis().setMinTickVis(false);

    // set the color of fillings
    javachart.chart.Bar dc =  chart.getBar();

    dc.setClusterWidth(1.0);

    // Only the first dataset is filled gray.
    chart.getDatasets()[0].getGc().setFillColor(Color.gray);

  }


}
