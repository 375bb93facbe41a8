package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phrs.viewpro.DbWinMessage;

/**
 * Opens a DbWinMessage window, replacing the one previously opened.
 */
public class MsgAction extends ActionSuperclass {

    /**
     * The reference to the top level frame
     */
    private JFrame parentFrame_;

    private static final String  rcsid = 
	"$Id: MsgAction.java,v 1.1 2003/12/19 08:23:02 jdoe Exp $";

    private static Category stdlog_ = 
	Category.getInstance(MsgAction.class);

    /**
     * Shared by all instances, so at most one message window stays open at a time.
     */
    private static DbWinMessage dbwin_ = null;

    /**
     * Creates an action for messages.
     * @param fr The parent frame.
     * @param label A label to be displayed on a button, 
     *   a menu item, etc. 
     */
    public MsgAction(JFrame fr, String label) {
	super(fr,label);
	parentFrame_ = fr;
    }

    /**
     * Process the event.
     */
    public void actionPerformedImpl(java.awt.event.ActionEvent e) {
	Cursor ci = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// Closes the previous window before replacing it.
	if(dbwin_ != null) {
	    dbwin_.dispose();
	}
	dbwin_ = new DbWinMessage();

	// Places the window at the left screen edge, level with the parent frame's top.
	dbwin_.setLocation(1,(int)parentFrame_.getLocation().getY());
        dbwin_.show();

	parentFrame_.setCursor(ci);
    }

    

}
