/*
 * Input dialog with a single labelled combo box filled with the telescope names from the shared
 * instrument list. After the dialog closes, getTelescope returns the selected name.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.instruments.InstrumentList;

public class TelescopeSelectDialog extends SimpleInputDialog
{
  private JComboBox telescopeList_ = new JComboBox(InstrumentList.getInstance().getTelescopeNames());
  
  public TelescopeSelectDialog(JFrame frm, String title)
  {
    // The two-argument form passes a null message to the full constructor.
    this(frm,title,null);
  }
  
  public TelescopeSelectDialog(JFrame frm, String title,String message)
  {
    super(frm,title);
    initialise(message,new String[]{"Telescope     "},new Component[]{telescopeList_},2,0,1);
  }
  
  /**
   * Gives the combo box the initial keyboard focus.
   */
  protected void requestInitialFocus()
  {
    telescopeList_.requestFocus();
  }

  public String getTelescope()
  {
    return (String)telescopeList_.getSelectedItem();
  }
}
