package org.renvivel.ohs.docview.datatrans;

/**
 * Reads and writes a value as a String: the common part of the adaptors that
 * link a DocView's widget (GuiAdaptor) and a property of the object shown
 * (ObjectAdaptor).
 */
public interface Adaptor {

  public void setValue(String value);

  public String getValue();
}
