package org.renvivel.ohs.core.gui.baseaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;

/**
 * An abstract Action that asks for a waitcursor to be set when the action
 * is performed, with a warning for OutOfMemoryErrors and IOErrors.
 * <p>
 * Most subclasses should be well behaved and only bring up a dialogue 
 * reporting a user error.
 *
 */

public abstract class ActionSuperclass extends AbstractAction {
	
	private JComponent parentComp_;
	private String name_ = "";
	private JFrame baseFrame_;
    
    /**
     * Set up an action associated with a visible component.
     * The cursor is set on the top level ancestor of the component.
     * 
     * @param comp a visible component (never null)
     * @param name the name of the action
     */
    
    public ActionSuperclass(JComponent comp, String name) {
		super(name);
		setName(name);
		parentComp_ = comp;
    }
    
    /**
     * Set up an action associated with a visible frame that
     * cannot be null.  
     * 
     * @param frm a JFrame
     * @param name the name of the action
     */
    
	public ActionSuperclass(JFrame frm, String name) {
		super(name);
		setName(name);
		baseFrame_ = frm;
	}
	
	/** The top level frame of this action
	 */
	
	protected JFrame getWdwComponent() throws NullPointerException {
		// The component's top-level ancestor is looked up on every call, so it takes precedence
		// over baseFrame_ and follows the component into whichever window now holds it.
		if (parentComp_ != null) {
			// null is returned while the component is not in a JFrame (no window yet, or a
			// dialog), so callers may receive null here.
			java.awt.Container top = parentComp_.getTopLevelAncestor();
			return top instanceof JFrame ? (JFrame) top : null;
		}
		
		if (baseFrame_ == null) {
			throw new NullPointerException("Always needd a top level anceastor");
		}
		
        return baseFrame_;
    }
    
    /** Wrapper for absract action performed that implements the non-implemented
     * actionPerformed from ActionListener.  A waitCursor is set, and any 
     * OutOfMemoryErrors are reported: 
     */
	
    public final void actionPerformed(final ActionEvent ev) {
    	// The frame is resolved on the calling thread, before anything is queued, so a missing
    	// frame throws NullPointerException from actionPerformed itself rather than from the event
    	// queue.
    	final JFrame mg = getWdwComponent();
	
		Runnable runner = new Runnable() {
            public void run() {
                try {
                	actionPerformedImpl(ev);
                } catch (OutOfMemoryError e) {
                	e.printStackTrace();
                    OutOfMemoryReport.showMessage();                   
                    // The error is rethrown after the report, and the finally block still restores
                    // the cursor first.
                    throw e;
                } finally {
        			if (mg != null) {
        				Utilities.normalCursor(mg);
        			}
        		}
                
            }
        };
        
        // No wait cursor is set when the component has no window yet.
        if (mg != null) {
			Utilities.waitCursor(mg);
		}
		
        // The subclass work runs later on the event dispatch thread, after this event returns, so
        // the wait cursor is set before the work starts.
        SwingUtilities.invokeLater(runner);
    }
    
    /** Takes an ActionEvent
     *  <p>
     *  To invoke this through a JMenu, JButton, etc., create
     *  an instanceof this class, then do:
     *  <p>
     *  <PRE>
     *  <tt>
     *    JMenuItem menu = ...;
     *    menu.addActionListener(new this_subclass);
     *  </tt>
     *  </PRE>
     */
    
    public abstract void actionPerformedImpl(ActionEvent ev);
    
    /** Report an exception.
	 */
	
	public void announceIOError(Exception e) {
		// This goes through getWdwComponent, so it throws NullPointerException when there is
		// neither a component nor a frame.
		ErrorMessages.announceIOError(getWdwComponent(),e);
	}
	
    /** Report an exception that a bo object is missig the indicated 
      * attribute.
	 */
	
	public void announceNoObject(Exception e) {
		ErrorMessages.announceNoObject(getWdwComponent(),e);
	}


	/**
	 * for internationalization: need to store name for resource 
	 * lookup later. 
	 */

	public void setName(String name) {
		// This is stored apart from the Action NAME property that super(name) already set.
		name_ = name;
	}


	public String getName() {
		return name_;
	}
	
	protected static Logger stdlog_ =  Logger.getLogger(ActionSuperclass.class);


}
