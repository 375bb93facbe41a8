/*
 * Specializes BOB so that its listener setup creates one ScriptListener and one EventListener
 * wrapping it. It registers them with the inherited script and event broadcasters, so OB status
 * events end up at that same ScriptListener.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phase2.icdVcs.BOB;
import org.renvivel.vlt.base.Ccs.CcsException;

public class OTBOB extends BOB 
{
    private static Logger LOG = Logger.getLogger( OTBOB.class);

	public OTBOB() throws CcsException {}

	@Override
    protected void createListeners() throws CcsException
    {
		LOG.info("create listeners to BOB.");
		ScriptListener scriptLnr =  new ScriptListener();
		EventListener eventLnr =  new EventListener(scriptLnr);
		scriptBroadcaster_.addScriptCmdListener(scriptLnr);
		eventBroadcaster_.addEventCmdListener(eventLnr);
    }
}
