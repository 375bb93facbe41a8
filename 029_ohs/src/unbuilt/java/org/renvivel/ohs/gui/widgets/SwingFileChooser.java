package org.renvivel.ohs.gui.widgets;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class SwingFileChooser extends JFileChooser {
  static {
    UIManager.getDefaults().put("FileChooserUI",
                                "org.renvivel.ohs.gui.widgets.Java14WorkAroundMotifFileChooserUI");
  }

  public SwingFileChooser() 
  {
      super();
  }

    public SwingFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
    }

  /**
   * Sets the directory that is displayed when the browser is opened. Also sets
   * the filename to "." in directory selection mode.
   */
  public void setCurrentDirectory(File dir) {
    super.setCurrentDirectory(dir);
    if (isDirectorySelectionEnabled()) {
      setFilename(".");
    }
  }

  /**
   * Sets the displayed filename.
   */
  public void setFilename(String filename) {
    // Ignored silently when the UI is not a BasicFileChooserUI.
    FileChooserUI ui = getUI();
    if (ui instanceof BasicFileChooserUI) {
      ((BasicFileChooserUI) ui).setFileName(filename);
    }
  }

  /**
   * Returns the component that displays the file list.
   */
  public JList getFileListComponent() {
    // Null unless the installed UI is Java14WorkAroundMotifFileChooserUI.
    FileChooserUI ui = getUI();
    JList fileList = null;
    if (ui instanceof Java14WorkAroundMotifFileChooserUI) {
      fileList = ((Java14WorkAroundMotifFileChooserUI) ui).getFileListComponent();
    }
    return fileList;
  }

  /**
   * Returns the files selected in the file list component, or null if
   * there is no such list or multi-selection is disabled.
   */
  public File[] getSelectedFiles() {
    // Non-File entries leave null slots in the array. The array is built even when
    // single-selection mode makes the method return null.
    JList list = getFileListComponent();
    if (list == null) return null;

    Object[] selVals = list.getSelectedValues();
    File[] selFiles = new File[selVals.length];
    for (int i = 0; i < selVals.length; i++) {
      if (selVals[i] instanceof File)
        selFiles[i] = (File) selVals[i];
    }
    return isMultiSelectionEnabled() ? selFiles : null;
  }  

  /**
   * Re-scans the currently selected directory.
   */
  public void rescanCurrentDirectory() {
    super.rescanCurrentDirectory();

    // We force a refresh (rescan) of the motif file chooser UI.
    if (UIManager.getLookAndFeel().getID().equals("Motif")) {
      ((BasicFileChooserUI) getUI()).getModel().validateFileCache();
    }
  }
  private static final String rcsid =
    "$Id: SwingFileChooser.java,v 1.16 2003/07/03 08:49:49 bjones Exp $";
}
