package org.renvivel.ohs.phase2.visiplot;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javachart.beans.chart.ChartBean;
import javachart.chart.Chart;
import javachart.chart.Plotarea;

import javax.swing.JPanel;

/**
 * A panel containing a chart bean. Handles global design issues, like all font
 * attributes. 
 */
public class ChartPanel extends JPanel
{
  /**
   * A reference to the chart bean for modifying the chart.
   */
  private ChartBean chartBean_ = null;


  /**
   * Create a chart panel containing the given chart bean.
   * 
   * @param chartBean - a chart bean to fill this panel with.
   */
  public ChartPanel (ChartBean chartBean)
  {
    chartBean_ = chartBean;
  }

  
  /**
   * Set the size of this chart.
   */
  public void setChartSize(int width, int height)
  {
    // Both the bean and the panel get the same preferred size, so layout sizes the panel to match
    // the chart; setSize applies the size to the bean at once.
    chartBean_.setPreferredSize(width, height);
    this.setPreferredSize(new Dimension(width, height));
    chartBean_.setSize(width, height);
  }
  
  
  /**
   * Repaints this chart.
   */
  public void update (Graphics g)
  {
    // Calls paint directly instead of the default update, which clears the background first.
    paint(g);
  }
  
  
  /**
   * Redraws the chart bean.
   */
  public void paint (Graphics g)
  {
    // The bean is not added as a child here; its chart draws itself onto this panel's graphics.
    chartBean_.getChart().paint(this, g);
  }
  
  
  /**
   * Set a font for the title and the axis labels and titles.
   */
  public void setAllFonts (Font f)
  {
    Chart chart = chartBean_.getChart();

    chart.getBackground().setTitleFont(f);

    chart.getXAxis().setLabelFont(f);
    chart.getYAxis().setLabelFont(f);

    chart.getXAxis().setTitleFont(f);
    chart.getYAxis().setTitleFont(f);

  }
  
  
  /**
   * Set the lower left and upper right corners of the plot area.
   */
  public void setPlotPosition (double x0, double y0, double x1,
      double y1)
  {
    Plotarea pa = chartBean_.getChart().getPlotarea();

    // (x0, y0) is the lower-left corner and (x1, y1) the upper-right one.
    pa.setLlX(x0);
    pa.setLlY(y0);
    pa.setUrX(x1);
    pa.setUrY(y1);

  }
  
  
}
