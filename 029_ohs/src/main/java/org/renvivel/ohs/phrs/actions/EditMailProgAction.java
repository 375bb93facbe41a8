/*
 * Asks for one new email address and sets it on programmes through the ModPropertyProgrammeAction
 * hooks. modProgDataDialog collects the address, and changeValue applies it.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;

/**
   This action changes the email address of the selected programmes.<BR>
 */

public class EditMailProgAction extends ModPropertyProgrammeAction {

  JFrame parentFrame_;

  private String email_;

  private static Category stdlog_ =
      Category.getInstance(EditMailProgAction.class);


  /**
   * Applies the address kept from the last confirmed dialog.
   */
  protected void changeValue (ObsProgramme obsProg) {
    obsProg.setEmailAddr(email_);
  }

  /**
   * The field starts with the given programme's current address. The method returns 0 and replaces
   * email_ only when the dialog is confirmed; otherwise it returns 1 and email_ is unchanged.
   */
  protected int modProgDataDialog(ObsProgramme obsProg) {
      JTextField eml=new JTextField();
      eml.setText(obsProg.getEmailAddr());
      SimpleInputDialog siddt = new SimpleInputDialog( parentFrame_,
               "Change email for selected proposals",
               "New email: ",
              null,
              new Component[] {eml});
      siddt.show();
      int reply = 1;
      if (siddt.getUserChoice() == 0) {
         reply = 0;
         email_ = eml.getText();
      }
      return reply;
  }

  private final void initFields () {
    parentFrame_ = null;
    email_ = "";
  }

  public EditMailProgAction(JFrame frame, DbbView view, String svcName) {
    super(frame, view, svcName);
    initFields();
    parentFrame_=frame;
  }
}
