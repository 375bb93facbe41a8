/*
 * Drives a JSpinnerInt through spin, setValue and clear, and checks its value, its empty flag and
 * that its action listeners were called.
 */
package org.renvivel.ohs.dbb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

/**
 * The integer spinner: arrows step the value within its range, and the value
 * just below the lowest one stands for "empty".
 */
public class JSpinnerIntTest {

    @Test
    public void steppingBelowTheRangeEmptiesTheField() {
        // as its own demo builds it: value 65, step 1, from 60 to 70
        JSpinnerInt spinner = new JSpinnerInt(65, 1, 60, 70, false);
        // A one-element array lets the anonymous listener count into a variable the test can read.
        final int[] actions = new int[1];
        spinner.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { actions[0]++; }
        });
        assertEquals(65, spinner.getValue());
        assertFalse(spinner.isEmpty());

        // Ten steps down from 65 would reach 55, but the test expects the value to stop at 59, one
        // below the minimum of 60, and the field to read as empty.
        for (int i = 0; i < 10; i++)
            spinner.spin(-1);
        assertEquals(59, spinner.getValue());
        assertTrue(spinner.isEmpty());
        // At least one step must have notified the action listeners; the exact count is not
        // checked.
        assertTrue(actions[0] > 0);

        // A string inside the range is taken as the number 61, and clear then empties the field
        // directly.
        spinner.setValue("61");
        assertEquals(61, spinner.getValue());
        spinner.clear();
        assertTrue(spinner.isEmpty());
    }
}
