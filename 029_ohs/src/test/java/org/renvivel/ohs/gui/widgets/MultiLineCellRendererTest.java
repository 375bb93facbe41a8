/*
 * Starts the renderer's demo from its main, picks its frame by title, and compares row heights
 * once the rows have been rendered. Rendering every row's first cell on the event thread lets the
 * renderer set each row's height. Row 1 holds the two-line cell and row 2 a one-line cell.
 */
package org.renvivel.ohs.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The renderer's demo table from its main: the two-line pizza gets a row twice as high as the
 * one-line ones (each line the table's row height plus one pixel).
 */
public class MultiLineCellRendererTest {

    private JFrame frame;

    @After
    public void close() {
        if (frame != null)
            frame.dispose();
    }

    @Test
    public void theTwoLineCellGetsARowTwiceAsHigh() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        MultiLineCellRenderer.main(new String[0]);
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if ("Using a Column Renderer".equals(frames[i].getTitle()) && frames[i].isDisplayable())
                frame = (JFrame) frames[i];
        // An array, so the event-thread Runnable can hand its values back to the test thread.
        final int[] heights = new int[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable table = (JTable) frame.getContentPane().getComponent(0);
                // the rows are sized as their cells are rendered
                for (int r = 0; r < table.getRowCount(); r++)
                    table.prepareRenderer(table.getCellRenderer(r, 0), r, 0);
                heights[0] = table.getRowHeight();
                heights[1] = table.getRowHeight(1);
                heights[2] = table.getRowHeight(2);
            }
        });
        // For example, with a table row height of 16, row 1 should be 2 × 17 = 34 and row 2 should
        // be 17.
        assertEquals(2 * (heights[0] + 1), heights[1]);
        assertEquals(heights[0] + 1, heights[2]);
    }
}
