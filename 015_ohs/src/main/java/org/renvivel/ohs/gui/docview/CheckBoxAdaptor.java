package org.renvivel.ohs.gui.docview;

import java.awt.Color;

import javax.swing.JCheckBox;

/** Adaptor for JCheckBox
  *
  */
public class CheckBoxAdaptor implements GuiAdaptor, java.awt.event.ItemListener
{
  private JCheckBox ckBox_;
  private boolean modified_ = false;

  /**
    * Creates a CheckBoxAdaptor
    * @param  ckBox the JCheckBox controlled by this adaptor
    */
  public CheckBoxAdaptor(JCheckBox ckBox)
  {
    ckBox_ = ckBox;
    // Registering here means any selection change, including one made through setValue, sets the
    // modified flag; callers reset it afterwards.
    ckBox_.addItemListener(this);
  }

  /** Sets the foreground color of the JCheckBox.
    * @param c the color
    */

  public void setForeground(Color c)
  {
    ckBox_.setForeground(c);
  }

  /** Enables/disables the JCheckBox.
    * @param ok whether the JCheckBox should be enabled
    */

  public void setEnabled(boolean ok)
  {
    ckBox_.setEnabled(ok);
  }

  /** Returns whether the JCheckBox is enabled.
    * @return whether the JCheckBox is enabled
    */

  public boolean isEnabled()
  {
    return ckBox_.isEnabled();
  }

  /** Sets the value of the JCheckBox.
    * @param value the value to hold
    */
  public void setValue(String value)
  {
    // Anything other than "true" in any case, including null, clears the box.
    ckBox_.setSelected(value != null && value.equalsIgnoreCase("true"));
  }

  /**
    * Returns the state of the JCheckBox.
    * @return the value held by this Adaptor
    */
  public String getValue()
  {
    // Always "true" or "false", which BooleanAdaptor converts back without loss.
    return String.valueOf(ckBox_.isSelected());
  }

  /**
    * Sets whether the value of the JCheckBox has been modified.
    * @param modified boolean controlling whether the adaptor should
    *                 consider the value of the JCheckBox modified
    */
  public void setModified(boolean modified)
  {
    modified_ = modified;
  }

  /**
    * Returns whether the JCheckBox has been modified
    * @return whether the JCheckBox has been modified
    */
  public boolean isModified()
  {
    return modified_;
  }

  /**
    * Called when the state of the JCheckBox has changed.
    * Sets the modified flag to true
    */
        public void itemStateChanged(java.awt.event.ItemEvent e)
  {
    // Fires for both deselection and selection, so one user change may set the flag twice; the
    // flag is only a boolean, so this is harmless.
    setModified(true);
  }

}
