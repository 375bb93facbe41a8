/*
 * Checked exception whose four constructors take a message, a cause, both or neither, and pass
 * them straight to Exception.
 */
package org.renvivel.oca.fits;

/**
 * Exceptions raised while opening or reading a FITS or HDR file.
 */
public class FileHandlerException extends Exception {
  public FileHandlerException() {
    super();
  }

  public FileHandlerException(String msg) {
    super(msg);
  }

  public FileHandlerException(String msg, Throwable t) {
    super(msg, t);
  }

  public FileHandlerException(Throwable t) {
    super(t);
  }
}
