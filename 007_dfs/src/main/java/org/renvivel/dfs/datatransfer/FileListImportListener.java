package org.renvivel.dfs.datatransfer;

/**
 * The interface listeners of imported file lists in drag'n'drop events must
 * implement.
 * 
 * @see FileListImportComponent
 * @see FileListEvent
 *
 */
public interface FileListImportListener {

    /**
     * Interface method.
     * 
     * When a transfer is imported, this method must get called. It is useful
     * to use this interface with drag'n'drop import components.
     */
    public void importFileListEvent(FileListEvent e);
}
