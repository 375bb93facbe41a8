/*
 * Carries a list for drag and drop in one flavour only, javaFileListFlavor. getTransferData
 * returns the very list given to the constructor for that flavour and throws
 * UnsupportedFlavorException for any other. Because the list is held as given, later changes by
 * its owner show in what a drop target receives.
 */
package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * A <code>Transferable</code> carrying a list of java.io.File objects in the
 * <code>DataFlavor.javaFileListFlavor</code>, as created by
 * <code>FileListTransferHandler</code> for drag'n'drop.
 */
public class FileListTransferable implements Transferable {

    private final List files;

    /**
     * Constructor.
     *
     * @param files list of java.io.File objects to transfer.
     */
    public FileListTransferable(final List files) {

        this.files = files;
    }

    public DataFlavor[] getTransferDataFlavors() {

        // A new array on every call, so a caller changing it does not change what later calls
        // offer.
        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
    }

    public boolean isDataFlavorSupported(final DataFlavor flavor) {

        // Called on javaFileListFlavor rather than on the argument, so a null flavor gives false
        // rather than an exception.
        return DataFlavor.javaFileListFlavor.equals(flavor);
    }

    public Object getTransferData(final DataFlavor flavor)
            throws UnsupportedFlavorException {

        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return files;
    }
}
