package org.renvivel.ohs.p2pp.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectAuthorisationException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * This is the root of all the actions coming from user interface
 * widgets.  All such widgets support the Swing <code>Action</code>
 * interface with handlers defined here.  These handlers possess a
 * reference to the frame containing the widget so that they can
 * announce conditions as appropriate
 */

public abstract class ActionSuperclass extends AbstractAction
{
    /**
     * Stays null when the constructor got a null component, so announcements then have no parent
     * window.
     */
    private Component window_;

    /**
     * We make a note of uppermost <code>Component</code>.  Note the
     * JComponent signature which ensures that we can obtain the
     * <code>JFrame</code> or whatever by using the
     * <code>getTopLevelAncestor()</code> method
     */

    public ActionSuperclass(JComponent comp, String name) {
	super(name);
	// The top-level ancestor is read now, so a component not yet placed in a window leaves window_
	// null.
	if (comp != null) { // NPE check
	    window_ = comp.getTopLevelAncestor();
	}
    }

    /**
     * We intercept the entry here because we want to check for
     * possible <code>OutOfMemory</code> exceptions.
     */

    public final void actionPerformed(ActionEvent evt) {
	// The error is reported to the user and then rethrown, so callers still see it.
	try {
	    actionPerformedImpl(evt);
	}
	catch (OutOfMemoryError e) {
	    e.printStackTrace();
	    OutOfMemoryReport.showMessage();
	    throw e;
	}
    }

    /**
     * Subclasses put their work here; actionPerformed is final to keep the out-of-memory handling
     * in place.
     */
    public abstract void actionPerformedImpl(ActionEvent evt);

    protected void announceIOError(Exception e) {
	ErrorMessages.announceIOError(window_, e);
    }
    protected void announceNoObject(Exception e) {
	ErrorMessages.announceNoObject(window_, e);
    }

    protected void askForAuthentication(Media dev) 
	throws ObjectIOException {
	P2PP.askForAuthentication(dev);
    }

    /**
     * A convenience for use by code that wants to ensure that
     * authentication against the database is completed.  The benefit
     * being that if you don't need to do your own authentication
     * handling then don't!
     */
    protected boolean ensureAuthenticated() {
	// Returns false after telling the user, for both a refused login and an I/O failure, so
	// callers need only test the result.
	try {
	    P2PP.askForAuthentication(Media.DBASE);
	    return true;
	}
	catch (ObjectAuthorisationException e) {
	    JOptionPane.showMessageDialog(null, 
					  new Object[] {"Your objects in the ESO database could not be displayed",
                                                            "because you have not successfully authenticated"},
					  "Authentication Error",
					  JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	catch (ObjectIOException e) {
	    announceIOError(e);
	    return false;
	}
    }

}
