package org.renvivel.ohs.ot;

import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dbase.phase2.QueueItemDBIO;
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
    This class takes persistent or non-persistent objects and stores them in a database.
    This class uses a Config class.
*/
public class Persistence extends OHSPersistence
{
    /** CVS revision number */
    private final String rcsid="$Id: Persistence.java,v 1.6 2002/06/03 12:50:18 jdoe Exp $";
    /**
     * Shared logger for this class.
     */
    protected static Category stdlog_ = Category.getInstance(Persistence.class);


// - single instance
    private static Persistence instance_;
 /**
  * Returns null until startup() or setInstance() has run.
  */
 public static Persistence getInstance(){
     return instance_;
 }
 /**
  * The singleton must also be the ObjectManager so registry lookups and database writes go through
  * the same instance.
  */
 public static void setInstance(Persistence instance){
     instance_=instance;
     ObjectManager.setObjectManager(instance_);
 }
 protected int userId_ = -1;

/**
   Set the state of the observation blocks to 'status'
 */
  public void markStatus(long[] ob_ids, String status)
    throws SQLException, ObjectNotFoundException, ObjectIOException
  {
    // Database is updated first; registry objects are then patched to match.
    QueueManager.updateOBs(ob_ids, status, null, null); 
	
	for(int i=0; i < ob_ids.length; i++)
	{
		// Also change the status in the registry.

		// only force a change to the busobj if it's actually in the
		// registry.  If it's not then we needn't do anything since
		// the next time it is read in, it'll have the
		// correct status (even though it's not changed here)

		
		if (isInRegistry(ob_ids[i])) {
			stdlog_.debug("OB ids " + ob_ids[i]);
			Class clazz = Config.getCfg().getClassFromId(ob_ids[i]);
			// Cast holds because every registered OB here is a CalibrationBlock or subclass;
			// another class would throw ClassCastException.
			CalibrationBlock ob = 
				(CalibrationBlock) 
				getBusObj(
						Media.DBASE, 
						ob_ids[i], 
						clazz);
			ob.setStatus(status);
		}

	}


  }

  
/**
   Set the comment for an observation block
 */
  public void commentOBs(long[] ob_ids, String status, String remark, String note)
    throws ObjectNotFoundException, ObjectIOException, SQLException
  {
    // Updates status, remark and note together; registered copies are then reloaded from the
    // database rather than patched field by field.
    QueueManager.updateOBs(ob_ids, status, remark, note); 
	for(int i=0; i < ob_ids.length; i++)
	{
		// Also up date the registry if its in it.
		if (isInRegistry(ob_ids[i])) {
			Class clazz = Config.getCfg().getClassFromId(ob_ids[i]);
			stdlog_.debug("Class " + clazz);
			refreshBusObj(
					Media.DBASE, 
					ob_ids[i], 
					clazz
			);
		}
	}
  }
/**
   Remove a set of observation blocks from the selected queue.
*/
public void removeQueueItems(Queue selectedQueue, long obIds[])
{
    try
    {
	// The database is changed before the in-memory queue; if the database call fails the
	// in-memory queue is left as it was and the error is passed to the caller.
	QueueItemDBIO.removeQueueItems(selectedQueue.getId(), obIds);
	selectedQueue.removeQueueItems(obIds);
	
    } catch (SQLException e){
	stdlog_.error("Could not remove queue items from the database", e);
	throw new RuntimeException(e);
    }
    
}
/**
	Creates the single Persistence instance and registers it as the object manager.
**/
public static void startup()
{
	setInstance(new Persistence());
}
public void shutdown()
{
	// Pooled connections are closed before the superclass shutdown.
	ConnectionPool.shutdown();
	super.shutdown();
}
public void createNewInstance()
{
	// Replaces the singleton and the global ObjectManager with a new instance.
	startup();
}
}
