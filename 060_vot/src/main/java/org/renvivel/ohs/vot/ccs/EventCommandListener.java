/*
 * Callbacks through which EventCommandBroadcaster delivers block status updates and fetched PAF
 * text.
 */
package org.renvivel.ohs.vot.ccs;

import java.util.EventListener;

public interface EventCommandListener
 extends EventListener
  {
    public void obStatusInfoUpdated(String id, String when, String what, 
        String extraInfo);

    public void fetchPAF(String reply);  
  }
