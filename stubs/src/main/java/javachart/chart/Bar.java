/*
 * Stand-in for the KavaChart chart library (javachart.chart): the bars of a
 * bar chart, drawn with Java2D. Written from its callers.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws each dataset's points as bars from the baseline to the point's value, the bars of one
 * index side by side in a cluster.
 */
public class Bar
{
    protected Dataset[] datasets;

    AxisInterface xAxis;

    AxisInterface yAxis;

    Plotarea plotarea;

    private double baseline_ = 0.0;

    private double clusterWidth_ = 0.8;

    /** Where and for which values the bars are being drawn. */
    private Rectangle plot_;

    private double min_;

    private double max_;

    public Bar(Dataset[] datasets, AxisInterface xAxis, AxisInterface yAxis, Plotarea plotarea)
    {
        this.datasets = datasets;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.plotarea = plotarea;
    }

    public void setBaseline(double v)
    {
        baseline_ = v;
    }

    /** The part of each point's slot its cluster of bars fills, 1.0 for all of it. */
    public void setClusterWidth(double v)
    {
        clusterWidth_ = v;
    }

    /** Number of points of the longest dataset. */
    int count()
    {
        int n = 0;
        for (int i = 0; i < datasets.length; i++)
        {
            n = Math.max(n, datasets[i].size());
        }
        return n;
    }

    /** Lowest and highest value drawn: the points' values and the baseline. */
    double[] range()
    {
        double min = baseline_;
        double max = baseline_;
        for (int s = 0; s < datasets.length; s++)
        {
            for (int i = 0; i < datasets[s].size(); i++)
            {
                double y = datasets[s].getDataElementAt(i).getY();
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        if (max == min)
        {
            max = min + 1.0;
        }
        return new double[] { min, max };
    }

    /** Draws all bars into the plot area p, for values from min to max. */
    void draw(Graphics g, Rectangle p, double min, double max)
    {
        plot_ = p;
        min_ = min;
        max_ = max;
        int n = count();
        if (n == 0 || datasets.length == 0)
        {
            return;
        }
        double howWide = p.width * clusterWidth_ / n / datasets.length;
        for (int s = 0; s < datasets.length; s++)
        {
            for (int i = 0; i < datasets[s].size(); i++)
            {
                doBar(g, howWide, s, i, false);
            }
        }
    }

    /**
     * Draws one bar.
     *
     * @param g where to draw
     * @param howWide width of the bar in pixels
     * @param whichSet index of the dataset
     * @param whichBar index of the point in the dataset
     * @param individualColors unused: all bars of a dataset take its Gc
     */
    protected void doBar(Graphics g, double howWide, int whichSet, int whichBar,
        boolean individualColors)
    {
        Datum d = datasets[whichSet].getDataElementAt(whichBar);
        if (d == null || plot_ == null)
        {
            return;
        }
        int n = count();
        double slot = (double) plot_.width / n;
        double left = plot_.x + whichBar * slot + (slot - howWide * datasets.length) / 2
            + whichSet * howWide;
        int x0 = (int) Math.floor(left);
        int x1 = (int) Math.ceil(left + howWide);
        int yValue = toPixel(d.getY());
        int yBase = toPixel(baseline_);
        int top = Math.min(yValue, yBase);
        int height = Math.abs(yValue - yBase);
        Gc gc = datasets[whichSet].getGc();
        g.setColor(gc.getFillColor());
        g.fillRect(x0, top, Math.max(1, x1 - x0), height);
        Color line = gc.getLineColor();
        if (line != null && height > 0)
        {
            g.setColor(line);
            g.drawRect(x0, top, Math.max(1, x1 - x0), height);
        }
    }

    private int toPixel(double v)
    {
        double clipped = Math.max(min_, Math.min(max_, v));
        return plot_.y + plot_.height - (int) Math.round((clipped - min_) / (max_ - min_) * plot_.height);
    }
}
