package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JSpinner;

import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;

/**
 * Automatically changes the line color of the items bases on the area color, making it brighter by a blend.
 * 
 */
public class AutoColorAction implements ActionListener {

    private ArrayList<ChartColorItem> items; // The chart items to change color.
    private Color defaultLabelColor = new Color(10, 10, 80); // The default label color.
    private final int MAX_COLOR_VALUE = 255;
    private JSpinner blendText; // The spinner containing the blend value.

    /**
     * Create a new AutoColor action.
     * 
     * @param items
     *            The chart items to change color.
     * @param blend
     *            The spinner containing the blend value.
     */
    public AutoColorAction(ArrayList<ChartColorItem> items, JSpinner blend) {
        this.items = items;
        this.blendText = blend;
    }

    /**
     * This method allows for an automatic change of the perimeter colour depending upon the user's selected area color, using the
     * blend value given by the spinner.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Each item is updated in place; an empty list changes nothing.
        for (int i = 0; i < items.size(); i++) {
            // Get the ith item from the colorset.
            ChartColorItem item = items.get(i);

            // Get the area color.
            Color source = item.getAreaColor();

            // Calculate the blend for each component.
            int red = blendComponent(source.getRed());
            int green = blendComponent(source.getGreen());
            int blue = blendComponent(source.getBlue());

            // Set the new perimeter color and the default label color.
            item.setPerimeterColor(new Color(red, green, blue));
            // Every item gets the same fixed label color, whatever its area color is.
            item.setLabelsColor(defaultLabelColor);
        }
    }

    /**
     * Blend a component.
     * 
     * @param colComponent
     *            The component to blend.
     * @return The blended component.
     */
    private int blendComponent(int colComponent) {

        // The spinner value is read again for every component, so its model must hold Integer
        // values.
        int blend = (Integer) blendText.getValue();

        // Move the component towards the maximum by blend/256 of the remaining distance.
        int colComponentBlended = (colComponent + (blend * (MAX_COLOR_VALUE - colComponent) >> 8));

        return colComponentBlended;
    }

}
