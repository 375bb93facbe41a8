package org.renvivel.ohs.phase2.visiplot;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javachart.beans.chart.ChartBean;
import javachart.chart.Chart;
import javachart.chart.Plotarea;

import javax.swing.JPanel;

import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * ChartPanel is a plain JPanel used to display a Bean chart.
 * It takes an instance of a ChartBean as input during construction.<BR>
 */
public class ChartPanel extends JPanel
{

  private static final long serialVersionUID = 1L;
private ChartBean chartBean_ = null;

   /**
    * constructor 
    * @param cb The ChartBean to start with.
    */   
   public ChartPanel(ChartBean cb) {
      chartBean_ = cb;
   }

   /**
    * Sets a preferred size for the chart bean.
    * @param width   int width in pixels
    * @param height  int height in pixels 
    */   
   public void setChartSize(final int width, final int height)
   {
      // The bean and this panel get the same preferred size so the layout reserves exactly the
      // area the chart is drawn into.
      chartBean_.setPreferredSize(width, height);
      this.setPreferredSize(new Dimension(width, height));
      // Setting the bean's actual size matters because paint draws through the bean's chart, which
      // lays itself out from that size.
      chartBean_.setSize(width, height);
   }

   /* Overridden - just does a paint
   */
   public void update(Graphics g)
      {
      // Skipping the default background clear avoids a flicker, since the chart paints the whole
      // area itself.
      paint(g);
      }

   /* Overridden - paints using the ChartBean getChart method.
   */
   public void paint(Graphics g)
      {
      chartBean_.getChart().paint(this, g);
      }

    /* Sets fonts for all chart items
    */
    public void setAllFonts(Font f)
    {
      // One font is applied to the chart title and to both axes' labels and titles; other chart
      // items keep their own fonts.
      Chart chart= chartBean_.getChart();
      assert (chart != null): MsgManager.errInvariant("chart null");
      chart.getBackground().setTitleFont(f);
      chart.getXAxis().setLabelFont(f);
      chart.getYAxis().setLabelFont(f);
      chart.getXAxis().setTitleFont(f);
      chart.getYAxis().setTitleFont(f);
    }
    
    /**
     * Defines a position for the subplot region.
     * 
     * @param llX
     *            lower left x position in pixels
     * @param llY
     *            lower left y position in pixels
     * @param urX
     *            upper right x position in pixels
     * @param urY
     *            upper right y position in pixels
     */
    public void setPlotPosition(final double llX, final double llY,
            final double urX, final double urY)
    {
        // Only positivity is checked; nothing here requires the lower left corner to lie below or
        // left of the upper right.
        assert (llX > 0) : MsgManager.errPrecondition("llx = " + llX);
        assert (llY > 0) : MsgManager.errPrecondition("lly = " + llY);
        assert (urX > 0) : MsgManager.errPrecondition("urx = " + urX);
        assert (urY > 0) : MsgManager.errPrecondition("ury = " + urY);
        Plotarea plot = chartBean_.getChart().getPlotarea();
        plot.setLlX(llX);
        plot.setLlY(llY);
        plot.setUrX(urX);
        plot.setUrY(urY);
    }
}
