/*
 * Text field for a moon angular distance that is typed as a whole number and stored multiplied by
 * CONVERSION_VALUE.
 */
package org.renvivel.ohs.p2pp.dbb;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.models.MoonAngularModel;

public class DbbMoonAngularTextField
    extends DbbTextField {

  public final static int CONVERSION_VALUE = 3600000;

  public DbbMoonAngularTextField(String name,
                                 DbbSqlChunk chunk)
  {
    super(name, chunk);
    ((JTextField)widget_).setDocument(new MoonAngularModel());
  }

  /**
   * Returns the value of the object converted back to the dbb representation.
   */
  public String get()
  {
    String result = ((JTextField)widget_).getText();
    if (result.equals(""))
      return result;

    // Non-integer text makes parseInt throw; "2" gives "7200000"; int arithmetic wraps for inputs
    // above 596.
    return Integer.toString(Integer.parseInt(result) * CONVERSION_VALUE);
  }

}
