/*
 * Checks what ChangeStatusInRunViewInteractorGui returns after its modal status dialog closes.
 * After OK it gives an ObReportData holding the chosen status, both comments and the same
 * ObsBlock. After Cancel, or after the window is closed, getReportData is null. Each dialog is
 * opened from a separate thread, because openDialog blocks while the dialog is shown. The test
 * then locates the window by its "okButton" and works its widgets on the event thread.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * The run view's status change dialog on a defined OB: the status chosen and the comments typed
 * come back as the OB's report; Cancel gives none.
 */
public class ChangeStatusInRunViewInteractorGuiTest {

    /**
     * The target statuses offered to the dialog for an OB in status DEFINED.
     */
    private static final Status[] FROM_DEFINED = {Status.REJECTED, Status.REVISIONED, Status.ACCEPTED};

    @Test
    public void theChosenStatusAndCommentsComeBackAsTheObsReport() throws Exception {
        final ChangeStatusInRunViewInteractorGui gui = new ChangeStatusInRunViewInteractorGui();
        final ObsBlock ob = new ObsBlock();
        ob.setObId(302001);
        ob.setStatus(Status.DEFINED);
        final JDialog dialog = open(gui, ob);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) find(dialog.getContentPane(), JComboBox.class, null)).setSelectedItem(Status.ACCEPTED);
                ((JTextArea) find(dialog.getContentPane(), JTextArea.class, "txtPublicComment")).setText("Ready");
                ((JTextArea) find(dialog.getContentPane(), JTextArea.class, "txtInternalComment")).setText("checked");
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "okButton")).doClick();
            }
        });
        ObReportData report = gui.getReportData();
        assertEquals(Status.ACCEPTED, report.getStatus());
        assertEquals("Ready", report.getPublicComment());
        assertEquals("checked", report.getInternalComment());
        // The report holds the very OB instance given to openDialog.
        assertSame(ob, report.getOb());
    }

    @Test
    public void cancelGivesNoReport() throws Exception {
        final ChangeStatusInRunViewInteractorGui gui = new ChangeStatusInRunViewInteractorGui();
        // A blank ObsBlock is enough here, since no field of it is checked.
        final JDialog dialog = open(gui, new ObsBlock());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(dialog.getContentPane(), AbstractButton.class, "cancel")).doClick();
            }
        });
        assertNull(gui.getReportData());
    }

    /**
     * After a first dialog has ended with OK, reopening and then closing the window must clear the
     * earlier report rather than keep it.
     */
    @Test
    public void closingTheReopenedDialogGivesNoReport() throws Exception {
        final ChangeStatusInRunViewInteractorGui gui = new ChangeStatusInRunViewInteractorGui();
        final ObsBlock ob = new ObsBlock();
        ob.setStatus(Status.DEFINED);
        final JDialog first = open(gui, ob);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) find(first.getContentPane(), JComboBox.class, null)).setSelectedItem(Status.ACCEPTED);
                ((AbstractButton) find(first.getContentPane(), AbstractButton.class, "okButton")).doClick();
            }
        });
        final JDialog second = open(gui, ob);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Sends the same event as the window's close button, not a Cancel click.
                second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertNull(gui.getReportData());
    }

    /** Opens the modal dialog as the user sees it and returns its window once shown. */
    private static JDialog open(final ChangeStatusInRunViewInteractorGui gui, final ObsBlock ob)
            throws InterruptedException {
        // openDialog blocks while the dialog is shown, so it runs on its own thread and the test
        // thread stays free to find the window.
        new Thread(new Runnable() {
            public void run() {
                gui.openDialog(ob, FROM_DEFINED, false);
            }
        }).start();
        // Polls up to 200 times, 50 ms apart (about 10 s), for a showing dialog containing a
        // component named "okButton".
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && find((JDialog) w, AbstractButton.class, "okButton") != null) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no status dialog");
    }

    /**
     * Depth-first search for the first component of the given type; a null name matches any name.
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
