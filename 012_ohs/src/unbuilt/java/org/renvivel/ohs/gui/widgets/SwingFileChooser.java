package org.renvivel.ohs.gui.widgets;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Reaches into the file chooser's component tree to get at the file list, whose layout depends on
 * the look and feel.
 */
public class SwingFileChooser extends JFileChooser {

  int returnValue_;


  /**
   * Create OHS file chooser with default file list.
   */
  public SwingFileChooser() {
    super();
  }


  /**
   * Create OHS file chooser with a specific file list.
   * @param path the initial directory to show
   */
  public SwingFileChooser(String path) {
    super(path);
    System.out.println("@@@@@@@@@@@@@@ Instanciating Swing FileHooser");
    System.out.println("@@@@@@@@ UIManager ID " + UIManager.getLookAndFeel().getID());
  }

 

  /**
   * Changes the current working directory of the file chooser.
   * 
   * When directory selection is enabled, "." is put in the file name
   * text field.
   */
  public void setCurrentDirectory(File dir) {
    System.out.println("Set Current Directory called");
    super.setCurrentDirectory(dir);

    if (isDirectorySelectionEnabled()) {
     this.setFilename(".");
    }
  }


  public void setFilename(String filename) {
    // Only UIs derived from BasicFileChooserUI accept the name; others leave the field unchanged.
    FileChooserUI chooserUI = this.getUI();
    if (chooserUI instanceof BasicFileChooserUI) {
      ((BasicFileChooserUI) chooserUI).setFileName(filename);
    }
  }


  public int getReturnValue() {
    return this.returnValue_;
  }


  /**
   * Return the list used in the file chooser dialog.
   * It provide direct access to the list used in the file chooser dialog.
   *
   * @return the list used in the file chooser dialog 
   */
  public JList getList() {
    System.out.println("@@@@@@@@ UIManager ID " + UIManager.getLookAndFeel().getID());
    Container chooser;
    
    // These child indexes depend on the component layout of each look and feel; another layout
    // causes a ClassCastException or ArrayIndexOutOfBoundsException.
    if (UIManager.getLookAndFeel().getID().equals("Motif")) {
       chooser =     (Container)(((Container)(((Container)
	      this.getComponent(1)).getComponent(3))).getComponent(2));
    }
    else {
      chooser = (Container)(this.getComponent(3));
     
    }
  
    // Can be null, in which case getSelectedFiles throws NullPointerException.
    JList list = searchComponents(chooser);
    return list;
  }
   

  /**
   * Clear the list of the current selected files.
   */
  public void clearSelection() {
    JList chooser = getList();
    if (chooser != null) {
      chooser.clearSelection();
    }
  }


  /**
   * Reread the directory content.
   * 
   * With the Motif look and feel the file cache is also rebuilt.
   */
  public void rescanCurrentDirectory() {
    super.rescanCurrentDirectory();
    if (UIManager.getLookAndFeel().getID().equals("Motif"))  {
      // With Motif the UI is cast to BasicFileChooserUI; invalidating and then validating rebuilds
      // the cached file list.
      BasicFileChooserUI ui = (BasicFileChooserUI)this.getUI();
      ui.getModel().invalidateFileCache();
      ui.getModel().validateFileCache();
    }
  }


  /**
   * Returns an array of the selected set of files.
   * 
   * @return the selection or 
   * 	 <b>null</b> if multi selection is not enabled
   */
  public File[] getSelectedFiles()  {
    JList chooser = getList();
    Object fileTmpArray[] = chooser.getSelectedValues();
    // Selected entries that are not File objects leave null slots in the array.
    File fileArray[] = new File[fileTmpArray.length];

    for (int i=0; i<fileTmpArray.length; i++)  {
      if (fileTmpArray[i] instanceof File) {
        fileArray[i] = (File)fileTmpArray[i];
      }
    }

    // The array is built even when null is returned.
    return (this.isMultiSelectionEnabled()) ? fileArray : null;
  }


  /**
   * Recursive method to search a container for the JList.
   * It permits to directly get a copy of the list.
   *
   * @param container JFileChooser panel to analyse
   * @return JList found, or null if not found 
   */
  private JList searchComponents(Container container) {
    JList list = null;
    if (container instanceof JList) {
      return (JList)container;
    }
    
    Component[] components = container.getComponents();
    
    // Depth-first search, in which the first JList found is returned.
    for (int i=0; i<components.length; i++) {
      if (components[i] instanceof Container) {
        list = searchComponents((Container)components[i]);
      }
      if (list != null) {
        return list;
      }
    }
    
    return null;
  }


}
