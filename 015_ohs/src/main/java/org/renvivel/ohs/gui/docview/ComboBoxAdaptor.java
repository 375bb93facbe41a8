package org.renvivel.ohs.gui.docview;

import java.awt.Color;

import javax.swing.JComboBox;

/** Adaptor for JComboBox
  *
  */
public class ComboBoxAdaptor implements GuiAdaptor, java.awt.event.ItemListener
{
  private JComboBox cBox_;
  private boolean modified_ = false;

  /**
    * Creates a ComboBoxAdaptor
    * @param  cBox the JComboBox controlled by this adaptor
    */
  public ComboBoxAdaptor(JComboBox cBox)
  {
    cBox_ = cBox;
    // Programmatic selection through setValue also fires this listener and marks the adaptor
    // modified.
    cBox_.addItemListener(this);
  }

  /** Sets the foreground color of the JComboBox.
    * @param c the color
    */

  public void setForeground(Color c)
  {
    cBox_.setForeground(c);
  }

  /** Enables/disables the JComboBox.
    * @param ok whether the component should be enabled
    */

  public void setEnabled(boolean ok)
  {
    cBox_.setEnabled(ok);
  }

  /** Returns whether the JComboBox is enabled.
    * @return whether the JComboBox is enabled
    */

  public boolean isEnabled()
  {
    return cBox_.isEnabled();
  }

  /** Sets the selected item of the JComboBox.
    * @param value the value to hold
    */
  public void setValue(String value)
  {
    // A null value leaves the current selection unchanged instead of clearing it.
    if (value != null)
    {
      cBox_.setSelectedItem(value);
    }
  }

  /**
    * Returns the selected item of the JComboBox.
    * @return the value held by this Adaptor
    */
  public String getValue()
  {
    // Throws NullPointerException when nothing is selected, for example on an empty combo box.
    return cBox_.getSelectedItem().toString();
  }

  /**
    * Sets whether the selection of the JComboBox has been modified.
    * @param modified boolean controlling whether the adaptor should
    *                 consider the selection of the JComboBox modified
    */
  public void setModified(boolean modified)
  {
    modified_ = modified;
  }

  /**
    * Returns whether the selection of the JComboBox has been modified
    * @return whether the selection of the JComboBox has been modified
    */
  public boolean isModified()
  {
    return modified_;
  }

  /**
    * Called when the selection of the JComboBox has changed.
    * Sets the modified flag to true
    */
        public void itemStateChanged(java.awt.event.ItemEvent e)
  {
    setModified(true);
  }

}
