/*
 * Shows the template name of a TemplateSignature as read-only text. Writes are refused: setValue
 * does nothing and setReadWrite(true) throws. Text going from the GUI to the document passes
 * through unchanged. In the other direction, a String is shown as it is, a TemplateSignature is
 * reduced to its template name, and null is shown as empty text.
 */
package org.renvivel.ohs.gui.docview;

import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Adaptor to map TemplateSignature objects to strings for JLabels that display
 * the "name" of a TemplateSignature. TemplateSignatures are read only here.
 */

public class TemplateSignatureAdaptor extends ObjAdaptor {

  /**
   * Constructor
   * @param type Class
   */

  public TemplateSignatureAdaptor (Class type) {
      super(type);
  }

  /**
   * Read only, do nothing
   */

  public void setValue (Object value) {

  }

  /**
   * Read only, only read access allowed
   */

  public void setReadWrite (boolean arg) {
    // Only false is accepted; asking for write access throws IllegalArgumentException.
    if (arg) throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed");
  }

  /**
   * From string to metalevelobject, passed through unchanged.
   */

  public Object toMetaLevelObject (String guiValue) {
      return guiValue;
  }

  /**
   * From metalevelobject to string.
   */

  public String fromMetaLevelObject (Object metaLevelValue) {
    // Any value that is neither null, a String nor a TemplateSignature raises ClassCastException
    // in the final cast.
    if (metaLevelValue == null)
      return "";

    // may come in as String or as TemplateSignature

    else if (metaLevelValue instanceof String)
      return (String)metaLevelValue;
    else
      return ((TemplateSignature)metaLevelValue).getTemplateName();

  }
}
