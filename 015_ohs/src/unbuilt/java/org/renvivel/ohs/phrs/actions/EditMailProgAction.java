/*
 * Sets one new email address on the selected proposals. modProgData asks for the address and keeps
 * it in email_. changeValue writes that stored address into each programme it is given.
 * modProgData returns 0 when the dialog ends with OK and 1 otherwise.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;

/**
 * Edit mail address for selected proposal..
 *
 */
public class EditMailProgAction extends ModPropertyProgrammeAction {
  JFrame parentFrame_;
  private static Category stdlog_ = Category.getInstance(EditMailProgAction.class);
  /**
   * Shared between the two methods. It stays "" until a dialog ends with OK, so modProgData has to
   * run before changeValue.
   */
  private String email_ = "";

    /**  Constructor of this class  */
    public EditMailProgAction(JFrame parentFrame, DbbView view, 
			   String actionName) {
	super(parentFrame, view, actionName);
	parentFrame_ = parentFrame;
    }

    protected void changeValue(ObsProgramme obsProg){
      obsProg.setEmailAddr(email_);
   }

   protected int modProgData(){
	  JTextComponent emailnew = new JTextField();
	  String title = "Change email for selected proposals";
          String msg = "New email: ";
	  String[] labels = null;
	  Component[] entries = {emailnew};
	  SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
							   title,
							   msg,
							   labels,
							   entries);
	  dialog.show();
	  if  ( dialog.getUserChoice()==JOptionPane.OK_OPTION ) {
               // The text is kept as typed, with no format check; an empty field stores "".
               email_ = emailnew.getText();
	       return 0;
           }
	return 1;
      }

}
