package org.renvivel.ohs.dfs;

import java.io.Serializable;

/** Holds the name and the contents of an ephemeris file  */


public class EphemerisFile implements Serializable {
  static final long serialVersionUID = -3964774802755879311L;
  private String filename;
  private String fileString;

  /**
   * Gets the fileString
   * @return Returns a String
   */
  public String getFileString() {
    // A null content is reported as an empty string so callers and equals never see null.
    if (fileString == null)
      return ("");
    else
      return (fileString);
  }

  /**
   * Sets the fileString
   * @param fileString The fileString to set
   */
  public void setFileString(String fileString) {
    this.fileString = fileString;
  }

  /**
   * Gets the filename
   * @return Returns a String
   */
  public String getFilename() {

    if (filename == null)
      return ("");
    else
      return (filename);
  }

  /**
   * Sets the filename
   * @param filename The filename to set
   */
  public void setFilename(String filename) {
    this.filename = filename;
  }

  /**
   * Has a Ephemeris file set
   * @return boolean indicating state
   */
  public boolean hasEphemerisFile() {
      // A file counts as present only when the name is non-empty; the content is not checked.
      if(filename != null && filename.length() > 0)
        return true;
      else
        return false;
   }

  /**
   * Tests for equality
   */
  public boolean equals(EphemerisFile other) {
      
    // This overloads rather than overrides Object.equals, so collections still use identity; nulls
    // on either side compare as empty strings.
    if (getFilename().compareTo( other.getFilename()) == 0 && getFileString().compareTo(other.getFileString()) == 0)
      return true;
     else
     return false;
  }
}
