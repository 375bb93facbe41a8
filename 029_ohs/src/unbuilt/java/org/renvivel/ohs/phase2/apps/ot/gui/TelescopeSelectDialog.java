/*
 * Input dialog with a single labelled combo box that lists the telescope names from the instrument
 * list; getTelescope returns the current selection.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.instruments.InstrumentList;

public class TelescopeSelectDialog
                         extends SimpleInputDialog
{

  private JComboBox telescopeList_;

  public TelescopeSelectDialog(JFrame owner, String title)
  {
    // The message is passed on as null.
    this(owner, title, null);
  }


  public TelescopeSelectDialog(JFrame owner, String title, String message)
  {
    super(owner, title);
    telescopeList_ = new JComboBox(InstrumentList.getInstance().getTelescopeNames());
    initialise(message, new String[] {"Telescope     "}, new Component [] {telescopeList_}, 2, 0, 1);
  }

  protected void requestInitialFocus()
  {
    // Gives keyboard focus to the combo box.
    telescopeList_.requestFocus();
  }

  public String getTelescope()
  {
    // Returns null if the telescope list is empty, since the combo box then has no selection.
    return (String)telescopeList_.getSelectedItem();
  }


}
