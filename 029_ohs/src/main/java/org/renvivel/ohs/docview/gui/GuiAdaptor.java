package org.renvivel.ohs.docview.gui;

import java.awt.Color;

import org.renvivel.ohs.docview.datatrans.Adaptor;

/**
 * Interface for the GUI adaptor.
 * A GUI adaptor is provided for each kind of Swing component that a DocView
 * presents. The adaptors return the values as Strings and likewise the values
 * are given to them as Strings.
 *
 * Note that the conversion to and from Strings is done by the ObjectAdaptor,
 * so simplifying the creation of GUI adaptors.
 * Note that the setValue method only sets the value shown in the component; it
 * is used by DocView to show the model's value, and so should NOT
 * send the update back to the model.
 *
 */
public interface GuiAdaptor extends Adaptor
{
  /**
   * True after a user edit until setModified(false) is called; DocView writes to the object only
   * when this is true.
   */
  public boolean isModified();

  public void setModified(boolean mod);

  public void setEnabled(boolean enable);

  public void setForeground(Color c);
}
