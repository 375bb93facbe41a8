package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A class implementing a <code>TransferHandler</code> which transfers a
 * file list event between an arbitrary number of swing components using
 * drag'n'drop. 
 * 
 * This TransferHandler will work with any swing component as long as you
 * implement the abstract exportFileList() and importFileList() methods.
 *
 */
public abstract class FileListTransferHandler extends TransferHandler {

    private boolean exportEnabled;
    private boolean importEnabled;

    /**
     * Constructor.
     *
     * Creates a new transfer handler. Import and export is enabled.
     */
    public FileListTransferHandler() {

        this.exportEnabled = true;
        this.importEnabled = true;
    }

    /**
     * Constructor.
     *
     * Creates a new transfer handler.
     */
    public FileListTransferHandler(final boolean importOK,
            final boolean exportOK) {

        // Set through the setters so that both flags always take the given values.
        this.setImportEnabled(importOK);
        this.setExportEnabled(exportOK);
    }

    /**
     * Interface method.
     *
     * A derived, concrete class must implement this method. It should return
     * a list of java.io.File objects which represent the content of the
     * component.
     */
    protected abstract List exportFileList(final JComponent c);

    /**
     * Interface method.
     *
     * A derived, concrete class must implement this method. This method is
     * called when a list of java.io.File objects is imported into the
     * component. The method should do whatever it is supposed to do with
     * the file list as appropriate.
     */
    protected abstract void importFileList(final JComponent c, 
            final List files);

    /**
     * @return A FileListTransferable if export is enabled and the component
     * exports a list, else null.
     */
    protected Transferable createTransferable(final JComponent c) {

        // Stays null when export is disabled, which tells Swing that no drag is to start.
        Transferable rc = null;

        if (isExportEnabled()) {
            List export = exportFileList(c);
            if (export == null) {
                rc = null;
            } else {
                // exportFileList is called a second time here, so the list in the transferable may
                // differ from the one checked for null.
                rc = new FileListTransferable(exportFileList(c));
            }
        }

        return rc;
    }

    /**
     * Overrides the parent's method to define the files as copyable.
     */
    public int getSourceActions(final JComponent c) {

        // Only COPY is offered, so exportDone never has to remove anything from the source
        // component.
        return COPY;
    }

    /**
     * Handles imports of a transferable to a swing component.
     */
    public boolean importData(final JComponent c, final Transferable t) {

        // The flavors are checked first so that getTransferData is only asked for the file list
        // flavor when the transferable offers it.
        if (canImport(c, t.getTransferDataFlavors())) {
            try {
                // The javaFileListFlavor data is a java.util.List of java.io.File objects.
                List files =  (List)t.getTransferData(
                        DataFlavor.javaFileListFlavor);
                importFileList(c, files);
                return true;
            } catch (UnsupportedFlavorException ufe) {
                // A flavor or I/O failure is reported as a rejected drop rather than thrown on to
                // Swing.
                return false;
            } catch (IOException ioe) {
                return false;
            }
        }
        return false;
    }

    /**
     * Does nothing after an export.
     */
    protected void exportDone(final JComponent c, final Transferable data,
            final int action) {

        // nothing to do here.
    }

    /**
     * Determines whether the given flavors contain a file list and
     * import is enabled.
     */
    public boolean canImport(final JComponent c, 
            final DataFlavor[] flavors) {

        // With import disabled every drop is refused, whatever flavors it offers.
        if (!isImportEnabled()) {
            return false;
        }
        // Any one matching flavor is enough; the order of the flavors does not matter.
        for (int i = 0; i < flavors.length; i++ ) {
            if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the transferhandler's export is enabled.
     */
    public boolean isExportEnabled() {

        return exportEnabled;
    }

    /**
     * Determines whether the transferhandler's import is enabled.
     */
    public boolean isImportEnabled() {

        return importEnabled;
    }


    /**
     * Set whether the TH shall allow exports.
     */
    public void setExportEnabled(final boolean exportEnabled) {

        this.exportEnabled = exportEnabled;
    }

    /**
     * Set whether the TH shall allow imports.
     */
    public void setImportEnabled(final boolean importEnabled) {

        this.importEnabled = importEnabled;
    }
}
