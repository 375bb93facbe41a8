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
 * The ActionSuperclass is there to standardise the handling of a number of features of actions.
 * These features include the need to have a parent component so that the Utilities class can display a 
 * wait cursor while the operation takes place.  It also ensures that component are named.
 * The announceNoObject() and announceIOError() methods provide a single method of displaying messages
 * to the user.
 */
public abstract class ActionSuperclass extends AbstractAction {


    /**
     * The parent of the action, which is some window
     */
    private JComponent parentComp_;


    /*
     * The name of the action
     */
    private String name_ = "";

    /**
     * The base frame of the application.
     */
    private JFrame baseFrame_;

    protected  static Logger stdlog_ = Logger.getLogger(ActionSuperclass.class);

    /**
     * ActionSuperclass constructor
     * 
     * @param parentComp the parent of the menu
     * @param title the title of menu item
     */
    public ActionSuperclass(JComponent parentComp, String title) {
        super(title);
        // name_ is held apart from the NAME value stored by super(title). Later setName calls
        // change only name_.
        setName(title);
        this.parentComp_ = parentComp;
    }
    
    /**
     * ActionSUperclass constructor
     * 
     * @param baseFrame the application frame
     * @param title the title of the menu item
     */
    public ActionSuperclass(JFrame baseFrame, String title) {
        super(title);
        setName(title);
        this.baseFrame_ = baseFrame;
    }



    /**
     * Get the toplevel anceastor of the parent component, or the base frame if there is no parent
     * 
     * @return toplevel anceastor
     * @throws NullPointerException if both the parent and the base frame are null
     */
    protected JFrame getWdwComponent()  throws NullPointerException{
        // The parent component takes precedence over the base frame. A parent not in a JFrame
        // (no window yet, or a dialog) gives null.
        if ( parentComp_ != null ) {
            java.awt.Container top = parentComp_.getTopLevelAncestor();
            return top instanceof JFrame ? (JFrame) top : null;
        }
        else if ( baseFrame_ != null )
            return baseFrame_;
        else
            throw new NullPointerException("Always needd a top level anceastor");
    }


    /**
     * Need to wrap the structure of the implementation of the action so as to deal with memory errors.
     * 
     * @param ev the ActionEvent triggering the implementation
     */
    public final void  actionPerformed(ActionEvent ev  ){
        // This is resolved before the work is deferred. It is null when the parent has no window
        // yet, hence the check below.
        final JFrame mg = getWdwComponent();
        // A final copy lets the anonymous Runnable capture the event.
        final ActionEvent actEv = ev;
        Runnable o = new Runnable (){
            public void run(){
                try {
                    actionPerformedImpl(actEv );
                }
                catch ( OutOfMemoryError e ){
                    e.printStackTrace();
                    OutOfMemoryReport.showMessage();
                    throw e;
                }
                finally {
                    // This runs whether the implementation returns, throws or runs out of memory,
                    // so the cursor is restored on every path.
                    if ( mg != null)
                        Utilities.normalCursor(mg);
                }
            }

        };
        if ( mg != null)
            Utilities.waitCursor(mg);
        // Queuing the implementation lets the wait cursor take effect before the work starts. The
        // work itself still runs on the event dispatch thread.
        SwingUtilities.invokeLater(o);

    }

    /**
     * Method needing to be implemented by the user
     * 
     * @param ev the ActionEvent triggering the implementation
     */
    public abstract void actionPerformedImpl(ActionEvent ev );



    /**
     * When things go wrong, an IO error occurs.  ErrorMessages is used to display an error message to the user  
     * 
     * @param e the IO Exception
     */
    public void announceIOError ( Exception e ) {
        // Throws NullPointerException when neither a parent nor a base frame was given.
        ErrorMessages.announceIOError(getWdwComponent(), e);
    }


    /**
     * When there is no object, ErrorMessages is used to tell the user.  
     * 
     * @param e the exception
     */
    public void announceNoObject ( Exception e ) {
        ErrorMessages.announceNoObject(getWdwComponent(), e);
    }

    /**
     * Allows the name of the action to be set
     * 
     * @param name name of the action
     */
    public void setName ( String name ){
        this.name_ = name;
    }

    /**
     * Returns the name of the action
     * 
     * @return name of the action
     */
    public String getName (  ){
        return name_;
    }
}
