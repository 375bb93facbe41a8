/*
 * Creates a new business object of the class that the main view currently displays and registers
 * it under the database root through Config. It then flags the object as new and asks
 * OTViewManager to show it. If registration fails, a warning dialog is shown and the stack trace
 * is printed instead of opening a view.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class NewQueueAction extends ActionSuperclass {
    

    OTMainView otMainView_;

    public NewQueueAction(OTMainView otMainView, String title) {
        super(otMainView, title);
	this.otMainView_ = otMainView;
    }
    
    public void actionPerformedImpl(ActionEvent ae)  {
	
	ObjectManager om;

	Class objectClass = otMainView_.getDisplayedObjectClass();

	try {
	    om = ObjectManager.getObjectManager();
	    
	    BusinessObject x = Config.getCfg().createAndRegister(Media.DBASE, om.getRoot(Media.DBASE), objectClass);
	    OTViewManager otViewManager = OTViewManager.getOTViewMgr();
	    // Flagged as new before showObject, so the object is already marked when it is shown.
	    x.setIsNew(true);

	    otViewManager.showObject(x, objectClass);

	} catch (ObjectIOException e) {
	    
	    JOptionPane.showMessageDialog(otMainView_,
					  "An error occured while registering the queue" ,"Error",JOptionPane.WARNING_MESSAGE);
	    e.printStackTrace();
	}


    }

}
