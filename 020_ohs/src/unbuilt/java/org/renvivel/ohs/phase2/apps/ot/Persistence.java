package org.renvivel.ohs.phase2.apps.ot;

import java.sql.SQLException;
import java.util.Collections;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase2.QueueItemDBIO;

/**
 * Manage the persistent objects used by the OT application.
 */
public class Persistence extends OHSPersistence {

	public final String cvsID_ = "$Id: Persistence.java,v 1.17 2012/10/02 12:50:53 devuser Exp $";

	// The log4j logger
	protected static final Logger LOG = Logger.getLogger(Persistence.class);

	// The single instance of this class
	private static Persistence instance_;

	protected int userId_ = -1;

	/**
	 * The single instance accessor for this class.
	 */
	public static Persistence getInstance() {
		return instance_;
	}

	/**
	 * Set the single instance.
	 */
	public static void setInstance(Persistence instance) {
		instance_ = instance;
		// Also registers the instance as the object manager, so both stay the same object.
		setObjectManager(instance_);
	}
	
	/**
	 * Remove a list of items from a queue.
	 * @param queue The queue to be updated
	 * @param obIds The Ids of the obs to be removed
	 */
	public void removeQueueItems(Queue queue, Integer[] obIds){
		try {
			// The ids are copied into a sorted set, which removes duplicates, before being passed
			// on.
			TreeSet<Integer> obIdSet = new TreeSet<Integer>();
			Collections.addAll(obIdSet, obIds);
			// The database is updated before the in-memory queue, so after a failed database call
			// the queue object still matches it, and the caller is told.
			QueueItemDBIO.removeQueueItems(queue.getId(), obIdSet);
			queue.removeQueueItems(obIdSet);
		} catch (SQLException e) {
			LOG.error("Could not remove queue items", e);
			throw new RuntimeException("Could not remove queue items", e);
		}
	}

	/**
	 * Must be called before using an instance of this class.
	 */
	public static void startup() {
		// Replaces any earlier instance; getInstance returns null until this has run.
		setInstance(new Persistence());
	}

	/**
	 * Overrides the base class.
	 */
	@Override
	public void shutdown() {
		// The connection pool is closed before the base class shuts down.
		ConnectionPool.shutdown();
		super.shutdown();
	}

	/**
	 * Create and Register a BusinessObject.
	 * 
	 * @throws ObjectIOException
	 */
	public BusinessObject createAndRegister(Media device, DirectoryNode dir,
			Class<? extends StorableObject> objType) throws ObjectIOException {
		BusinessObject sobj = ObjectFactory.create(objType);
		ObjectManager objMgr = ObjectManager.getObjectManager();
		// Registers the new object and what it contains under the given directory on the device,
		// using the global object manager.
		objMgr.recursiveRegister(device, dir, sobj);
		return sobj;
	}

	/**
	 * Creates an instance.
	 */
	public void createNewInstance() {
		// Resets the shared singleton rather than returning a separate object.
		startup();
	}
	
	

}
