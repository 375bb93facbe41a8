/*
 * Stand-in for the KavaChart chart library (javachart.chart): where in the
 * chart the data are plotted. Written from its callers.
 */
package javachart.chart;

import java.awt.Rectangle;

/**
 * The plot area, its lower left and upper right corners given as fractions of the chart's
 * width and height, measured from the chart's lower left corner.
 */
public class Plotarea
{
    private double llX_ = 0.15;

    private double llY_ = 0.2;

    private double urX_ = 0.95;

    private double urY_ = 0.85;

    public void setLlX(double v)
    {
        llX_ = v;
    }

    public void setLlY(double v)
    {
        llY_ = v;
    }

    public void setUrX(double v)
    {
        urX_ = v;
    }

    public void setUrY(double v)
    {
        urY_ = v;
    }

    /** The plot area in pixels of a chart of the given size. */
    Rectangle bounds(int width, int height)
    {
        int x0 = (int) Math.round(llX_ * width);
        int x1 = (int) Math.round(urX_ * width);
        int top = height - (int) Math.round(urY_ * height);
        int bottom = height - (int) Math.round(llY_ * height);
        return new Rectangle(x0, top, Math.max(1, x1 - x0), Math.max(1, bottom - top));
    }
}
