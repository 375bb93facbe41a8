/*
 * Stand-in for the KavaChart chart library (javachart.chart): the chart's
 * background with its title. Written from its callers.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The chart's background and title.
 */
public class Background
{
    private Font titleFont_ = new Font("SansSerif", Font.BOLD, 12);

    private String titleString_ = "";

    public void setTitleFont(Font f)
    {
        titleFont_ = f;
    }

    public void setTitleString(String s)
    {
        titleString_ = s;
    }

    void draw(Graphics g, int width, int height)
    {
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        if (titleString_ != null && titleString_.length() > 0)
        {
            g.setColor(Color.black);
            g.setFont(titleFont_);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(titleString_, (width - fm.stringWidth(titleString_)) / 2, fm.getAscent() + 2);
        }
    }
}
