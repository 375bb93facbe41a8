package org.renvivel.ohs.phase2.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JSpinner;

import org.renvivel.ohs.phase2.visiplot.ChartColorItem;

/** This class implements the automatic computation of the perimeter and labels colors
 * in the User Interface for the chart color items.
 */
public class AutoColorAction implements ActionListener {
	
    /** The list of the chart color items */
    private ArrayList items;
    
    /** The default labels color */
    private Color defaultLabelColor = new Color(10, 10, 80);
    
    /** The maximum value of a color component */
    private final int MAX_COLOR_VALUE = 255;
    
    /** The JSpinner element used to set the color blend value */
    private JSpinner blendText;


    /** Constructor
     * @param items the list of the chart color items
     * @param blend the JSpinner element used to set the color blend value
     */
    public AutoColorAction(ArrayList items, JSpinner blend) {
        this.items = items;
        blendText = blend;
    }
    
    
    /** Computes the perimeter and labels colors
     * @param event the ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        for(int i=0; i<items.size(); i++) {
            ChartColorItem item = (ChartColorItem)items.get(i);
            Color source = item.getAreaColor();
            
            // Each channel is lightened independently; the labels color is reset to the fixed
            // default regardless of the area color.
            int red = blendComponent(source.getRed());
            int green = blendComponent(source.getGreen());
            int blue = blendComponent(source.getBlue());
            
            item.setPerimeterColor(new Color(red, green, blue));
            item.setLabelsColor(defaultLabelColor);
        }
    }
    
    
    /** Computes a color value
     * @param colComponent the color value
     * @return the computed color value
     */
    private int blendComponent(int colComponent) {
    	// The spinner value is read on every call, so one run may mix values if it changes
    	// meanwhile; it must hold an Integer.
    	int blend =  ((Integer)blendText.getValue()).intValue();
        
        // blend the colour component towards MAX_COLOR_VALUE
        // according to the ratio of blend out of 256
        int result = ((blend * (MAX_COLOR_VALUE - colComponent)) >> 8) + colComponent;
        // Example: blend 128, component 55 gives (128*200)>>8 = 100, plus 55 = 155. Blend 0 keeps
        // the component; blend 256 gives 255, and values above 256 can exceed 255 and make the
        // Color constructor throw.
        return result;
    }
}
