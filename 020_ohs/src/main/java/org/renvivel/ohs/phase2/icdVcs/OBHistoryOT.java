package org.renvivel.ohs.phase2.icdVcs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * A class which keeps and regulates the history of a running
 * Observation Block. This class updates the time at which the status has
 * changed between discrete STATES and most importantly, adds the name of
 * the component which has peformed the action that causes the status to
 * change.
 *
 */
public class OBHistoryOT {
   public static final String cvsId_ =
         "$Id: OBHistoryOT.java,v 1.5 2012/07/19 09:40:39 devuser Exp $";

   static private String hostname;

   static
   {
      try
      {
         // Resolved once at class load; "unknown" is used if the local host cannot be resolved.
         hostname=InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException uhe)
      {
         hostname="unknown";
      }
   }

   private OBHistoryOT()
   {
   }


   /**
    * template_name, component and login are not used in the created event; account and application
    * name come from OTAppConfig instead.
    */
   public static void addEvent(long ob_id,
                               String template_name,
                               String component,
                               String login,
                               String newStatus) throws ObjectIOException, ServiceException
   {
       Character sitecode= Configuration.getCharParam("SITECODE").getValue();
       Date time = CalendarWrapper.getCalendarTime();
       // Narrowing cast: ob_id values above Integer.MAX_VALUE wrap around.
       ObEvent event=QueueManager.getObController().getPhase2Service().createEvent(sitecode, hostname, OTAppConfig.getAppConfig().getAccountId(),
                                                                                  OBStatus.Status.fromCode(newStatus), OTAppConfig.getAppConfig().getAppName(), null, (int)ob_id, time);
       QueueManager.getObController().addEvent(event);
   }


}
