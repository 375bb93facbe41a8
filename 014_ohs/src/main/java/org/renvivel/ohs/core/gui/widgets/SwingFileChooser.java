package org.renvivel.ohs.core.gui.widgets;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * A specialized version of a FileChooser that has filenameless directory
 * navigation for Java 1.4 MotifFileDialogs. This may be extended to anywhere that we 
 * need a JFileChooser
 */
public class SwingFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    public SwingFileChooser()
    {
    }

    public SwingFileChooser(String directory)
    {
        super(directory);
    }

    /** Installs the UI whose file list getSelectedFiles reads. */
    public void updateUI() {
        super.updateUI();
        setUI(new Java14WorkAroundMotifFileChooserUI(this));
    }

    /**
     * Sets the file chooser to point to the given directory/pathname.
     *
     * @param file The directory to set the local filechooser to.
     */
    public void setCurrentDirectory(File file) {
        super.setCurrentDirectory(file);

        /* If we want a directory selection, we must set the filename back to "." */
        if (isDirectorySelectionEnabled()) {
            setFilename(".");
        }
    }

    /**
     * Sets the filename field in the file chooser.
     *
     * @param filename The String representing the filename that will be appended
     * to the current path
     */ 
    public void setFilename(String filename)
    {
        // Only BasicFileChooserUI and its subclasses expose setFileName; with any other UI the
        // call does nothing.
        FileChooserUI ui = getUI();
        if (ui instanceof BasicFileChooserUI)
            ((BasicFileChooserUI)ui).setFileName(filename);
    }

    public static void main(String[] args) {
        SwingFileChooser file = new SwingFileChooser();
        file.setSelectedFile(new File("pippo.txt"));
        file.showDialog(null, "");
    }

    /** Get the file list component, or null if the UI is not the Motif workaround UI. */
    public JList getFileListComponent() {
        FileChooserUI ui = getUI();
        JList rc = null;
        if (ui instanceof Java14WorkAroundMotifFileChooserUI)
            rc = ((Java14WorkAroundMotifFileChooserUI)ui).getFileListComponent();
        return rc;
    }

    /** Retrieve the list of selected files from the file list component.
     * Returns null if there is no such component or multi-selection is disabled.
     */
    public File[] getSelectedFiles() {
        // Only the Motif workaround UI supplies this list. Every other UI gives null here, not the
        // selection held by JFileChooser.
        JList ourFileList = getFileListComponent();
        if (ourFileList == null) return null;
        Object[] entries = ourFileList.getSelectedValues();
        File[] ourFiles = new File[entries.length];
        for (int i=0; i<entries.length; i++) {
            // A non-File entry leaves a null slot, so the array length always equals the number of
            // selected entries.
            if (entries[i] instanceof File)
                ourFiles[i]=(File)entries[i];
        }
        if (isMultiSelectionEnabled()) {
            return ourFiles;
        }
        return null;
    }
    
    /** Rescans the current directory.
     * 
     * The file cache in the MotifFileChooser is not updated on some
     * changes in directory if the change is made generally through a
     * system call or the setCurrentDirectory. Only changes in this
     * component affect the cache, so rescanning does nothing
     * But if we are using Motif we can get the underlying GUI and 
     * force it to reload itself.
     */
    public void rescanCurrentDirectory() {
        super.rescanCurrentDirectory();
        // if we are sitting on top of a MotifFileChooser we
        // will need to force a refresh
        if (UIManager.getLookAndFeel().getID().equals("Motif")) {
            BasicFileChooserUI ui = (BasicFileChooserUI) this.getUI();
            ui.getModel().validateFileCache();
        }
    }

}
