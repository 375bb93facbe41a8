package org.renvivel.ohs.phase2.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JSpinner;

import org.renvivel.ohs.phase2.visiplot.ChartColorItem;

/**
 * Generate the perimeter colours of the chart items from their fill colours,
 * and set the labels to a default colour.
 *
 * The perimeter colour is the fill colour blended towards white.
 * 
 */

public class AutoColorAction implements ActionListener {
  /**
   * Every element must be a ChartColorItem, or the cast in actionPerformed throws.
   */
  private ArrayList items;                            // List of ChartColorItems.

  // Create a color which is mostly blue, to be used for labels.
  private Color defaultLabelColor = new Color(10, 10, 80);
  private final int MAX_COLOR_VALUE = 255;
  private JSpinner blendText;
  

  public AutoColorAction(ArrayList items, JSpinner blend) {
    this.items = items;
    this.blendText = blend;
  }

  /**
   * Overwrites the perimeter and label colours of every item; an empty list changes nothing.
   */
  public void actionPerformed(ActionEvent event) {

    int i=0;
    int red,green,blue;
    for(i=0;i < items.size(); i++) {                // Loop around all the items.
      ChartColorItem item = (ChartColorItem)items.get(i);
      
      Color source = item.getAreaColor();           // Get the fill colour
      red   = blendComponent(source.getRed());
      green = blendComponent(source.getGreen());
      blue  = blendComponent(source.getBlue());
      
      item.setPerimeterColor(new Color(red, green, blue));
      item.setLabelsColor(defaultLabelColor);
      }
    }
    
  /* blend: move a component of an RGB colour towards its maximum value.
   * The amount moved is the blend value from the spinner, in 256ths of the
   * distance between the component and the maximum.
   */
  private int blendComponent(int colComponent) {
    
    // The spinner is read on every call, so its model must hold Integer values.
    int blend = (Integer)blendText.getValue();                             // Get blend value.
    // Example: blend 128 and component 100 give (128*155)>>8 = 77, plus 100 = 177. Blend 0 keeps
    // the colour and 256 gives 255. Blends above 256 give components over 255, which Color
    // rejects.
    int result = ((blend * (MAX_COLOR_VALUE - colComponent)) >> 8) + colComponent;
    return result;
    }

}
