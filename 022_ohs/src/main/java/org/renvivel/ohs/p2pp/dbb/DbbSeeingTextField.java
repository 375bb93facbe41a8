/*
 * Text field for a seeing value: the constructor installs a SeeingModel as the widget's document,
 * and get turns non-empty text into the dbb string through FloatAdaptor.
 */
package org.renvivel.ohs.p2pp.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.docview.FloatAdaptor;
import org.renvivel.ohs.gui.models.SeeingModel;

/**
 * The <code>DbbSeeingTextField</code> class is a Dbb text widget that works with seeing models.
 *
 */
public class DbbSeeingTextField
    extends DbbTextField {

  public DbbSeeingTextField(String name,
                            DbbSqlChunk chunk)
  {
    super(name, chunk);
    ((JTextField)widget_).setDocument(new SeeingModel());
  }

  /**
   * Returns the value of the object converted back to the dbb representation.
   */
  public String get()
  {
    String result = ((JTextField)widget_).getText();
    if (result.equals(""))
      return result;

    // A fresh adaptor is made on each call, and the object from toMetaLevelObject is turned into
    // the returned string.
    return (new FloatAdaptor()).toMetaLevelObject(result).toString();
  }

}
