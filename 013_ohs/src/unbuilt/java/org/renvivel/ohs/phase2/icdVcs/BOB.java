package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

/**
 * Instantiates CCS, and sets the broadcasters
 * - ScriptCmdBroadcaster, with ScriptCmds as listener
 * - EventCmdBroadcaster, with EventCmds as listener
 * <p/>
 * <b>No visible GUI</b>
 * <p/>
 *
 */
public class BOB {

  /**
   * Holds the file version identifier.
   */
  private static final String rcsid = "$Id: BOB.java,v 1.3 2003/07/03 08:49:49 asmith Exp $";

  /**
   * ScriptCmd commands broadcaster.
   */
  protected ScriptCmdBroadcaster scriptBroadcaster_;

  /**
   * EventCmd Broadcaster -- EventCmd type of commands broadcaster
   */
  protected EventCmdBroadcaster eventBroadcaster_;

  /**
   * Instance of the BOB.
   */
  protected static BOB instance_ = null;

  /**
   * Returns an handle to this application.
   */
  public static BOB getInstance() throws CcsException{
    // Returns the most recently constructed BOB, or null if no constructor has completed.
    return instance_;
  }

  /**
   * Initializes CCS/BOB.
   * Sets the Broadcasters and their listeners
   */
  public BOB() throws CcsException{
    // Order matters: the CCS application name is set before the broadcasters create their
    // monitors, and listeners are attached to broadcasters that must already exist.
    initialiseCcs() ;
    createBroadcasters();
    createListeners();

    // store a reference to this instance.
    instance_ = this;
  }

  /**
   * Initialises the CCS.
   *
   * @throws CcsException when the initialise to CCS failed
   *
   */
  protected void initialiseCcs() throws CcsException{
    // initialise CCS.
    String serverName = IcdVcsCfg.getCfg().getCCSServer();
    // Needs IcdVcsCfg.setCfg to have been called, as getCfg returns null until then.
    CcsObject.setAppName( serverName );
  }

  /**
   * Creates the broadcasters.
   * - ScriptCmdBroadcaster
   * - EventCmdBroadcaster
   */
  protected void createBroadcasters() throws CcsException{
    scriptBroadcaster_ = new ScriptCmdBroadcaster() ;
    eventBroadcaster_  = new EventCmdBroadcaster();
  }

  /**
   * Creates the listener in charge of listening to
   * Script/EventCmd Broadcasters
   */
  protected void createListeners() throws CcsException{
    ScriptCmds scriptCmds = new ScriptCmds();
    // EventCmds forwards statuses to the same ScriptCmds instance that listens to script commands.
    EventCmds  eventCmds  = new EventCmds(scriptCmds) ;

    // add the listeners to the broadcasters
    scriptBroadcaster_.addScriptCmdListener( scriptCmds );
    eventBroadcaster_.addEventCmdListener( eventCmds );
  }

  /**
   *
   * @return ScriptCmdBroadcaster
   */
  public ScriptCmdBroadcaster getScriptBroadcaster(){
    return scriptBroadcaster_;
  }

  /**
   *
   * @return EventCmdBroadcaster
   */
  public EventCmdBroadcaster getEventBroadcaster(){
    return eventBroadcaster_;
  }

}
