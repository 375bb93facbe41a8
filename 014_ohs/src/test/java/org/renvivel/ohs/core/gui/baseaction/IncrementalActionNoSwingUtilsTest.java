/*
 * Runs a Counting action through IncrementalActionNoSwingUtils, which works on it away from the
 * test thread. It checks that a failure in the action's start, or in its one step, still ends the
 * action exactly once and stops any further step.
 */
package org.renvivel.ohs.core.gui.baseaction;

import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;

import org.junit.Test;

public class IncrementalActionNoSwingUtilsTest {

    /** A one-step action that counts its steps and ends; it fails in the given phase. */
    static class Counting implements IncrementalAction {
        final boolean failStart;
        /**
         * These counts are volatile because the action runs on another thread while the test polls
         * them.
         */
        volatile int steps;
        volatile int ends;

        Counting(boolean failStart) {
            this.failStart = failStart;
        }

        public int getNumStepsRemaining(int step) {
            // One step remains at step 0 and none after, so at most one step is ever expected.
            return step == 0 ? 1 : 0;
        }

        public void performStep(int step) {
            steps++;
            // Every step fails after it has been counted.
            throw new IllegalStateException("the database did not answer");
        }

        public void startOfAction() {
            if (failStart) {
                throw new IllegalStateException("the database did not answer");
            }
        }

        public void endOfAction() {
            ends++;
        }
    }

    private static Counting run(boolean failStart) throws Exception {
        JFrame frame = new JFrame();
        Counting action = new Counting(failStart);
        new IncrementalActionNoSwingUtils(action, frame, "Loading OBs");
        // Polls for up to five seconds, 50 tries 100 ms apart, until the first end is counted.
        for (int i = 0; i < 50 && action.ends == 0; i++) {
            Thread.sleep(100);
        }
        // time for a further step or a second end, were any scheduled
        Thread.sleep(1000);
        frame.dispose();
        return action;
    }

    @Test
    public void aFailingStepEndsTheActionOnce() throws Exception {
        Counting action = run(false);
        assertEquals(1, action.steps);
        assertEquals(1, action.ends);
    }

    @Test
    public void aFailingStartStillEndsTheAction() throws Exception {
        Counting action = run(true);
        assertEquals(0, action.steps);
        assertEquals(1, action.ends);
    }
}
