package org.renvivel.ohs.core.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CoreWidgetsTest {

    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    @Test
    public void splashShowsItsMessageOverTheShippedLogo() throws Exception {
        final SplashScreen splash = new SplashScreen("Loading the observation tool");
        try {
            assertEquals("Loading the observation tool", splash.getMessage());
            List<JLabel> labels = find(splash.getContentPane(), JLabel.class, new ArrayList<JLabel>());
            assertEquals(2, labels.size());
            assertNotNull("splash.gif must ship with the program", labels.get(0).getIcon());
            splash.setMessage("Closing");
            assertEquals("Closing", splash.getMessage());
        } finally {
            splash.dispose();
        }
    }

    @Test
    public void progressDialogCountsEveryChangeOfItsModels() throws Exception {
        ProgressModel[] models = { new ProgressModelDefault(0, 2, "Loading OBs: "),
                new ProgressModelDefault(0, 3, "Calculating visibilities: ") };
        JFrame owner = new JFrame();
        final MultipleProgressDialog dialog = new MultipleProgressDialog(owner, models);
        try {
            models[0].setValue(1);
            models[0].setValue(2);
            models[1].setValue(1);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            List<JProgressBar> bars = find(dialog.getContentPane(), JProgressBar.class, new ArrayList<JProgressBar>());
            JProgressBar overall = bars.get(0);
            // the bar starts at its minimum, 1, and moves one step per change: 1 + 3
            assertEquals(4, overall.getValue());
            assertEquals(5, overall.getMaximum());
            boolean shown = false;
            for (JLabel l : find(dialog.getContentPane(), JLabel.class, new ArrayList<JLabel>())) {
                shown |= "Calculating visibilities: ".equals(l.getText());
            }
            assertTrue("the message of the last model changed is shown", shown);
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog.dispose();
                }
            });
            owner.dispose();
        }
    }
}
