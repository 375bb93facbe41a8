/*
 * Stand-in for the KavaChart chart library (javachart.chart): a chart with
 * background, plot area, two axes and datasets, painted with Java2D onto a
 * component. Written from its callers.
 */
package javachart.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A chart; subclasses draw its datasets.
 */
public abstract class Chart
{
    private final Background background_ = new Background();

    private final Plotarea plotarea_ = new Plotarea();

    private Axis xAxis_ = new Axis();

    private Axis yAxis_ = new Axis();

    private Dataset[] datasets_ = new Dataset[0];

    public Background getBackground()
    {
        return background_;
    }

    public Plotarea getPlotarea()
    {
        return plotarea_;
    }

    public Axis getXAxis()
    {
        return xAxis_;
    }

    public Axis getYAxis()
    {
        return yAxis_;
    }

    public void setYAxis(Axis axis)
    {
        yAxis_ = axis;
    }

    public Dataset[] getDatasets()
    {
        return datasets_;
    }

    /** Replaces the chart's datasets, e.g. with those of a data feed. */
    public void setDatasets(Dataset[] datasets)
    {
        datasets_ = datasets;
    }

    /** Paints the chart to fill the component. */
    public void paint(Component c, Graphics g)
    {
        int w = c.getWidth();
        int h = c.getHeight();
        background_.draw(g, w, h);
        Rectangle p = plotarea_.bounds(w, h);
        double[] range = range();
        drawData(g, p, range[0], range[1]);
        xAxis_.drawHorizontal(g, p, count());
        yAxis_.drawVertical(g, p, range[0], range[1]);
    }

    /** Lowest and highest value shown on the y axis. */
    abstract double[] range();

    /** Number of points along the x axis. */
    abstract int count();

    /** Draws the datasets into the plot area p, for values from min to max. */
    abstract void drawData(Graphics g, Rectangle p, double min, double max);
}
