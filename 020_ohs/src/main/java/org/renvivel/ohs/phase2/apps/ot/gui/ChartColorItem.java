package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phase2.apps.ot.actions.AreaColorEditorAction;
import org.renvivel.ohs.phase2.apps.ot.actions.LabelsColorEditorAction;
import org.renvivel.ohs.phase2.apps.ot.actions.PerimeterColorEditorAction;

/**
 * A class to contain information about the current color of a chart item
 * 
 */
public class ChartColorItem {

    /**
     * The name of the chart item
     */
    private JLabel name;

    /**
     * The color of the perimeter for this chart item
     */
    private JButton perimeter;

    /**
     * The color of the area for this chart item
     */
    private JButton area;

    /**
     * The color for the labels associated with this chart item
     */
    private JButton labels;

    /**
     * Boolean flag to indicate if the item shows a line
     */
    private boolean hasLine = false;

    /**
     * Boolean flag to indicate if the item shows labels
     */
    private boolean hasLabels = false;

    /**
     * The components stored as an array
     */
    private JComponent[] components;

    /**
     * The logger for this class
     */
    private static Logger stdlog_ = Logger.getLogger(ChartColorItem.class);

    /**
     * Creates a new instance of the Chart color item
     * 
     * @param name the name of the item
     * @param hasLine Boolean flag to indicate that the item shows a line
     * @param hasLabels Boolean flag to indicate that the item shows labels
     */
    public ChartColorItem(String name, boolean hasLine, boolean hasLabels) {

        this.hasLine = hasLine;
        this.hasLabels = hasLabels;

        // Fixed order relied on by getComponents(): name, perimeter, area, labels.
        components = new JComponent[4];
        this.name = new JLabel();

        perimeter = new JButton();
        area = new JButton();
        labels = new JButton();
        this.name.setText(name);

        perimeter.setEnabled(true);
        area.setEnabled(true);
        labels.setEnabled(true);

        String m = "Chart: " + this.name.getText() + " - Choose color for: ";

        // The area button always gets an editor; perimeter and labels get one only when their flag
        // is set.
        area.addActionListener(new AreaColorEditorAction(this, new JFrame(),
                m + " plotting line"));
        area.setToolTipText(getToolTipText("area", name));

        // A hidden, disabled button still exists and still carries a color, so the getters never
        // return null.
        if (!hasLine) {
            perimeter.setEnabled(false);
            perimeter.setVisible(false);
        } else {
            perimeter.addActionListener(new PerimeterColorEditorAction(this,
                    new JFrame(), m + " plotting area"));
            perimeter.setToolTipText(getToolTipText("line", name));
        }
        if (!hasLabels) {
            labels.setEnabled(false);
            labels.setVisible(false);
        } else {
            labels.addActionListener(new LabelsColorEditorAction(this,
                    new JFrame(), m + " chart labels"));
            labels.setToolTipText(getToolTipText("labels", name));
        }
        components[0] = this.name;
        components[1] = perimeter;
        components[2] = area;
        components[3] = labels;

        // Applies the default colors at once, so every getter has a defined value before any
        // caller asks.
        ChartColorItem.setChartColorItem(this, true, true, null, null, null);
    }

    /**
     * Gets the area color for this chart item
     * 
     * @return the color of the area
     */
    public Color getAreaColor() {
        return area.getBackground();
    }

    /**
     * Sets the area color for this chart item
     * 
     * @param color the color to set
     */
    public void setAreaColor(Color color) {
        area.setBackground(color);
        // The button text shows the RGB triple, e.g. "80, 80, 50"; alpha is neither shown nor
        // kept.
        area.setText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        stdlog_.debug("Set (" + getName() + ") area color to: " + color.toString());
    }

    /**
     * Gets the label color for this chart item
     * 
     * @return the color of the label
     */
    public Color getLabelsColor() {
        return labels.getBackground();
    }

    /**
     * Sets the label color for this chart item
     * 
     * @param color the color to set
     */
    public void setLabelsColor(Color color) {
        labels.setBackground(color);
        labels.setText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        stdlog_.debug("Set (" + getName() + ") labels color to: " + color.toString());

    }

    /**
     * Gets the name of this chart item
     * 
     * @return the name of the item
     */
    public String getName() {
        return name.getText();
    }

    /**
     * Sets the name of this chart item
     * 
     * @param name the name of the item
     */
    public void setName(String name) {
        this.name.setText(name);
    }

    /**
     * Gets the perimeter color for this chart item
     * 
     * @return the color of the perimeter
     */
    public Color getPerimeterColor() {
        return perimeter.getBackground();
    }

    /**
     * Sets the perimeter color for this chart item
     * 
     * @param color the color to set
     */
    public void setPerimeterColor(Color color) {
        perimeter.setBackground(color);
        perimeter.setText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        stdlog_.debug("Set (" + getName() + ") perimeter color to: " + color.toString());
    }

    /**
     * Gets the flag to indicate if the chart has a line or not
     * 
     * @return true is the item has a line
     */
    public boolean hasPerimeter() {
        return hasLine;
    }

    /**
     * Gets the flag to indicate if the chart has labels or not
     * 
     * @return true is the item has labels
     */
    public boolean hasLabels() {
        return hasLabels;
    }

    /**
     * Gets the components (perimeter, area, labels etc) in an array
     * 
     * @return the components array
     */
    public JComponent[] getComponents() {
        return components;
    }

    /**
     * Gets an tooltip text help string
     * 
     * @param object the object
     * @param label the label
     * 
     * @return the string displayed as tooltip
     */
    private String getToolTipText(String object, String label) {
        return "Set the color for the " + object + " of the " + label
                + " chart";
    }

