/*
 * Stand-in for the KavaChart chart library (javachart.chart): a bar chart.
 * Written from its callers.
 */
package javachart.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A chart that draws its datasets with a Bar.
 */
public class BarChart extends Chart
{
    private Bar bar_ = new Bar(getDatasets(), getXAxis(), getYAxis(), getPlotarea());

    public Bar getBar()
    {
        return bar_;
    }

    public void setBar(Bar bar)
    {
        bar_ = bar;
    }

    public void setYAxis(Axis axis)
    {
        super.setYAxis(axis);
        bar_.yAxis = axis;
    }

    public void setDatasets(Dataset[] datasets)
    {
        super.setDatasets(datasets);
        bar_.datasets = datasets;
    }

    double[] range()
    {
        return bar_.range();
    }

    int count()
    {
        return bar_.count();
    }

    void drawData(Graphics g, Rectangle p, double min, double max)
    {
        bar_.draw(g, p, min, max);
    }
}
