/*
 * Checked exception thrown by FileImporter for a bad port or destination directory, and inside
 * FileSaver.run, which logs it.
 */
package org.renvivel.dfs.dfsexport;

/**
 * Exception for reporting problems from class FileImporter.
 */
public class FileImporterException extends Exception {

  public FileImporterException() {
    super();
  }
  public FileImporterException(String msg) {
    super(msg);
  }
  public FileImporterException(Throwable th) {
    super(th);
  }
  public FileImporterException(String msg,Throwable th) {
    super(msg,th);
  }
}
