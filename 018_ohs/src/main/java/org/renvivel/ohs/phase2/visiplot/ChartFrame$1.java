package org.renvivel.ohs.phase2.visiplot;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the chart frame when its window is closing.
 */
class ChartFrame$1 extends WindowAdapter
{
    private final ChartFrame frame;

    ChartFrame$1(ChartFrame frame)
    {
        this.frame = frame;
    }

    /**
     * Any window-closing event is passed to closeChartFrame on the frame given at construction.
     */
    public void windowClosing(WindowEvent event)
    {
        frame.closeChartFrame();
    }
}
