/*
 * One test runs the button's own demo main and clicks the shown button three times on the event
 * thread, recording get() before the clicks and after each one. The other test builds a button
 * from three DbbArrowIcons and checks which state and icon set leaves. The GUI test is skipped on
 * a headless JVM.
 */
package org.renvivel.ohs.dbb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The three-state sort button of the Dbb browsers: each click moves it on
 * (none, ascending, descending, none) and shows that state's arrow.
 */
public class DbbThreeStateButtonTest {

    @Test
    public void mainShowsAButtonThatCyclesThroughItsThreeStates() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        DbbThreeStateButton.main(new String[0]);
        JFrame frame = null;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if ("Test FancyButton".equals(frames[i].getTitle()) && frames[i].isDisplayable())
                frame = (JFrame) frames[i];
        try {
            final DbbThreeStateButton button =
                (DbbThreeStateButton) frame.getContentPane().getComponent(0);
            // There are four slots: the starting state plus one per click. A full cycle of three
            // clicks brings the last slot back to 0.
            final int[] states = new int[4];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    states[0] = button.get();
                    for (int i = 1; i < 4; i++) {
                        // doClick(0) presses the button without the usual visual delay. The action
                        // then runs at once on the event thread, before get() reads the new state.
                        button.doClick(0);
                        states[i] = button.get();
                    }
                }
            });
            assertEquals("0 1 2 0", states[0] + " " + states[1] + " " + states[2] + " " + states[3]);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void aStateAboveTwoIsStoredAsZeroAndKeepsTheIcon() {
        DbbArrowIcon none = new DbbArrowIcon(0), up = new DbbArrowIcon(1), down = new DbbArrowIcon(2);
        DbbThreeStateButton button = new DbbThreeStateButton(none, up, down);
        button.set(2);
        assertSame(down, button.getIcon());
        // A state above 2 is stored as 0, but the icon of the last valid state stays. So the down
        // icon is still shown, and set(1) afterwards switches it to up.
        button.set(5);
        assertEquals(0, button.get());
        assertSame(down, button.getIcon());
        button.set(1);
        assertSame(up, button.getIcon());
    }
}
