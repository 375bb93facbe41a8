/*
 * A plain holder for one row's values: eight fields, all null until set, each read and written
 * through a matching getter and setter with no checks, and rendered by toString as one "Name =
 * value" line per field.
 */
package org.renvivel.util.dal;

/**
 * Class implementing and MdFile instance, the fields directly
 * translate the attribute of the mdfiles table
 * in the NGAS DataBase.
 */

public class MdFile {
  /**
   * Every field starts null so a caller can tell a value that was never set from one that was; the
   * sizes are Integer rather than int for the same reason.
   */
  private String file_id = null;
  private String diskname = null;
  private String fname = null;
  private Integer fsize = null;
  private String status = null;
  /**
   * Stored independently of fsize; no relation between the two sizes is enforced.
   */
  private Integer uncomp_fsize = null;
  private String compression = null;
  private String format = null;

  public MdFile() {
  }

  public String getFileId() {
    return file_id;
  }

  public void setFileId(String file_id) {
    this.file_id = file_id;
  }

  public String getDiskName() {
    return diskname;
  }

  public void setDiskName(String diskname) {
    this.diskname = diskname;
  }

  public String getFileName() {
    return fname;
  }

  public void setFileName(String fname) {
    this.fname = fname;
  }

  public Integer getFileSize() {
    return fsize;
  }

  public void setFileSize(Integer fsize) {
    this.fsize = fsize;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Integer getUncompressedFileSize() {
    return uncomp_fsize;
  }

  public void setUncompressedFileSize(Integer uncomp_fsize) {
    this.uncomp_fsize = uncomp_fsize;
  }

  public String getCompression() {
    return compression;
  }

  public void setCompression(String compression) {
    this.compression = compression;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  /**
   * Each line ends with a newline, the last included; a null field prints as the word null, e.g.
   * "Status = null".
   */
  public String toString() {
    return "FileId = " + getFileId() + "\n"
           + "DiskName = " + getDiskName() + "\n"
           + "FileName = " + getFileName() + "\n"
           + "FileSize = " + getFileSize() + "\n"
           + "Status = " + getStatus() + "\n"
           + "UncompressedFileSize = " + getUncompressedFileSize() + "\n"
           + "Compression = " + getCompression() + "\n"
           + "Format = " + getFormat() + "\n";
  }
}
