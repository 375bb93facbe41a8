/*
 * Helpers that link an OpcReferee to its user and to its stored id. getUser loads the referee's
 * EsoUser when first needed and caches it on the referee. updateIdFromUserCycle derives the
 * referee's unique id from its user id and cycle id.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
  This class contains static access methods for the Cycle and User 
*/

public class EsoUserCycleDIO {




  private static Logger stdlog_ = Logger.getLogger(EsoUserCycleDIO.class);

  /**
   * Returns null when the lookup fails with ObjectIOException or ObjectNotFoundException. The
   * error is logged and nothing is cached, so a later call tries again.
   */
  public static EsoUser getUser(OpcReferee referee) {

     EsoUser user = referee.getUser();
        if(user==null){
		    try {
				user = (EsoUser) OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(referee.getUserId(), EsoUser.class), EsoUser.class);
				referee.setUser(user);
			} catch (ObjectIOException e) {
				
				stdlog_.error("getUser ObjectIOException ", e);
			} catch (ObjectNotFoundException e) {
				
				stdlog_.error("getUser ObjectNotFoundException ", e);
			}
        }

   	return user;
  }

  public static void updateIdFromUserCycle(OpcReferee user) throws ObjectIOException{

	   // Both ids must be positive; for example, cycle 0 with user 3 throws before any id is set.
	   if(user.getCycleId() <= 0 || user.getUserId() <=0 ) throw  new ObjectIOException (" cycle id and user id must be consistent: \n cycle "+user.getCycleId()+" userId "+user.getUserId());

   	   long id = DbaseHandlerOpcReferee.idForPhase1Referee(user.getUserId(), user.getCycleId());
   	   user.setId(Config.getCfg().tableToUniqueId(id, OpcReferee.class));

   }


  
}
