/*
 * Stand-in for the KavaChart chart library (javachart.chart): the drawing
 * attributes of a dataset. Written from its callers.
 */
package javachart.chart;

import java.awt.Color;

/**
 * Fill and line colours a dataset is drawn with.
 */
public class Gc
{
    private Color fillColor_ = Color.gray;

    private Color lineColor_ = null;

    public void setFillColor(Color c)
    {
        fillColor_ = c;
    }

    public void setLineColor(Color c)
    {
        lineColor_ = c;
    }

    Color getFillColor()
    {
        return fillColor_;
    }

    /** The outline colour, null for none. */
    Color getLineColor()
    {
        return lineColor_;
    }
}
