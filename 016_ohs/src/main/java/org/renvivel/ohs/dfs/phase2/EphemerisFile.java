package org.renvivel.ohs.dfs.phase2;

import java.io.Serializable;

/**
 * Represenation of a file that holds ephmeris data.
 */
public class EphemerisFile implements Serializable {

  /**
   * Fixed so that serialized instances stay readable; changing it breaks deserialization of stored
   * data.
   */
  static final long serialVersionUID = -3964774802755879311L;
  private String filename;
  private String fileString;

  /**
   * Returns ephemeris as a string. In the case the ephmeris is a file, this
   * method will return the contents of the file, not the name of the file.
   * An empty string is returned if no file is set.
   */
  public String getFileString() {
    // Null is returned as an empty string so callers such as equals can compare without null
    // checks.
    if (fileString == null) {
      return "";
    }
    return fileString;
  }

  /**
   * Sets ephemeris as a string. In the case the ephmeris is a file, this method
   * will set the contents of the file.
   */
  public void setFileString(String string) {
    fileString = string;
  }

  /**
   * Returns the filename from which the ephemeris points were extracted. An
   * empty string is returned if no file is set.
   */
  public String getFilename() {
    if (filename == null) {
      return "";
    }
    return filename;
  }

  /**
   * Sets the filename from which the ephemeris points were extracted.
   */
  public void setFilename(String string) {
    filename = string;
  }

  public boolean hasEphemerisFile() {
    // An empty filename counts as no file, the same as null.
    if (this.filename != null && filename.length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Compares ephemeris files
   * 
   * @param other
   *          the EphemerisFile to compare
   * @return true if the file names and the file strings are equal else
   *         false
   */
  public boolean equals(EphemerisFile other) {
    // This overloads Object.equals, so it is only chosen when the argument's static type is
    // EphemerisFile. Because the getters normalise, null and empty fields compare equal.
    if (getFilename().compareTo(other.getFilename()) == 0
        && getFileString().compareTo(other.getFileString()) == 0) {
      return true;
    }
    return false;
  }

}
