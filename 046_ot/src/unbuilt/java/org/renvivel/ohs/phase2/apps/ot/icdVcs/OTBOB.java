package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.renvivel.ohs.phase2.icdVcs.BOB;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * <P>
 * The OT specific implementation of BOB.
 * </P>
 * 
 * <P>
 * It just re-defines createListeners() in order to use the OT-specific
 * ScriptListener and EventListener.
 * </P>
 * 
 */
public class OTBOB extends BOB {
  /**
   * Version identifier string; not read anywhere in this class.
   */
  private static final String rcsid = "$Id: OTBOB.java,v 1.2 2003/04/30 07:17:56 asmith Exp $";

  /**
   * Constructor.
   */
  public OTBOB() throws CcsException {
    // explicitly empty constructor
  }

  /**
   * Creates and registers the listener objects for the script and event
   * channels.
   * 
   * @exception CcsException
   *                if a problem occurs when registering listeners into
   *                CommandBroadcasters.
   */
  protected void createListeners() throws CcsException {
    // create listeners
    ScriptListener scriptListener = new ScriptListener();
    // The event listener is given the script listener, so both must be created before either is
    // registered.
    EventListener eventListener = new EventListener(scriptListener);

    // register listeners into CommandBroadcasters
    scriptBroadcaster_.addScriptCmdListener(scriptListener);
    // Registration can throw CcsException, leaving the script listener registered while the event
    // listener is not.
    eventBroadcaster_.addEventCmdListener(eventListener);
  }
}
