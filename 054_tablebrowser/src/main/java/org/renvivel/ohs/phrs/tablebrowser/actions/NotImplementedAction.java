package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
     When users select a feature that has not been implemented yet, 
     this action is selected.
**/

public class NotImplementedAction extends AbstractAction {

    private static final String rcsid =
	"$Id: NotImplementedAction.java,v 1.1 2002/01/07 16:47:49 author1 Exp $" ;

    private String name_;
    private JFrame mainw_;

    private static Category stdlog_ =
    Category.getInstance (NotImplementedAction.class);
    
    /**
          Constructor.
          @param mainw The frame owning the dialog window popped up
                 when this action is selected.
          @param name The name to be displayed to the user.
     **/

    public NotImplementedAction (JFrame mainw, String name) {
	super (name);
	name_ = name;
	mainw_ = mainw;
    }
    
    /**
     * Performs this action.
    **/
    
    public void actionPerformed (ActionEvent e) {
	// The dialog is modal and owned by mainw_; the name given to the constructor is used both as
	// the action label and in this message.
	JOptionPane.showMessageDialog (mainw_, 
				       name_ + ": not implemented.",
				       "Not implemented",
				       JOptionPane.INFORMATION_MESSAGE);
    }
}
