package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.readmestatushistory.ReadmeStatusHistoryBrowser;

/**
 * Shows the selected(highlighed) Ob's status history from the Observing Run being viewed 
 * in a browser window. 
 *
 */
public class ReadmeStatusHistoryAction extends AbstractAction  {
    /**
     * Holds the table id of the last OB shown; it stays -1 until a selection is opened.
     */
    private long dbId = -1;
    private ObjectContainer objectContainer_=null;
    
    
   
   
   /** Creates a instance of the ReadmeStatusHistoryAction which allows access to the database
    * Viewer for Readme Status history.
     * @param objectContainer The ObjectContainer object i.e. The currently selected ObsRun viewer
     */
   public ReadmeStatusHistoryAction(ObjectContainer objectContainer) {
      super("Readme Status History");
      objectContainer_=objectContainer;
   }
   
   public ReadmeStatusHistoryAction(String name) {
      super(name);
   }
   
    /**
    * Tries to find a highlighted (selected) Ob to display status history and if found 
    * opens the viewer using the table id of the ob, which is then displayed. 
    * @param arg0  The action which is called on in this case a menu item is clicked. 
    */
   public void actionPerformed(ActionEvent arg0) {
	  // Returns -1 when nothing is selected. A container made with the name-only constructor is
	  // null, which counts as no selection.
	  long obId = objectContainer_ == null ? -1 : objectContainer_.getSelected();
		if(obId != -1 ){         		    
			// The browser takes the table id, not the unique object id, and it is cast to int
			// here.
			dbId = Config.getCfg().uniqueToTableId(obId);
 		    // getInstance hands out a shared browser keyed by this id, so repeated clicks may
 		    // reuse a window.
 		    ReadmeStatusHistoryBrowser dbWin = ReadmeStatusHistoryBrowser.getInstance((int)dbId);
 		    dbWin.setVisible(true);
 		    
   	    }  else{
   	    	JOptionPane.showMessageDialog(objectContainer_ == null ? null : objectContainer_.getTopLevelAncestor(),
   	    			new Object[] {"No OB Selected."},
			         "No OB Selected",
			        JOptionPane.ERROR_MESSAGE);
   	    }
   	   	    	
   }
   
}
