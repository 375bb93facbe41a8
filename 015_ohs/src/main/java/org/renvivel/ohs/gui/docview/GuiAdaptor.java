package org.renvivel.ohs.gui.docview;

import java.awt.Color;

/** An Adaptor responsible for holding a graphic componen
  * such as a JTextField and get/setting domain object
  * properties.
  * @see ObjectAdaptor
  * @see Adaptor.
  *
  */
public interface GuiAdaptor extends Adaptor
{
  /**
   * The modified flag decides whether DocView writes the GUI value back to the object on focus
   * loss.
   */
  public void setModified(boolean modified);
  public boolean isModified();
  public void setEnabled(boolean ok);
  public void setForeground(Color c);
}
