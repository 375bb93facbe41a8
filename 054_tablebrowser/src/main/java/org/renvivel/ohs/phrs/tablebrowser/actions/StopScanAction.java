package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import org.renvivel.ohs.phrs.tablebrowser.MainWindow;

/**
 * Stops a scan session initiated earlier.
**/

public class StopScanAction extends AbstractAction {
    
    private static final String rcsid =
	"$Id: StopScanAction.java,v 1.1 2002/01/08 17:52:28 author1 Exp $" ;

    private static Category stdlog_ =
	Category.getInstance (StopScanAction.class);

    private MainWindow mainw_;
    
    /**
     * Constructor.
     * @param name The name for this action.
    **/
    
    public StopScanAction (MainWindow mainw, String name) {
	super (name);
	mainw_ = mainw;
    }
    
    /**
     * Performs this action.
    **/
    
    public void actionPerformed (ActionEvent ev) {
	// Only switches the window back to its query actions; no database call is made here.
	mainw_.enableQueryActions ();
    }
}
