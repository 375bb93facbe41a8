package org.renvivel.ohs.phase2.visiplot;

import java.awt.Graphics;

import javachart.chart.AxisInterface;
import javachart.chart.Bar;
import javachart.chart.Dataset;
import javachart.chart.Datum;
import javachart.chart.Gc;
import javachart.chart.Plotarea;

/**
 * A vertical bar chart that changes color if there is something in the
 * color control dataset.
 * 
 * The colorControl is a dataset corresponding with datasets[0]. If the entry in
 * the colorControl dataset for a specific interval has a positive value,
 * the color is changed accordingly.
 */

public class ColorChangeBar extends Bar
{
  /** 
   * Dataset that can cause change of color. If the entry in the colorControl
   * dataset for a specific interval has a positive value,
   * the color is changed accordingly.
   */
  private Dataset colorControl_ = null;


  /**
   * create a default ColorChangeBar object.
   *   
   * @param datasets Dataset array representing the values to depict in the chart.
   * @param colorControl Dataset controlling the color of the bars.
   * @param xAxis AxisInterface An axis interface representing the stubs and labels for the X axis.
   * @param yAxis AxisInterface An axis interface representing the stubs and labels for the Y axis.
   * @param pa The plotters plot area.
   */
  public ColorChangeBar (
      Dataset[] datasets,
      Dataset colorControl,
      AxisInterface xAxis,
      AxisInterface yAxis,
      Plotarea pa)
  {
      super(datasets, xAxis, yAxis, pa);

      colorControl_ = colorControl;
  }


  /**
   * Overriding the doBar method in Bar in order to control the color of the bar.
   * 
   * See {@link Bar#doBar doBar}.
   */
  protected void doBar (Graphics g, double seriesLabelH, int series, int index, 
      boolean bNewLabel) 
  {
    // check if we have to change the color
    Datum d = colorControl_.getDataElementAt(index);
    // if the entry in the colorControl dataset for this specific interval has a
    // positive value, the color is changed.
    if ((d == null) || (d.getY() <= 0.0))
    {
      // use default color
      super.doBar(g, seriesLabelH, series, index, bNewLabel);
    }
    else
    {
      // store actual gc
      Gc gc = datasets[series].getGc();
      // set new gc for bar chart
      datasets[series].setGc(colorControl_.getGc());

      super.doBar(g, seriesLabelH, series, index, bNewLabel);
      // store the old gc back
      datasets[series].setGc(gc);

    }

  }


  
}
