/*
 * Answers the script command that asks for the next observation blocks. The message is parsed into
 * a block count and an optional offline flag. Listeners are then asked in turn until one returns
 * non-empty text, which becomes the reply.
 */
package org.renvivel.ohs.vot.ccs;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

public class ScriptCommandBroadcaster extends CcsSeqListener
  {

    private static final Logger LOG = Logger.getLogger(
            ScriptCommandBroadcaster.class);
    
    /**
     * Keyword that asks for an unlimited number of blocks, sent on as Integer.MAX_VALUE.
     */
    private static final String ALL = "all";
    
    private List<ScriptCommandListener> listeners = new ArrayList<ScriptCommandListener>();
    
    public String NextObsBlocks(String msg)
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> NextObsBlocks(" + msg + ")"); }
        
        String result = "";

        try 
          {
            int numOBs = 0;
            Boolean isOffline = null;

            String[] args = TextUtils.splitTclArray(msg);
                
            try
              {
                if (args[0].equals(ALL))
                  {
                    numOBs = Integer.MAX_VALUE;
                  }
                else
                  {
                    numOBs = Integer.parseInt(args[0]);
                  }
              }
            catch (NumberFormatException e)
              {
                // An unparsable count is logged and leaves numOBs at 0, and the listeners are
                // still asked.
                LOG.error("error parsing num OBs: " + args[0], e);
              }
            
            if (args.length > 1)
              {
                // we assume that a second parameter is only there for server-off-line mode
                isOffline = Boolean.valueOf(args[1]);
              }
            
            for (ScriptCommandListener nextListener : listeners)
              {
                result = nextListener.fetchNextObsBlocks(numOBs, isOffline);
                // If no listener returns text, the last listener's value is returned, which may be
                // null. With no listeners, the reply is the empty string.
                if (null != result && result.length() > 0)
                    break;
              }
          }
        catch (Exception e) 
          {
            LOG.error(e,e);
          }
        
        if (LOG.isDebugEnabled())
          { LOG.debug("<- NextObsBlocks"); }

        return result;        
      }

    public void addScriptCmdListener(ScriptCommandListener newListener)
      {
        listeners.add(newListener);
      }

    public void removeScriptCmdListener(ScriptCommandListener listener)
      {
        listeners.remove(listener);
      }
  }
