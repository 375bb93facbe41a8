package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Base class for actions whose work runs later on the EDT with a wait cursor on the owning window.
 * Subclasses put their work in actionPerformedImpl.
 */
public abstract class ActionSuperclass extends AbstractAction {

    private JComponent parentComp_;
    private JFrame baseFrame_;

    public ActionSuperclass(JComponent parentComp, String label) {
        super(label);
        parentComp_ = parentComp;
    }

    public ActionSuperclass(JFrame baseFrame, String label) {
        super(label);
        baseFrame_ = baseFrame;
    }

    /**
     * The label the action was created with.
     */
    public String getName() {
        return (String) getValue(NAME);
    }

    /**
     * Uses the component's top level ancestor if a component was given, otherwise the base frame.
     * Throws NullPointerException only when neither was set. null is returned while the
     * component is not in a JFrame (no window yet, or a dialog).
     */
    private JFrame getWdwComponent() throws NullPointerException {
        if (parentComp_ != null) {
            java.awt.Container top = parentComp_.getTopLevelAncestor();
            return top instanceof JFrame ? (JFrame) top : null;
        } else {
            if (baseFrame_ == null) {
                throw new NullPointerException("Always needd a top level anceastor");
            }
            return baseFrame_;
        }
    }


    /**
     * Final, so a subclass cannot bypass the cursor handling around its work.
     */
    public final void actionPerformed(final ActionEvent ev) {
        // Show a wait cursor and run the action later on the EDT,
        // restoring the normal cursor once it has finished.
        final JFrame frame = getWdwComponent();
        final Runnable task = new Runnable() {
            public void run() {
                // The finally block restores the cursor even when the action throws.
                // OutOfMemoryError is reported and then rethrown.
                try {
                    actionPerformedImpl(ev);
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                    OutOfMemoryReport.showMessage();
                    throw e;
                } finally {
                    if (frame != null) {
                        org.renvivel.ohs.gui.Utilities.normalCursor(frame);
                    }
                }
            }
        };

        if (frame != null) {
            org.renvivel.ohs.gui.Utilities.waitCursor(frame);
        }
        // Deferring the work lets the current event finish first, so the wait cursor can be shown
        // before the work occupies the EDT.
        SwingUtilities.invokeLater(task);
    }

    /**
     * Mandatory stub method - responds to the Action
     * (this holds the work that would normally be inside the
     * @actionPerformed@ method of a javax.swing.Action).
     *
     * <p>The helper methods of this superclass take no window
     * parameter; they use the top level window of this action.
     */
    public abstract void actionPerformedImpl(ActionEvent ev);


    /**
     * Announce an IO error with @ErrorMessages@ having retrieved the top level
     * ancestor of the current component to use as a parent window
     */
    public void announceIOError(Exception e) {
        org.renvivel.ohs.utilities.ErrorMessages.announceIOError(
                getWdwComponent(),
                e);
    }

    /**
     * Announce a no object error having retrieved the top level
     * ancestor of the current component to use as a parent window
     */
    public void announceNoObject(Exception e) {
        org.renvivel.ohs.utilities.ErrorMessages.announceNoObject(
                getWdwComponent(),
                e);
    }

        /**
         * Returns true only if database authentication succeeds. After a refusal or an IO failure
         * it shows an error dialog and returns false.
         */
        protected boolean ensureAuthenticated()
	{
		try
		{
	    	org.renvivel.ohs.apps.OHSApplication.askForAuthentication(org.renvivel.ohs.persistence.Media.DBASE);
	    	return true;
		}
		catch (org.renvivel.ohs.persistence.ObjectAuthorisationException oae)
		{
	    	javax.swing.JOptionPane.showMessageDialog(null,
		    	new Object[]{	
		        	"Your objects in the ESO database could not be displayed",
		        	"because you have not successfully authenticated"
		    	},
                "Authentication Error",
                javax.swing.JOptionPane.ERROR_MESSAGE
          	);
		}
		catch(ObjectIOException oie)
		{
	    	announceIOError(oie);
		}
		return false;
	}
	
    protected void askForAuthentication(Media media)
            throws ObjectIOException {
        OHSApplication.askForAuthentication(media);
    }


}
