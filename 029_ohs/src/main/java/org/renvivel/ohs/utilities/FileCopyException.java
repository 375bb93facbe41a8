package org.renvivel.ohs.utilities;

import java.io.IOException;

/*******************************************************************************
 * The exception class used by the copyFile method.
 ******************************************************************************/
class FileCopyException extends IOException {

  public FileCopyException( String msg ) {
    super( msg );
  }
}
