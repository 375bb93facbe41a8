package org.renvivel.ohs.core.dbb.xml;

import org.xml.sax.SAXException;

/**
 * An exception which can be thrown while parsing a Dbb description file.
 */
public class DbbXMLException extends SAXException {

  /**
   * Create a new DbbXMLException with the given message
   */
  public DbbXMLException(String s) {
    // The text is kept as the SAXException message returned by getMessage.
    super(s);
  }
}
