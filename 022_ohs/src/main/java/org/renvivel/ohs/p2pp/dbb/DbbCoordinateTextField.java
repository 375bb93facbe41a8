/*
 * Text field for a sky coordinate whose document is either a RightAscensionModel or a
 * DeclinationModel, chosen once in the constructor; get is not overridden, so reading uses the
 * inherited DbbTextField behaviour.
 */
package org.renvivel.ohs.p2pp.dbb;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.gui.models.DeclinationModel;
import org.renvivel.ohs.gui.models.RightAscensionModel;

/**
 * The <code>DbbCoordinateTextField</code> class is a Dbb text field that
 * works with coordinate models
 *
 */
public class DbbCoordinateTextField
    extends DbbTextField {

  /**
   * Only read in the constructor, so changing it later does not swap the document.
   */
  protected boolean isRightAscension_ = true;

  public DbbCoordinateTextField(String name,
                                DbbSqlChunk chunk,
                                boolean isRightAscension)
  {
    super(name, chunk);
    isRightAscension_ = isRightAscension;

    JTextComponent textField = (JTextField) widget_;

    if (isRightAscension_)
      textField.setDocument(new RightAscensionModel());

    else
      textField.setDocument(new DeclinationModel());
  }
}
