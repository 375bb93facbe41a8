package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.obHistory.DbWin;

/**
 * This class displays the History Browser frame for a CB or OB.
 */
public class OBHistoryAction extends AbstractAction {
    /**
     * Keeps its value between clicks; with the title-only constructor it stays -1.
     */
    private long dbId=(long)-1;    
    private ObjectContainer queueBrowserView_=null;

    
    /**
     * Class constructor.
     * @param  queueBrowserView the FolderView Display frame.
     */  
    public OBHistoryAction(ObjectContainer queueBrowserView) {
	super("OB History");
	this.queueBrowserView_ = queueBrowserView;
    }
    
    /**
     * Class constructor
     * @param  title the action's label.
     */  
    public OBHistoryAction(String title) {
	super(title);
    }
    
    /**
     * This method implements the ActionListener interface's action method.
     */  
    public void actionPerformed(ActionEvent e) {
      if (queueBrowserView_ != null) {
	  long uniqueId = queueBrowserView_.getSelected();
	  // -1 means no row is selected, and -1 is then passed on.
	  if (uniqueId != -1) {
	      dbId=Config.getCfg().uniqueToTableId(uniqueId);
	    }
	    else{
	     	dbId=(long)-1;
	    }	  	  
	}   		
    	// The id is cast to int for DbWin; it is -1 when nothing is selected or there is no view.
    	DbWin.getInstance((int)dbId).show();
    }
}
