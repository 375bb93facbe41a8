/*
 * Connects the tool to CCS and routes incoming traffic. start sets the process name, then attaches
 * the event broadcaster to an EVENT command monitor and the script broadcaster to a SCRIPT
 * monitor. Listeners reach these two broadcasters through the setters. The setters may run before
 * or after start, because the broadcasters exist from construction. The other methods show a
 * warning dialog when no CCS connection can be made.
 */
package org.renvivel.ohs.vot.ccs;

import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

public class ScheduleServer
  {
    private static final Logger LOG = Logger.getLogger(ScheduleServer.class);

    private EventCommandBroadcaster eventBroadcaster = new EventCommandBroadcaster();
    private ScriptCommandBroadcaster scriptBroadcaster = new ScriptCommandBroadcaster();

    public void start(String serverName)
        throws CcsException
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> start"); }

        CcsObject.setAppName(serverName);

        CcsCommandMonitor evtMonitor = new CcsCommandMonitor("EVENT");
        evtMonitor.addCommandListener(eventBroadcaster);
        
        CcsCommandMonitor cmdMonitor = new CcsCommandMonitor("SCRIPT");
        cmdMonitor.addCommandListener(scriptBroadcaster);

        if (LOG.isDebugEnabled())
          { LOG.debug("<- start"); }
      }

    /**
     * Listeners are appended and do not replace earlier ones, so calling this twice with the same
     * list registers each listener twice.
     */
    public void setEventListeners(List<EventCommandListener> eventListeners)
      {
        for (EventCommandListener nextListener : eventListeners)
          {
            eventBroadcaster.addEventCommandListener(nextListener);
          }       
      }
    
    public void setScriptListeners(List<ScriptCommandListener> scriptListeners)
      {
        for (ScriptCommandListener nextListener : scriptListeners)
          {
            scriptBroadcaster.addScriptCmdListener(nextListener);
          }       
      }

    public void showCcsFailureErrMsg(Throwable e)
      {
        showCcsFailureErrMsg(
         "No CCS connection available.\nPossible reasons for connection failure include:\n"
         + "  - configuration file missing or incorrect.\n  - RTAPENV environment variable missing or wrong.\n"
         + "  - Another CCS process with the same name\n    'CCSSERVERNAME' is already subscribed."
        ,e);
      }
    
    public void showCcsInitFailureErrMsg(Throwable e)
      {
        showCcsFailureErrMsg(
         "No CCS connection available.\nPossible another CCS process with name '"
         + Configuration.getStringParam("CCSSERVERNAME").getValue()
         + "' is already subscribed.",null);
      }

    public void showCcsFailureErrMsg(String msg, Throwable e)
      {
        // The dialog has no parent window. It shows the message, then a line with the exception
        // text when e is given, or an empty line when it is not.
        JOptionPane.showMessageDialog(null, 
            new Object[]{msg,e!=null?"Error Message: " + e.getMessage():""}
            ,"No connection to BOB", JOptionPane.WARNING_MESSAGE );
      }
 }
