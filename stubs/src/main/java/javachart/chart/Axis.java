/*
 * Stand-in for the KavaChart chart library (javachart.chart): a chart axis
 * drawn with Java2D (line, ticks, labels, title). Written from its callers.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Locale;

/**
 * A chart axis; a chart draws it horizontally below or vertically left of its plot area.
 */
public class Axis implements AxisInterface
{
    private static final int TICKS = 5;

    private Font labelFont_ = new Font("SansSerif", Font.PLAIN, 10);

    private Font titleFont_ = new Font("SansSerif", Font.PLAIN, 10);

    private String titleString_ = "";

    private boolean labelVis_ = true;

    private Color labelColor_ = Color.black;

    private boolean majTickVis_ = true;

    private boolean minTickVis_ = false;

    private int labelPrecision_ = 1;

    private int majTickLength_ = 5;

    private String[] labels_ = null;

    public void setLabelFont(Font f)
    {
        labelFont_ = f;
    }

    public void setTitleFont(Font f)
    {
        titleFont_ = f;
    }

    public void setTitleString(String s)
    {
        titleString_ = s;
    }

    public void setLabelVis(boolean b)
    {
        labelVis_ = b;
    }

    public void setLabelColor(Color c)
    {
        labelColor_ = c;
    }

    public void setMajTickVis(boolean b)
    {
        majTickVis_ = b;
    }

    public void setMinTickVis(boolean b)
    {
        minTickVis_ = b;
    }

    public void setLabelPrecision(int n)
    {
        labelPrecision_ = n;
    }

    public void setMajTickLength(int n)
    {
        majTickLength_ = n;
    }

    /** Labels for the points of the data, one each, in order; empty ones are not shown. */
    public void addLabels(String[] labels)
    {
        labels_ = labels;
    }

    public String getLabel(double value, int precision)
    {
        return String.format(Locale.US, "%." + Math.max(0, precision) + "f", value);
    }

    /** Draws this axis below the plot area, with one slot for each of count points. */
    void drawHorizontal(Graphics g, Rectangle p, int count)
    {
        int y = p.y + p.height;
        g.setColor(Color.black);
        g.drawLine(p.x, y, p.x + p.width, y);
        g.setFont(labelFont_);
        FontMetrics fm = g.getFontMetrics();
        int n = Math.max(1, count);
        int step = labels_ != null ? 1 : Math.max(1, n / TICKS);
        for (int i = 0; i < n; i += step)
        {
            String label = labels_ != null ? (i < labels_.length ? labels_[i] : null)
                : getLabel(i, 0);
            if (label == null || label.length() == 0)
            {
                continue;
            }
            int x = p.x + (int) ((i + 0.5) * p.width / n);
            g.setColor(Color.black);
            if (majTickVis_)
            {
                g.drawLine(x, y, x, y + majTickLength_);
            }
            if (labelVis_)
            {
                g.setColor(labelColor_);
                g.drawString(label, x - fm.stringWidth(label) / 2, y + majTickLength_ + fm.getAscent() + 1);
            }
        }
        if (titleString_ != null && titleString_.length() > 0)
        {
            int ly = y + majTickLength_ + (labelVis_ ? fm.getHeight() : 0) + 2;
            g.setColor(Color.black);
            g.setFont(titleFont_);
            FontMetrics tfm = g.getFontMetrics();
            g.drawString(titleString_, p.x + (p.width - tfm.stringWidth(titleString_)) / 2,
                ly + tfm.getAscent());
        }
    }

    /** Draws this axis left of the plot area, for values from min to max. */
    void drawVertical(Graphics g, Rectangle p, double min, double max)
    {
        g.setColor(Color.black);
        g.drawLine(p.x, p.y, p.x, p.y + p.height);
        g.setFont(labelFont_);
        FontMetrics fm = g.getFontMetrics();
        int widest = 0;
        for (int k = 0; k <= TICKS; k++)
        {
            double v = min + k * (max - min) / TICKS;
            int y = p.y + p.height - (int) Math.round((double) k * p.height / TICKS);
            g.setColor(Color.black);
            if (majTickVis_)
            {
                g.drawLine(p.x - majTickLength_, y, p.x, y);
            }
            if (minTickVis_ && k < TICKS)
            {
                int ym = y - (int) Math.round(p.height / (2.0 * TICKS));
                g.drawLine(p.x - Math.max(1, majTickLength_ / 2), ym, p.x, ym);
            }
            if (labelVis_)
            {
                String label = getLabel(v, labelPrecision_);
                int w = fm.stringWidth(label);
                widest = Math.max(widest, w);
                g.setColor(labelColor_);
                g.drawString(label, p.x - majTickLength_ - 2 - w, y + fm.getAscent() / 2);
            }
        }
        if (titleString_ != null && titleString_.length() > 0)
        {
            g.setColor(Color.black);
            g.setFont(titleFont_);
            FontMetrics tfm = g.getFontMetrics();
            int x = p.x - majTickLength_ - 4 - widest - tfm.getDescent();
            int y = p.y + (p.height + tfm.stringWidth(titleString_)) / 2;
            Graphics2D g2 = (Graphics2D) g.create();
            g2.rotate(-Math.PI / 2, x, y);
            g2.drawString(titleString_, x, y);
            g2.dispose();
        }
    }
}
