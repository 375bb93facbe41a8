package org.renvivel.ohs.phrs.tablebrowser.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.phrs.tablebrowser.TableBrowser;

/**
     Exits the application. This action routes
     all the work to the TableBrowser Application instance.
**/

public class QuitAction extends AbstractAction {

    private static final String rcsid =
	"$Id: QuitAction.java,v 1.1 2002/01/07 16:47:50 author1 Exp $" ;

    private static Category stdlog_ = Category.getInstance (QuitAction.class);
    
    /**
          Constructor. 
     **/

     public QuitAction () {
	  // "Quit" is the label shown on menu items or buttons built from this action.
	  super ("Quit");
     }
    
    /**
          Performs this action.
     **/

     public void actionPerformed (ActionEvent ae) {
	  // Assumes the running application is a TableBrowser.
	  TableBrowser browser = (TableBrowser) OHSApplication.getApplication ();
	  // How the application shuts down is left to TableBrowser.exit.
	  browser.exit ();
     }
}
