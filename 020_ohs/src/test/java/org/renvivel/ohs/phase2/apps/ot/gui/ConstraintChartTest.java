/*
 * Paints a ConstraintChart into an off-screen image and counts pixels of exact colours to tell
 * which bars took which colour. hourly() builds both the plotted function and the colour control
 * as consecutive one-hour intervals. The test compares a chart without a control against one whose
 * control is positive only in the middle hour.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.renvivel.ohs.visibility.PCF;

/**
 * A constraint chart of the visibility plot draws its bars in the colour item's area colour, and
 * in the item's line colour at the times its alternative colour control is positive.
 */
public class ConstraintChartTest {

    private static final long HOUR = 3600000L;

    /** Three hours from 22:00 UT, one value an hour. */
    private static PCF hourly(double... values) {
        PCF pcf = new PCF();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2020, Calendar.JUNE, 21, 22, 0);
        Date t = cal.getTime();
        // Each value covers [t, t + 1 h), so three values run from 22:00 to 01:00 UT the next day.
        for (double v : values) {
            Date next = new Date(t.getTime() + HOUR);
            pcf.addInterval(t, next, v);
            t = next;
        }
        return pcf;
    }

    /**
     * Counts only pixels exactly equal to the colour; TYPE_INT_RGB reads back with full alpha,
     * which matches an opaque Color's getRGB.
     */
    private static int count(ConstraintChart chart, Color c) {
        // The chart is sized by hand because it is painted without ever being shown in a window.
        chart.setSize(300, 150);
        BufferedImage img = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        chart.paint(g);
        g.dispose();
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                if (img.getRGB(x, y) == c.getRGB()) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void barsTakeTheLineColourWhereTheColourControlIsPositive() {
        ChartColorItem item = new ChartColorItem("air mass", true, true);
        item.setAreaColor(new Color(10, 200, 30));
        item.setPerimeterColor(new Color(220, 20, 200));

        ConstraintChart plain = new ConstraintChart(hourly(1.2, 1.5, 1.1), null, 30, "Air Mass", item);
        assertTrue(count(plain, item.getAreaColor()) > 0);

        // Control 0, 1, 0 is positive only in the middle hour, so that bar moves from area to line
        // colour, raising the line count and lowering the area count without zeroing it.
        ConstraintChart switched = new ConstraintChart(hourly(1.2, 1.5, 1.1), hourly(0, 1, 0), 30, "Air Mass",
                item);
        int line = count(switched, item.getPerimeterColor());
        int area = count(switched, item.getAreaColor());
        // The plain chart's line-coloured pixels are the baseline the switched chart must exceed.
        assertTrue("line-coloured bars: " + line, line > count(plain, item.getPerimeterColor()));
        assertTrue("area-coloured bars: " + area, area > 0 && area < count(plain, item.getAreaColor()));
    }
}
