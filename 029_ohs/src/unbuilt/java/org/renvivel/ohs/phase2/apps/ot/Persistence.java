/*
 * Keeps one shared Persistence instance, also installed as the ObjectManager, and uses it to
 * change queue items and OBs in the database and then bring objects already in the registry in
 * line. removeQueueItems deletes rows before removing the items from the in-memory queue;
 * markStatus and commentOBs call QueueManager.updateOBs first, then update or reload each
 * registered object by id. getInstance returns null until startup or createNewInstance has run.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.QueueItemDBIO;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
Persistence of the OT: removes queue items and updates the status and comments of OBs
both in the database and in the registered objects.
*/
public class Persistence extends OHSPersistence {

  public final String cvsID_ = "$Id: Persistence.java,v 1.4 2003/07/03 08:49:49 jdoe Exp $";

  protected static Category stdlog_ = Category.getInstance(Persistence.class);
  private static Persistence instance_;
  protected int userId_ = -1;
  
public static Persistence getInstance() {
    return instance_;
  }
  
  // set the instance to the same instance as object manager.
  public static void setInstance(Persistence instance) {
    // The static field and the ObjectManager are set together so that getInstance and
    // ObjectManager lookups return the same object.
    instance_ = instance;
    ObjectManager.setObjectManager(instance);
  }
  
public void removeQueueItems(Queue queue,long[] queueItemIds){
      try {
          // 1- remove the items in the db
          QueueItemDBIO.removeQueueItems(queue.getId(), queueItemIds);
           //2- remove the items from the queue object
	   queue.removeQueueItems(queueItemIds);
      } catch (SQLException sqlExc){
          // An SQL failure is logged and rethrown unchecked; because it is thrown by the database
          // step, the queue object then keeps its items.
          stdlog_.error("Could not remove queue items", sqlExc);
          throw new RuntimeException("Could not remove queue items", sqlExc);
      }
}

public void markStatus(long[] obIds, String status)
throws SQLException, ObjectNotFoundException, ObjectIOException{
   QueueManager.updateOBs(obIds,status,null,null);
   for (int i=0; i < obIds.length; i++){
      // Ids not in the registry are changed in the database only.
      if (isInRegistry(obIds[i])){
          stdlog_.debug("OB ids "+obIds[i]);
	  Class type = Config.getCfg().getClassFromId(obIds[i]);
          ((CalibrationBlock) getBusObj(Media.DBASE,obIds[i],type)).setStatus(status);
      }
   }
}

public void commentOBs(long[] queueItemIds, String comment, String status,String commentValue)
throws ObjectNotFoundException, ObjectIOException, SQLException {
  	QueueManager.updateOBs(queueItemIds, comment, status, commentValue);
   for (int i=0; i < queueItemIds.length; i++){
     if (isInRegistry(queueItemIds[i])){
        Class type = Config.getCfg().getClassFromId(queueItemIds[i]);
        stdlog_.debug("Class "+type);
	// Registered objects are reloaded from the database rather than edited, so they reflect what
	// updateOBs wrote.
	refreshBusObj(Media.DBASE,queueItemIds[i],type);
     }
  }
}

public static void startup() {
      setInstance(new Persistence());
}

public void shutdown(){
  // The connection pool is closed before the inherited shutdown runs.
  ConnectionPool.shutdown();
  super.shutdown();
}

  public void createNewInstance() {
     startup();
   }


}
