package org.renvivel.ohs.core.gui.baseaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;

/**
 * A base class for creating swing actions.
 *
 **/

public  abstract  class ActionSuperclass extends AbstractAction {

    /**
     * Required (?) for Serialization 
    */
    private static final long serialVersionUID = 1L;
	
	/**
	* A basic logger
	**/
	protected final static Logger LOG = Logger.getLogger(ActionSuperclass.class);
	
    /**
    * Name of this action
    **/
	private String name_ = "";
    
    /**
    * The parent frame, set in the constructor
    **/
    private JFrame baseFrame_;
    
    
    private JComponent parentComp;
    
    /**
    * Constructor, you can pass in any JComponent so long as 
    * that component is contained in a JFrame somewhere up the chain
    * @param comp a component that has some frame as an ancestor
    */
    public ActionSuperclass(JComponent comp, String name) {
        // The name goes to both AbstractAction (as its NAME value) and the private name_ field;
        // setName later updates only name_.
        super(name);
        
        // Checked after super(name) because a constructor call must come first; a null component
        // fails here rather than at first use.
        if(comp == null) {
            throw new NullPointerException("Always need a top level ancestor");
        }
        setName(name);
        parentComp = comp;
        // null while the component is not in a JFrame (no window yet, or a dialog);
        // getWdwComponent retries later.
        java.awt.Container top = comp.getTopLevelAncestor();
        baseFrame_ = top instanceof JFrame ? (JFrame) top : null;
    }
    
    /**
	* Constructor that takes the top level frame directly
	* @param frm the top level frame, passed in to avoid calculating it
	* @throws NullPointerException if frm is null
	*/
	public ActionSuperclass(JFrame frm, String name) {
		super(name);
		if(frm == null) {
            throw new NullPointerException("Always need a top level ancestor");
        }
        
        setName(name);
		// parentComp stays null on this path, so baseFrame_ must never be cleared or
		// getWdwComponent would throw.
		baseFrame_ = frm;
	}
	
	/**
	* Constructor that takes the top level frame directly
	* @param frm the top level frame, passed in to avoid calculating it
	* @param icon the Icon for this action
	* @throws NullPointerException if frm is null
	*/
	public ActionSuperclass(JFrame frm, String name, Icon icon) {
		super(name, icon);
		if(frm == null) {
            throw new NullPointerException("Always need a top level ancestor");
        }
        
        setName(name);
		baseFrame_ = frm;
	}
    
    
    /**
	* return the frame to base this on, computing it if need be
	* @return the top level Jframe that acts as a parent
	* @throws NullPointerException if no frame is known and there is no parent component
	**/
    
    protected JFrame getWdwComponent() throws NullPointerException {
        // Lazily resolves the frame once the component has been added to a window; once found it
        // is cached and never recomputed.
        if(baseFrame_ == null) {
            java.awt.Container top = parentComp.getTopLevelAncestor();
            baseFrame_ = top instanceof JFrame ? (JFrame) top : null;
        }
        return baseFrame_;
    }
	
    
    /**
    * do the action
    * @param ev an event associated with this action
    */
    public final void actionPerformed(ActionEvent ev) {
        
    	if (LOG.isDebugEnabled()) { LOG.debug("-> actionPerformed"); }
        
        // Taken before scheduling so the same frame gets the wait cursor here and the normal
        // cursor in the finally block.
        final JFrame mg = getWdwComponent();
        
        Runnable runner = new Runnable() {
            public void run() {
            	if (LOG.isDebugEnabled()) { LOG.debug("-> run"); }
                try {
                    actionPerformedImpl(ev);
                } 
                catch (OutOfMemoryError e) {
                    stdlog.warn("", e);
                    OutOfMemoryReport.showMessage();
                    // Clears any interrupt flag so it does not leak into later work on the event
                    // thread.
                    Thread.interrupted();
                }
                catch (Exception e) {
                       stdlog.warn("", e);
                       ErrorMessages.announceError("error in action", e);
                       Thread.interrupted();
                } // of try catch
                finally {
                    // Runs even on error, so the wait cursor set below is always undone; with no
                    // frame found no wait cursor was set.
                    if(mg != null) {
                        Utilities.normalCursor(mg);
                    }
                }
            	if (LOG.isDebugEnabled()) { LOG.debug("<- run"); }
            }
        };
        // else leave it at the default
        if(mg != null) {
            // The wait cursor is set before invokeLater so it shows while the work is still
            // queued.
            Utilities.waitCursor(mg);
        }
        // Deferring the work lets this event return and the cursor change paint before
        // actionPerformedImpl runs on the event thread.
        SwingUtilities.invokeLater(runner);
        
    	
    	if (LOG.isDebugEnabled()) { LOG.debug("<- actionPerformed"); }
    }
    
    
    /**
    * Do the action, called by {@link #actionPerformed(ActionEvent)} in 
    * a try catch block, with the cursor set properly
    * @param ev an event associated with this action
    */
    public abstract void actionPerformedImpl(ActionEvent ev);
    
    
   
    
    
    
    /**
    * announce that there was some IOError
    * @param e an Exception
    **/
    
     public void announceIOError(Exception e) {
    	 
         ErrorMessages.announceIOError(getWdwComponent(), e);
     }
    
    /**
    * announce that there was no such object
    * @param e an Exception
    **/
     public void announceNoObject(Exception e) {
    	
         ErrorMessages.announceNoObject(getWdwComponent(), e);
     }
    
    /**
    * set the name of this action
    * @param name the name
    **/
    public void setName(String name) {
        name_ = name;
    }
    
    /**
    * Get the name of this action
    * @return the name
    **/
    public String getName() {
        return name_;
    }

	/**
	* A basic logger
	**/
  	protected static Logger stdlog = Logger.getLogger(ActionSuperclass.class);

	/**
	* The same logger, under the name the subclasses of the phase 1 tools use.
	**/
  	protected static Logger stdlog_ = stdlog;

	/**
	* @return Returns the parentComp.
	*/
	public JComponent getParentComp() {
		return parentComp;
	}
	/**
	* @param parentComp The parentComp to set.
	*/
	public void setParentComp(JComponent parentComp) {
		this.parentComp = parentComp;
	}
}
