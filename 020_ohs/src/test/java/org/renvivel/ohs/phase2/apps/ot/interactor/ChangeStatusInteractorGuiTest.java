/*
 * Drives the status change dialog through a real Swing run: openDialog runs on its own thread
 * while the test thread polls the open windows for the dialog, then fills and confirms it on the
 * event thread. The showing and find helpers locate windows and named components by type. The
 * order matters, because the confirmation box only appears after the OK click, and the report data
 * is read only after the main dialog has closed or the wait runs out.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * The status change dialog of the table views: an OB cancelled after confirmation keeps the
 * comments typed as its report.
 */
public class ChangeStatusInteractorGuiTest {

    @Test
    public void aConfirmedCancellationKeepsBothComments() throws Exception {
        final ChangeStatusInteractorGui gui = new ChangeStatusInteractorGui();
        final ObsBlock ob = new ObsBlock();
        ob.setObId(302001);
        ob.setStatus(Status.ACCEPTED);
        // openDialog gets its own thread so the test thread stays free to look for the windows it
        // opens.
        new Thread(new Runnable() {
            public void run() {
                gui.openDialog(ob, new Status[] {Status.REJECTED, Status.CANCELLED, Status.TERMINATED}, false);
            }
        }).start();
        final JDialog dialog = showing("okButton");
        // invokeLater does not wait for the click to finish, so the test can go on to poll for the
        // confirmation box that the OK click brings up.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((JComboBox) find(dialog.getContentPane(), JComboBox.class, "changeStatus")).setSelectedItem(Status.CANCELLED);
                ((JTextArea) find(dialog.getContentPane(), JTextArea.class, "publicComment")).setText("Not needed");
                ((JTextArea) find(dialog.getContentPane(), JTextArea.class, "internalComment")).setText("PI withdrew");
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "okButton")).doClick();
            }
        });
        final JDialog confirm = showing(null);
        // Setting the option pane's value answers the confirmation as if Yes were pressed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JOptionPane) find(confirm.getContentPane(), JOptionPane.class, null)).setValue(JOptionPane.YES_OPTION);
            }
        });
        // This waits up to 200 × 50 ms, or 10 s, for the dialog to close. It does not fail on a
        // timeout, so the asserts below then decide the result.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
        ObReportData report = gui.getReportData();
        assertEquals(Status.CANCELLED, report.getStatus());
        assertEquals("Not needed", report.getPublicComment());
        assertEquals("PI withdrew", report.getInternalComment());
    }

    /** The showing dialog that holds the named button, or (no name) the confirmation box. */
    private static JDialog showing(String button) throws InterruptedException {
        // The same 10 s budget applies here. A null button name means the dialog that holds a
        // JOptionPane is wanted.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && (button != null ? find((JDialog) w, AbstractButton.class, button) != null
                                : find((JDialog) w, JOptionPane.class, null) != null)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * The search is depth-first in component order and returns the first match. A null name
     * matches any name, and the result is null when nothing matches.
     */
    private static Component find(Container c, Class<?> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
