/*
 * Text field for an airmass value: the widget's document becomes an AirmassModel, and reading
 * converts the typed text through FloatAdaptor before it goes back to the dbb layer.
 */
package org.renvivel.ohs.p2pp.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.docview.FloatAdaptor;
import org.renvivel.ohs.gui.models.AirmassModel;

/**
 * The <code>DbbAirmassTextField</code> class is a Dbb text widget that works with Airmass models.
 *
 */
public class DbbAirmassTextField
    extends DbbTextField {

  public DbbAirmassTextField(String name,
                             DbbSqlChunk chunk)
  {
    // The superclass must create widget_ first, and the cast assumes that widget is a JTextField.
    super(name, chunk);
    ((JTextField)widget_).setDocument(new AirmassModel());
  }

  /**
   * Returns the value of the object converted back to the dbb representation.
   */
  public String get()
  {
    String result = ((JTextField)widget_).getText();
    if (result.equals(""))
      return result;

    return (new FloatAdaptor()).toMetaLevelObject(result).toString();
  }

}
