package org.renvivel.ohs.phase2.visiplot;

import java.awt.Graphics;

import javachart.chart.AxisInterface;
import javachart.chart.Bar;
import javachart.chart.Dataset;
import javachart.chart.Datum;
import javachart.chart.Gc;
import javachart.chart.Plotarea;

/**
 * A bar chart display object. This Extends Bar, 
 *  It adds a change in color for each Datum's bar 
 * when the value of the Datum element
 * at the Dataset indexed with colorControl is 
 * larger
 * than zero. 
 * Overrides the Bar.doBar() method
 *
 *
 */
public class ColorChangeBar extends Bar{
    
    
    /**
     * Its Y value at each bar index decides the colour, and its Gc supplies the override colours.
     */
    private Dataset colorControl_=null;
    /**
     * Creates a ColorChangeBar object
     * @param d datasets to draw
     * @param colorControl a dataset with a 
     * element that has a co-ordinate with a value greater then zero
     * @param xAx x axis
     * @param yAx y axis
     * @param subplot             the subplot
     */
    public ColorChangeBar(Dataset[] d, Dataset colorControl,
            AxisInterface xAx, AxisInterface yAx, Plotarea subplot){
        
     super(d, xAx, yAx,subplot);
     colorControl_=colorControl;
    }
    
    /**
     *  use this to change the color of teh bar.
     * The bar will be painted with the gc of the colorControl dataset, 
     * If the datum at colorContol at the passed in barNumber has 
     * a value larger than zero
     * @param g                   graphics
     * @param hwm                 the bar width
     * @param setID               the index of the dataset
     * @param barNumber           the index of the datum in the dataset
     * @param individualColors    true if we are to print each individual bar
     * with its color
     */
    protected void doBar(Graphics g, double hwm, int setID, int
            barNumber, boolean individualColors){

        // barNumber indexes this dataset, not the one being drawn. A missing (null) datum keeps
        // the normal colours.
        Datum colorPoint=colorControl_.getDataElementAt(barNumber);
        // Only a strictly positive Y switches the colour. Zero or a negative value draws normally.
        if (colorPoint!=null&& colorPoint.getY()>0){
            
            // The drawn dataset's Gc is swapped for this one bar only and put back afterwards, so
            // later bars and other users of that Gc see the original.
            Gc origGc= datasets[setID].getGc();
            datasets[setID].setGc(colorControl_.getGc());

            super.doBar(g,hwm,setID,barNumber,individualColors);

            datasets[setID].setGc(origGc);
        }
        else{
            super.doBar(g,hwm,setID,barNumber,individualColors);
        }

        
    }
}
