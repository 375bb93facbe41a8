package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

/**
 * BOB class is the base class for the Java interface to the CCS library.
 * 
 * This class can be extended by the User application in order to create an interface to 
 *      Java command and callbacks.
 *
 */

public class BOB {
    
    private final static String rcsid = "$Id: BOB.java,v 1.3 2003-07-03 08:49:49 devuser1 Exp $";
	
	 /*
     * Protected variables 
     * 
     */
    protected ScriptCmdBroadcaster scriptBroadcaster_;
    protected EventCmdBroadcaster eventBroadcaster_;
    
    //The instance of the BOB object.
    protected static BOB instance_ = null;

    /**
     * Return the BOB instance.
     */
    public static BOB getInstance() throws CcsException {
        // Returns null until a BOB constructor has completed.
        return instance_;
    }

    /**
     * Constructor.
     *
     * The initialiseCcs, createBroadcasters and createListeners methods are called.
     * Use case:
     *  public class BOBDescendant extends BOB
     *  {
     *      ...
     *  protected void createBroadcasters() {
     *    	    // Create the CCS broadcasters
     *  }
     *  protected void createListeners() {
     *      // Create the script and event commands listeners;  link to broadcasters.
     *  }
     *      ...
     *  }
     */

    public BOB()
    throws CcsException {

        // Runs before the broadcasters are created, so the CCS application name is already set
        // when their command monitors subscribe.
        initialiseCcs();
        // The listeners are attached to these broadcasters, so this call must come before
        // createListeners or the add calls hit null fields.
        createBroadcasters();
        createListeners();
        // The instance is published only after all three steps succeed; if any of them throws,
        // getInstance keeps returning the previous value, which is null on first use.
        instance_ = this;
    }

    
    /**
     * Initialise CCS server.
     *
     */
    protected void initialiseCcs() 
    throws CcsException
    {
        String serverName = IcdVcsCfg.getCfg().getCCSServer();
		CcsObject.setAppName(serverName);
    }

    /**
     * Create the SCRIPT and EVENT broadcasters.
     * 
     */
    protected void createBroadcasters() 
    throws CcsException
    {
        scriptBroadcaster_ = new ScriptCmdBroadcaster();
        eventBroadcaster_ = new EventCmdBroadcaster();
    }

    /**
     * Create SCRIPT and EVENT listeners.
     * Link them to the broadcasters.
     * 
     */
    protected void createListeners() 
        throws CcsException
    {
        ScriptCmds scriptCmds = new ScriptCmds();
        // EventCmds is given the same ScriptCmds that receives SCRIPT commands, so status events
        // update the state that the SCRIPT handler works on.
        EventCmds  eventCmds  = new EventCmds(scriptCmds);
        scriptBroadcaster_.addScriptCmdListener(scriptCmds);
        eventBroadcaster_.addEventCmdListener(eventCmds);
    }

    /**
     * Access method to the script broadcaster.
     */
    public ScriptCmdBroadcaster getScriptBroadcaster() {
        return scriptBroadcaster_;
    }

    /**
     * Access method to the event broadcaster.
     */
     public EventCmdBroadcaster getEventBroadcaster() {
        return eventBroadcaster_;
    }
}
