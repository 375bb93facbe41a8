/*
 * Passes event messages on to registered listeners. A block status message is split into its
 * fields and handed to every listener. A PAF-ready notice starts a GetPAF request, and its replies
 * are gathered and delivered to every listener through fetchPAF. Both paths, including the inner
 * command class, share one listener list, which the add and remove methods change.
 */
package org.renvivel.ohs.vot.ccs;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommand;
import org.renvivel.vlt.base.Ccs.CcsErrorReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

public class EventCommandBroadcaster extends CcsSeqListener
  {
    private static final Logger LOG = Logger.getLogger(EventCommandBroadcaster.class);

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private List<EventCommandListener> listeners = new ArrayList<EventCommandListener>();

    public void ObsBlockStatus(String msg)
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> ObsBlockStatus"); }

        // The message is a Tcl list of id, time, status word and an optional fourth element. Fewer
        // than three elements make the index lookups below throw, and nothing here catches that.
        String[] args = TextUtils.splitTclArray(msg);

        String id = args[0];
        String when = args[1];
        String what = args[2];
        // A missing fourth element reaches the listeners as an empty string, never null.
        String extraInfo = (args.length > 3)?args[3]:"";

        for (EventCommandListener nextListener : listeners)
          {
            nextListener.obStatusInfoUpdated(id, when, what, extraInfo);
          }

        if (LOG.isDebugEnabled())
          { LOG.debug("<- ObsBlockStatus"); }
      }

    public void TemplateStatus(String msg)
      {
      }

    public void PAFReady(String pars)
      {
        if (LOG.isDebugEnabled())
          { LOG.debug("-> PAFReady"); }

        // The parameters are separated by whitespace, and all four tokens are required because
        // nextToken throws when one is missing.
        StringTokenizer st = new StringTokenizer(pars);

        String envName = st.nextToken();
        String procName = st.nextToken();
        String path = st.nextToken();
        String trash = st.nextToken();

        try
          {
            // The command object is only constructed here and is not kept, so its results come
            // back through replyReceived and errorReplyReceived. A CcsException from the
            // constructor is logged and the notice is dropped.
            new GetPAFCommand(envName, procName, path, trash);
          }
        catch (CcsException e)
          {
            LOG.error(e, e);
          }

        if (LOG.isDebugEnabled())
          { LOG.debug("<- PAFReady"); }
      }

    class GetPAFCommand extends CcsCommand
      {
        /**
         * Each request has its own buffer, so the replies of separate GetPAF requests do not mix.
         */
        private StringBuffer reply = new StringBuffer();

        public GetPAFCommand(String envName, String procName, String path, String trash)
        throws CcsException
          {
            super(envName, procName, "SCRIPT", "GetPAF " + path + " " + trash);

            if (LOG.isDebugEnabled())
              { LOG.debug("-> GetPAFCommand(" + envName + ", " + procName  + ", " + path + ", " + trash + ")"); }

            if (LOG.isDebugEnabled())
              { LOG.debug("<- GetPAFCommand"); }
          }

        public void replyReceived(CcsReplyEvent replyEvent)
          {
            if (LOG.isDebugEnabled())
              { LOG.debug("-> replyReceived(" + replyEvent.getBuffer() + ")"); }

            // Reply chunks are joined in the order they arrive, so chunks "ab" and then "cd"
            // marked last give "abcd" to the listeners.
            reply.append(replyEvent.getBuffer());
            if (replyEvent.isLastReply())
              {
                String fullReply = reply.toString();
                for (EventCommandListener nextListener : listeners)
                  {
                    nextListener.fetchPAF(fullReply);
                  }
              }

            if (LOG.isDebugEnabled())
              { LOG.debug("<- replyReceived"); }
          }

        public void errorReplyReceived(CcsErrorReplyEvent reply)
          {
            LOG.error("Received error reply on GetPAF: " + reply.getBuffer());
          }
      }

    public void addEventCommandListener(EventCommandListener newListener)
      {
        listeners.add(newListener);
      }

    public void removeEventCommandListener(EventCommandListener listener)
      {
        listeners.remove(listener);
      }
  }
