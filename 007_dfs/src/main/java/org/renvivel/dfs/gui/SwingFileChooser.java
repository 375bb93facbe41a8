package org.renvivel.dfs.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Extension of <code>JFileChooser</code> which puts "." into the file
 * name field after a directory change when directories can be selected.
 *
 */
public class SwingFileChooser extends JFileChooser {

    public SwingFileChooser() {

        super();
    }

    public SwingFileChooser(final String directory) {

        super(directory);
    }

    public SwingFileChooser(final File path) {

        super(path);
    }

    /**
     * Changes to the given directory. If directory selection is
     * enabled, the file name field is set to ".".
     */
    public void setCurrentDirectory(final File file) {

        // The parent's constructors call setCurrentDirectory too, so this override also runs
        // during construction.
        super.setCurrentDirectory(file);

        // With "." in the name field, approving the dialog picks the directory now being shown.
        if (isDirectorySelectionEnabled())
            setFilename("."); // select the current directory
    }

    /**
     * Forces the given file name into the text box of the UI.
     * Only has an effect with a <code>BasicFileChooserUI</code>.
     */
    public void setFilename(final String filename) {

        FileChooserUI ui = getUI();
        // With any other UI the call does nothing.
        if (ui instanceof BasicFileChooserUI)
            ((BasicFileChooserUI)ui).setFileName(filename);
    }
}
