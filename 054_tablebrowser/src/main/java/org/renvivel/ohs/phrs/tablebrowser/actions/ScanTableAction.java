package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import org.renvivel.ohs.phrs.tablebrowser.MainWindow;

/**
 * Starts a scan session over the database.
**/

public class ScanTableAction extends AbstractAction {
    
    private static final String rcsid =
	"$Id: ScanTableAction.java,v 1.1 2002/01/08 17:52:28 author1 Exp $" ;

    private static Category stdlog_ = Category.getInstance (ScanTableAction.class);

    private MainWindow mainw_;
    
    /**
     * Constructor.
     * @param name The name for this action.
    **/
    
    public ScanTableAction (MainWindow mainw, String name) {
	super (name);
	mainw_ = mainw;
    }
    
    /**
     * Performs this action.
    **/
    
    public void actionPerformed (ActionEvent ev) {
	// Only changes which actions are enabled; no query or database access happens here.
	mainw_.enableStopScan ();
    }
}
