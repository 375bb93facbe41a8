/*
 * Checks that a FilePreviewDialog shows a chosen file's name and text. It writes a one-line
 * temporary file and builds the dialog on the Swing event thread, pointed at the file's folder. It
 * then selects the file through the dialog's chooser, copies the dialog's name and value out, and
 * asserts on them once the event thread is done.
 */
package org.renvivel.ohs.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Choosing a file in the preview dialog shows its text.
 */
public class FilePreviewDialogTest {

    @Test
    public void theSelectedFileIsPreviewed() throws Exception {
        // Skipped when there is no display, because creating a JFrame throws HeadlessException
        // there.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final File file = File.createTempFile("preview", ".paf");
        FileWriter w = new FileWriter(file);
        w.write("OBS.TARGET.NAME \"NGC 1068\";\n");
        w.close();
        final String[] seen = new String[2];
        try {
            // invokeAndWait blocks until run() has ended, so seen is filled before the asserts
            // read it.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JFrame frame = new JFrame();
                    FilePreviewDialog dialog =
                        new FilePreviewDialog(frame, "File Preview", file.getParent());
                    dialog.getFileChooser().setSelectedFile(file);
                    seen[0] = dialog.getFileName();
                    seen[1] = dialog.getValue();
                    dialog.dispose();
                    frame.dispose();
                }
            });
        } finally {
            file.delete();
        }
        assertEquals(file.getName(), seen[0]);
        assertTrue(seen[1], seen[1].indexOf("NGC 1068") >= 0);
    }
}
