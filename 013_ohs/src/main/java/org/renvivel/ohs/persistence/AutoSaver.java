package org.renvivel.ohs.persistence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.JobEventGenerator;
import org.renvivel.ohs.core.utilities.JobListener;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * Low priority background thread that periodically saves the business
 * objects that have changed since its last run.
 */
public class AutoSaver extends Thread implements PropertyChangeListener, 
    ObjectListener {
	
	// ------------------- instance vars -------------------------------
	
	/* The waitingQueue_ holds all the dirty objects that have become
	 * dirty since the last time the thread processed the list. 
	 */
	private Vector waitingQueue_ = new Vector();
	
	/* The writingQueue_ 1) is a copy of the waitingQueue_ when the 
	 * thread processes the list and 2) can have objects removed from 
	 * it concurrently with the save process when the object is removed.
	 */
	private Vector writingQueue_ = new Vector();
	
	/* a flag variable used to orderly stop the autosaver */
	protected boolean stayAlive_ = true;
	
	// ------------------- static vars -------------------------------
	protected static AutoSaver singleton_;
	
	// When both locks are needed, WAITQ_LOCK is taken before
	// WRITEQ_LOCK to avoid a deadlock
	
	/* A dedicated lock for writing queue */
	protected final Object WRITEQ_LOCK = new Object();
    
	/* A dedicated lock for waiting queue */
	protected final Object WAITQ_LOCK = new Object();  

    private JobEventGenerator jobEventGenerator = new JobEventGenerator();

	private static Logger stdlog_= Logger.getLogger(AutoSaver.class);


	/************************** Constructors **************************/
	
	/**
	 * Creates the saver and starts its thread.
	 */
	public AutoSaver() {
	
		super("AutoSaver Thread");
		// initialise runs inside this constructor. A subclass override therefore runs before the
		// subclass's own field initialisers have run.
		initialise();
	}
	
	/************************** Methods **************************/
	
	/**
	 * Performs initialisation prior to actively using the object. Abstraction
	 * away from the constructor method is to allow sub-classes of this object 
	 * to over-ride this method but still benefit from singular constructor
	 * creation.
	 */
	protected void initialise() {
		// make it low priority
		this.setPriority(Thread.MIN_PRIORITY);
		// The thread is live as soon as the object is constructed, so there is no separate start
		// step.
		this.start();
	}
	
	public static AutoSaver getAutoSaver() {
		return singleton_;
	}
	public static void setAutoSaver(AutoSaver saver) {
		singleton_ = saver;
	}
	
	public static void startAutoSaver() {
	    ObjectManager objMgr = ObjectManager.getObjectManager();
		setAutoSaver(new AutoSaver());
	    objMgr.addObjectListener(getAutoSaver());
	}
	
	public static void stopAutoSaver() {
		AutoSaver saver = getAutoSaver();
		ObjectManager objMgr = ObjectManager.getObjectManager();
		if (saver != null) {
			// The listener is removed before shutdown so that no further events arrive. Items
			// added once stayAlive_ is false are ignored in any case.
			objMgr.removeObjectListener(saver);
			saver.shutdown();
			setAutoSaver(null);
		}
	}
	
	/**
	 * Shutdown the thread. This method will block until the saving of all
	 * pending objects is done, 
	 */
	public void shutdown() {
		stdlog_.debug("SaveAll: telling thread to quit.");
		
		// The flag is set while holding WAITQ_LOCK. wait() releases that lock, which lets run see
		// the flag, do its final save and call notifyAll. Because shortPause rechecks the flag
		// between 1000 ms naps, the thread reacts within about a second rather than the full 20.
		synchronized(WAITQ_LOCK) {
			stayAlive_ = false;
			try {
				stdlog_.debug("SaveAll: waiting...");
				WAITQ_LOCK.wait();
				stdlog_.debug("SaveAll: all done.");
			} catch (InterruptedException e) {
				stdlog_.error(e);
			}
		}

		// NULL everything to free memory at the fastest possible
		// speed so that any garbage collector can claim the object	
		waitingQueue_ = null;
		writingQueue_ = null;
		singleton_ = null;
	}
	
	public static boolean isActive() {
		AutoSaver saver = getAutoSaver();
		if (saver != null && saver.isAlive()) {
			synchronized(saver.WAITQ_LOCK){
				return saver.stayAlive_;
			}
		} else {
			return false;
		}
	}
	
    /** lock the changed object and queue it for saving */
	public void propertyChange(PropertyChangeEvent ev) {
		StorableObject obj = (StorableObject) ev.getSource();
		synchronized (WAITQ_LOCK) {
			if (!stayAlive_) {
				return;
			}
		}
		ObjectManager objMgr = ObjectManager.getObjectManager();
		ObjectManager.RegistryEntry regEntry = objMgr.lookup(obj.getId());
		// The object is locked in the registry before it is queued, and stays so until it is
		// saved.
		regEntry.setLocked(true);
		this.addToQueue(obj);
	}

	/** auto save only objects on LOCAL media, and never
	 * 	in operations mode
	 * 
	 */
	protected boolean shouldAutoSave(ObjectEvent ev) {
		
		Media device = ev.getMedia();
		// auto save only if device is LOCAL
		// and not in operations mode
		boolean result = device.equals(Media.LOCAL);
		// Operations mode vetoes auto save even for LOCAL media.
		if (Config.getCfg().isInOperationsMode()) {
			return false;
		}
		return result;
	}
	
	public void objectAdded(ObjectEvent ev) {
        if (shouldAutoSave(ev)) {
			StorableObject sobj = ev.getStorableObject();
			sobj.addPropertyChangeListener(this);
			// Every qualifying object gets the property listener. Only events of type 1 are also
			// locked and queued straight away.
			if (ev.getType() == 1) {
                ObjectManager objMgr = ObjectManager.getObjectManager();
                ObjectManager.RegistryEntry regEntry = 
                    objMgr.lookup(sobj.getId());
                regEntry.setLocked(true);
				this.addToQueue(sobj);
			}
        }	
	}
	public void objectMoved(ObjectEvent ev) {
	}
	public void objectRemoved(ObjectEvent ev) {
		StorableObject sobj = ev.getStorableObject();
		if (sobj != null) {
			sobj.removePropertyChangeListener(this);
			this.removeFromQueue(sobj);
		}
	}
    public void objectRemovedFromRegistry(ObjectEvent ev) {
    }

	
	public void addToQueue(StorableObject bo) {
		if (bo == null){
			stdlog_.debug("Object is Garbage collected cannot save this object");
		}
		stdlog_.debug("Queueing: "+bo);
		
		synchronized (WAITQ_LOCK) {
			if (stayAlive_) {
				// Duplicates are skipped, so an object changed several times in one cycle is saved
				// once.
				if(! waitingQueue_.contains(bo)) {
					waitingQueue_.addElement(bo);
				}
			}
		}
	}
	
	/**
	 * Search through both queues for the specified object and remove
	 * it. This is necessary if an object is deleted.
	 */
	public void removeFromQueue(StorableObject bo) {
		synchronized (WAITQ_LOCK) {
			synchronized (WRITEQ_LOCK) {
				// Entries in the writing queue are nulled rather than removed. storeQueue walks it
				// by index with a size taken beforehand, and a removal would shift the entries.
				waitingQueue_.removeElement(bo);
				int size = writingQueue_.size();
				for (int j = 0; j < size; j++) {
					if (bo == writingQueue_.elementAt(j)) {
						stdlog_.debug("Got it: "+bo);
						writingQueue_.setElementAt(null, j);
					}
				}
			}
		}
	}
 
  
	private void shortPause() {
		
		try {
			int napCount = 1;
			// 20 naps of 1000 ms give a save cycle of about 20 seconds. The loop exits early once
			// stayAlive_ turns false.
			while ((napCount <= NAPS_BETWEEN_WORK) && stayAlive_) {
				Thread.sleep(NAPTIME_IN_MILLISECS);
				napCount++;
			}
		} catch (InterruptedException e) {}
	}

	
	
    public void run() {

        while (true) {
			// periodic counter
			shortPause();
		
			// Lock order is WAITQ_LOCK then WRITEQ_LOCK, the same as in removeFromQueue. Swapping
			// the queues gives producers the vector emptied at the end of the previous cycle.
			synchronized (WAITQ_LOCK) {
				synchronized (WRITEQ_LOCK) {
					// if stayAlive_ is false drop out of the loop at this
					// point; the waitingQueue_ is saved after the loop
					if (!stayAlive_) {							
						break;	
					}	
					Vector queue = waitingQueue_;
					// swap the two queues
					waitingQueue_ = writingQueue_;
					writingQueue_ = queue;
				}
			}
			// free the lock and then process the objects in the writingQueue_
			// concurrently with add/remove operations on the waitingQueue_.
			
			storeQueue(writingQueue_);
			synchronized (WRITEQ_LOCK) {
				// The queue is cleared so that the next swap hands an empty vector to addToQueue.
				writingQueue_.removeAllElements();
			}	
		} 
		
		// as we were told to stop make sure we go through the queue for 
		// the last time. 
		
		storeQueue(waitingQueue_);
        
		stdlog_.debug("Goodbye Cruel World!");
		// let shutdown know we are nearly finished
		synchronized (WAITQ_LOCK) {
			// This wakes shutdown, which is blocked in WAITQ_LOCK.wait().
			WAITQ_LOCK.notifyAll();
		}
		stdlog_.debug("Splat!");
    }

	/**
	 * Process all the <code>StorableObject</code> in a given
	 * <code>Vector</code>. The queue operates in a low priority mode
	 * allowing all other process to execute whenever they need to, 
	 * with concurrently executing user actions taking priority. 
	 */
	private void storeQueue(Vector queue) {
		// The size is read once. This is valid because nothing is added to or removed from this
		// vector while it is stored; deleted objects only become null entries.
		int size = queue.size();
		StorableObject sobj = null;
		ObjectManager objMgr = ObjectManager.getObjectManager();
		for (int j = 0; j < size; j++) {
			try {
				// Reading an entry and saving it happen under WRITEQ_LOCK together, so
				// removeFromQueue cannot null an object while it is being written.
				synchronized (WRITEQ_LOCK) {
					sobj = (StorableObject)queue.elementAt(j);
					stdlog_.debug("Saving: "+sobj);
					if (sobj != null) {
						objMgr.putBusObj(sobj);
					}
				}
			} catch (ObjectIOException e) {
				// queue it again and try again next time
				stdlog_.error(e);
				jobEventGenerator.fireOnException(e);
				// A failed object is queued for the next cycle. During shutdown addToQueue ignores
				// it, so it is not saved.
				addToQueue(sobj);
			} catch (IllegalArgumentException e) {
				// drop it on the floor
				stdlog_.error("Not Saving: " + sobj.getId());
			} catch (Exception e) {
				stdlog_.error("UNEXPECTED EXCEPTION while saving "+sobj.getId()); 
					stdlog_.error(e);
				jobEventGenerator.fireOnException(e);
			} catch (OutOfMemoryError e) {
				stdlog_.error(e);
				jobEventGenerator.fireOnOutOfMemory(e);
				// After an OutOfMemoryError the thread pauses for up to a cycle, then carries on
				// with the next entry.
				shortPause();
			}
		}
	}
	
	/************************** Accessors and Mutators  *********/

	/* accessors for listeners */
    public void addJobEvent(JobListener listener) {
        jobEventGenerator.addJobListener(listener);
    }

    public void removeJobEvent(JobListener listener) {
        jobEventGenerator.removeJobListener(listener);
    }
/**
 *  Constants
 */

	/* The amount of time the thread tries to sleep for */
   public static final int NAPTIME_IN_MILLISECS = 1000;
   /* How many times the thread tries to sleep NAPTIME_IN_MILLISECS before 
	* it tries to process all the WaitingObjects that have become dirty 
	* since the last time it was awake. */
   public static final int NAPS_BETWEEN_WORK = 20;
   
   /* Delay in milliseconds after an error dialogue. */
   public static final int DELAY_AFTER_ERROR_DIALOGUE = 10000;


}
