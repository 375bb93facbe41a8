package org.renvivel.dfs.datatransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * The event fired by FileList{Importer|Exporter} components on new
 * file list events.
 * 
 * @see FileListImportComponent
 * @see FileScrollerListener
 *
 */
public class FileListEvent {

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show through
     * getFileList().
     */
    private List fileList;

    /**
     * Constructor.
     * 
     * Creates a new event object, setting the fileList to an empty list.
     */
    public FileListEvent() {

        this.fileList = new ArrayList();
    }

    /**
     * Constructor.
     * 
     * A null list is replaced by an empty list.
     */
    public FileListEvent(final List fList) {

        if (fList == null) {
            this.fileList = new ArrayList();
        } else {
	    // The given list is kept as passed in; callers share it with the event.
	    this.fileList = fList;
	}
    }

    /**
     * @return A list of java.io.File objects.
     */
    public List getFileList() {

        return fileList;
    }
}
