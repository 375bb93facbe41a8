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
 * A Panel to display the JChart object
 *
 *
 */
public class ChartPanel extends JPanel{

    /**
     * @param cb the chart bean to display
     */
    public ChartPanel(ChartBean cb){
        // Every other method dereferences this bean without checking it, so it must not be null.
        chartBean_=cb;
    }
    
    /**
     * call this method to set the charts size
     * @param width in pixels
     * @param height  in pixels
     */
    public void setChartSize(int width, int height) {
        chartBean_.setPreferredSize(width, height);
        // A parent layout manager reads the panel's own preferred size. Setting only the bean's
        // size would leave the panel at its default size.
        setPreferredSize(new Dimension(width, height));
        chartBean_.setSize(width, height);
    }
    
     /**
     * Overrides JPanel's update.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Override's JPanels paint(Graphics)
     */
    public void paint(Graphics g) {
        // The chart draws the whole panel onto g, with this panel as its component. super.paint is
        // not called, so borders and child components are not drawn.
        chartBean_.getChart().paint(this, g);
    }
    
   /**
     * set all the fonts to be of the one type and size
     */
    public void setAllFonts(Font f) {
        Chart chart=chartBean_.getChart();
        // This is checked only when assertions are enabled. Otherwise a null chart fails on the
        // next line.
        assert (chart != null) : MsgManager.errInvariant("chart null");
        chart.getBackground().setTitleFont(f);
        chart.getXAxis().setLabelFont(f);
        chart.getYAxis().setLabelFont(f);
        chart.getXAxis().setTitleFont(f);
        chart.getYAxis().setTitleFont(f);
    }
    
    /** 
     * set this in the case where the axes labels are visable
     * and you want there to be no 'white space' between the y axis
     * and the plot.
     * @param llX               lower left x of the plot area
     * @param llY               lower left y of the plot area
     * @param urX               upper right x of the plot area
     * @param urY               upper right y of the plot area
     */
    public void setPlotPosition(double llX, double llY, double urX, double urY) {
        
        // All four corners must be strictly above zero. Nothing checks that the lower left lies
        // below and to the left of the upper right.
        assert (llX> 0.0) : MsgManager.errPrecondition("llx = " + llX);
        assert (llY> 0.0) : MsgManager.errPrecondition("lly = " + llY);
        assert (urX> 0.0) : MsgManager.errPrecondition("urx = " + urX);
        assert (urY> 0.0) : MsgManager.errPrecondition("ury = " + urY);
        Plotarea plot=chartBean_.getChart().getPlotarea();
        plot.setLlX(llX);
        plot.setLlY(llY);
        plot.setUrX(urX);
        plot.setUrY(urY);
        
    }

    private ChartBean  chartBean_=null;
   
}