    /**
     * Creates a clone of this chart item
     * 
     * @return the clone object
     */
    @Override
    public Object clone() {
        // Built with both flags true, so the clone has all three editors whatever this item's
        // flags are, and its name gets "Clone" appended.
        ChartColorItem result = new ChartColorItem(getName() + "Clone", true, true);

        Color areaCol = this.getAreaColor();
        Color perimeterCol = this.getPerimeterColor();
        Color labelsCol = this.getLabelsColor();

        // Only red, green and blue are copied; alpha is reset to opaque.
        Color newAreaCol = new Color(areaCol.getRed(), areaCol.getGreen(), areaCol.getBlue());
        Color newPerimeterCol = new Color(perimeterCol.getRed(), perimeterCol.getGreen(), perimeterCol.getBlue());
        Color newLabelsColor = new Color(labelsCol.getRed(), labelsCol.getGreen(), labelsCol.getBlue());

        result.setAreaColor(newAreaCol);
        result.setPerimeterColor(newPerimeterCol);
        result.setLabelsColor(newLabelsColor);

        return result;

    }

    /**
     * Reads a color string and converts it to a integer array of red green
     * blue color values
     * 
     * @param colorString the color string with the color settings
     * 
     * @return the color string as a 3 element array
     */
    public static int[] getRGBColors(String colorString) {
        // Takes "r,g,b", e.g. "80,80,80" gives {80, 80, 80}. Fewer tokens leave zeros, more than
        // three overflow the array, and a token that is not a whole number, including spaces
        // around it, throws NumberFormatException.
        int result[] = new int[3];
        StringTokenizer st = new StringTokenizer(colorString, ",");
        int i = 0;
        while (st.hasMoreElements()) {
            result[i++] = Integer.parseInt(st.nextToken());
        }
        return result;
    }

    /**
     * Sets the chart color for the given chart color item
     * 
     * @param item the chart
     * @param enabled not used
     * @param visible not used
     * @param lineCol the line color
     * @param areaCol the area color
     * @param labelsCol the label color
     * 
     * @return the item to set
     */
    public static ChartColorItem setChartColorItem(ChartColorItem item, boolean enabled, boolean visible,
            String lineCol, String areaCol, String labelsCol) {

        ChartColorItem result = item;

        stdlog_.debug("");
        stdlog_.debug("VPlotOptionsDialog.java: setting ChartColorItem "
                + item.getName());

        stdlog_.debug("currentPerimeter: "
                + item.getPerimeterColor().toString() + " lineCol: " + lineCol);

        stdlog_.debug("currentArea: " + item.getAreaColor().toString()
                + " areaCol: " + areaCol);

        stdlog_.debug("currentLabels: " + item.getLabelsColor().toString()
                + " labelsCol: " + labelsCol);

        int[] lineRGB;
        if (lineCol != null) {
            lineRGB = getRGBColors(lineCol);
        } else {
            // Default for a null string: dark grey for the line, black for the area, very dark
            // blue for the labels.
            lineRGB = new int[] { 80, 80, 80 };// default line color
        }

        int[] areaRGB;
        if (areaCol != null) {
            areaRGB = getRGBColors(areaCol);
        } else {
            areaRGB = new int[] { 0, 0, 0 };// default area color
        }

        int[] labelsRGB;
        if (labelsCol != null) {
            labelsRGB = getRGBColors(labelsCol);
        } else {
            labelsRGB = new int[] { 0, 0, 50 };// default labels color
        }

        Color lineCol2 = new Color(lineRGB[0], lineRGB[1], lineRGB[2]);
        Color areaCol2 = new Color(areaRGB[0], areaRGB[1], areaRGB[2]);
        Color labelsCol2 = new Color(labelsRGB[0], labelsRGB[1], labelsRGB[2]);

        result.setPerimeterColor(lineCol2);
        result.setAreaColor(areaCol2);
        result.setLabelsColor(labelsCol2);

        stdlog_.debug("currentPerimeter: "
                + item.getPerimeterColor().toString() + " lineCol: " + lineCol);

        stdlog_.debug("currentArea: " + item.getAreaColor().toString()
                + " areaCol: " + areaCol);

        stdlog_.debug("currentLabels: " + item.getLabelsColor().toString()
                + " labelsCol: " + labelsCol);
        return result;
    }

    /**
     * Gets the line color value of a color item
     * 
     * @param item the color chart item
     * 
     * @return the line color value
     */
    public static String getColorLineValue(ChartColorItem item) {

        int red = item.getPerimeterColor().getRed();
        int green = item.getPerimeterColor().getGreen();
        int blue = item.getPerimeterColor().getBlue();

        // Writes the same "r,g,b" form, with no spaces, that getRGBColors reads back.
        String result = "" + red + "," + green + "," + blue;

        return result;
    }

    /**
     * Gets the area color value of a color item
     * 
     * @param item the color chart item
     * 
     * @return the are color value
     */
    public static String getColorAreaValue(ChartColorItem item) {

        int red = item.getAreaColor().getRed();
        int green = item.getAreaColor().getGreen();
        int blue = item.getAreaColor().getBlue();

        String result = "" + red + "," + green + "," + blue;

        return result;
    }

    /**
     * Gets the labels color value of a color item
     * 
     * @param item the color chart item
     * 
     * @return the labels color value
     */
    public static String getColorLabelsValue(ChartColorItem item) {

        int red = item.getLabelsColor().getRed();
        int green = item.getLabelsColor().getGreen();
        int blue = item.getLabelsColor().getBlue();

        String result = "" + red + "," + green + "," + blue;

        return result;
    }

    /**
     * Repaints the color buttons
     */
    public void repaint() {

        perimeter.repaint();
        area.repaint();
        labels.repaint();

    }

}
