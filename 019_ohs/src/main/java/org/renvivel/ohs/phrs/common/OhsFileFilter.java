package org.renvivel.ohs.phrs.common;

/**
 *  Filters the files' names that can be opened or saved with a
 * PhrsBrowser (for example) object. <br>
 *
 */
public class OhsFileFilter extends javax.swing.filechooser.FileFilter {

  private String description_;
  private String fileFilter_;

  public boolean accept(java.io.File afile){
    // This is a case-sensitive suffix test on the file name only. An empty filter accepts every
    // file, and a null filter throws NullPointerException.
    return afile.getName().endsWith(fileFilter_);
  }

  public String getDescription(){
    return description_;
  }

  private final void initDefaults(){
    description_="No filter";
    fileFilter_="";
  }

  public OhsFileFilter(String filt, String descr){
    initDefaults();
    fileFilter_=filt;
    description_=descr;
  }
}
