package org.renvivel.ohs.gui.widgets;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * A JFileChooser that can preselect a file name without validating it, locate its own file list,
 * and return the selected files; the file list is found by component position and depends on the
 * look and feel.
 */
public class SwingFileChooser extends JFileChooser {
    static final private String rcsid =
        "$Id: SwingFileChooser.java,v 1.8 2002/05/28 11:55:40 devuser Exp $";

    public SwingFileChooser() { }

    public SwingFileChooser(String fname) { super(fname); }

    
    /** 
     * Sets the current directory as close as possible to the given file def 
     *
     * @param file1 File object to find the (current directory) location 
     *              which is set up in the dialog
     */
    public void setCurrentDirectory(File file1) {
	super.setCurrentDirectory(file1);
	// With directory selection enabled the name field is set to "." so that approving the dialog
	// selects the new current directory itself.
	if (isDirectorySelectionEnabled()) {
	    setFilename(".");
	}
    }

    /** 
     * Alternative to setSelectedFile, which does not require the filenome
     * to be validated as a valid file object.
     *
     *  This method could be called on the object
     *  which contains the selection, in the same way as setSelectedFile.
     *
     *  @param text The filename to preselect
     *  @see setSelectedFile
     */
    public void setFilename(String text) {
	// Only BasicFileChooserUI exposes the name field; with any other UI the call does nothing.
	FileChooserUI ui = getUI();
	if (ui instanceof BasicFileChooserUI) {
	    BasicFileChooserUI bui = (BasicFileChooserUI)ui;
	    bui.setFileName(text);
	}
    }

    /**
     * Access to the return value of the Dialog calls.
     */
    public int getReturnValue() {
	return returnValue_;
    }

    int returnValue_;

    /**
     * Walks a fixed component path under Motif, so a change in that look and feel's layout can make
     * these casts fail or find a different list.
     */
    public JList getList() { 
	Container comp = null;
	// Under Motif the list sits three containers deep; the other look and feels are searched from
	// the chooser itself (their children differ from one Java version to the next).
	if (UIManager.getLookAndFeel().getID().equals("Motif")) {
	    comp = 
		(Container)((Container)((Container)getComponent(1))
			    .getComponent(3)).getComponent(2);
	} else {
	    comp = this;
	}
	return searchComponents(comp);
    }


    public void clearSelection(){
	JList list = getList();
	if (list != null) {
	    list.clearSelection();
	}
    }

    public void rescanCurrentDirectory(){
	super.rescanCurrentDirectory();
	// Under Motif the file cache is rebuilt after the rescan, forcing the list to reload.
	if (UIManager.getLookAndFeel().getID().equals("Motif")) {
	    // This cast fails if the Motif UI is not a BasicFileChooserUI.
	    BasicFileChooserUI ui = (BasicFileChooserUI)getUI();
	    ui.getModel().invalidateFileCache();
	    ui.getModel().validateFileCache();
	}
    }


    /**
     * Returns all the files selected in the list if multiple selection
     * is enabled, or null if only single selection is enabled.
     * Selected entries that are not files are left null.
     */
    public File[] getSelectedFiles() {
	Object[] flist = null;
	File[] result = null;
	// Reads the list even in single-selection mode, so the list must exist before null is
	// returned.
	flist =(getList().getSelectedValues());
	result = new File[flist.length];
	for (int i=0; i < flist.length; i++) {
	    if (! (flist[i] instanceof File)) {
		result[i] = null;
	    } else {
		result[i] = (File) flist[i];
	    }
	}	    
	if (isMultiSelectionEnabled()) return result; else return (null);
    }

    /**
     * Removes all the choosable file filters.
     */
    public void removeFileFilters() {
	 // The array is fetched once up front, so removing filters inside the loop does not shift the
	 // entries still to be visited.
	 FileFilter[] list = this.getChoosableFileFilters();
	 for (int i=0; i < list.length; i++) 
	     removeChoosableFileFilter(list[i]);
    }

    /**
     * Recursively search for JList on Container-Objects.
     */
    private JList searchComponents(Container comp) {
	// Depth-first search that returns the first JList found; null means none exists under comp.
	JList result = null;

	if (comp instanceof JList) {
	    result = (JList)comp;
	} else {
	    Component[] subcomps = comp.getComponents();
	    for (int i=0; i<subcomps.length; i++) {
		if (subcomps[i] instanceof Container) {
		    result = searchComponents((Container)subcomps[i]);
		}
		// Stops at the first hit so a later non-matching sibling cannot overwrite the found list.
		if (result != null) return result;
	    }	    
	}
        return result;
    }
}
