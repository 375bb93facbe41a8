package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Get all the files in a directory with the same extension.
 */
public class ExtFileList {

  private String[] flist_;

  private File dir_;

  private class ExtensionFilenameFilter implements FilenameFilter {

    private String extension_;

    // constructor
    public ExtensionFilenameFilter(String extension) {
      this.extension_ = extension;
    }

    public boolean accept(File dir, String name) {
      if (name.endsWith(extension_)) {
        return true;
      }
      return false;
    }
  }

  /**
   * Consturct a list of the files in a directory with the same extension.
   * 
   * @param directory the diretcotry (Relative or absolute).
   * @param extension Any file which ends with thes specifed string.
   * @throws IllegalArgumentException if the specified file is not a directory.
   */
  public ExtFileList(String directory, String extension)
      throws IllegalArgumentException {

    ExtensionFilenameFilter filter = new ExtensionFilenameFilter(extension);

    dir_ = new File(directory);

    if (!dir_.isDirectory())
      throw new IllegalArgumentException("No Such Directory " + directory);

    flist_ = dir_.list(filter);

  }

  /**
   * Is the file list empty.
   * 
   * @return true if no files with the extension are present in the directory.
   */
  public boolean isEmpty() {
    if (flist_.length <= 0)
      return true;
    else
      return false;
  }

  /**
   * Returns a File handle for a file of the list.
   * 
   * @return a File handle, or null if the file is not in the list or does
   *         not exist in the file system.
   */
  public File getFileHandle(String filename) {

    String absPath = dir_.getAbsolutePath() + File.separator + filename;
    File f = new File(absPath);
    boolean inList = exists(filename);

    // Test if file in the filelist lis present and if
    // File handle points to an actual file in the file system
    if (f.exists() && inList) {
      return f;
    } else {
      return (File) null;
    }
  }

  /**
   * Return whether the specified file exits in the current list of files.
   * 
   * @return true if the file is in the current list of files.
   */
  public boolean exists(String filename) {

    // Test if the file in the filelist list
    boolean inList = false;
    for (int i = 0; i < flist_.length; i++) {
      if (filename.equals(flist_[i])) {
        inList = true;
      }
    }
    return inList;
  }

  /**
   * Returns the names of the files in the list.
   */
  public String[] getFileList() {
    return flist_;
  }

  /**
   * Gets the file handles
   */
  public File[] getFileHandles() {
    if (isEmpty()) {
      return new File[0];
    } else {
      File[] flist = new File[flist_.length];
      for (int i = 0; i < flist_.length; i++) {
        flist[i] = new File(dir_.getAbsolutePath() + File.separator + flist_[i]);
      }
      return flist;
    }
  }
}
