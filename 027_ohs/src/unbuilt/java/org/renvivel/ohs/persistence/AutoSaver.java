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
 * A class which automatically saves, when instances are modified, those StorableObjects which are added to the
 * ObjectManager from local media.
 * 
 * The AutoSaver class implements the PropertyChangeListener interface which is used to listen to changes in the
 * StorableObject's properties. When a change occurs, the object is queued and the AutoSaver later writes it out
 * using the ObjectManager.
 * 
 * Typically, a user should only have to worry about the shutdown() method which kills the AutoSaver thread properly
 * and waits for it to finish. See that method for specific details.
 */
public class AutoSaver extends Thread implements PropertyChangeListener, ObjectListener {

	private static Logger stdlog_ = Logger.getLogger(AutoSaver.class);

	/**
	 * A nap is 1000 ms and a work pass follows 20 naps, so queued objects are written about every
	 * 20 s, while shutdown is noticed within about a second.
	 */
	public static final int NAPTIME_IN_MILLISECS = 1000;
	public static final int NAPS_BETWEEN_WORK = 20;
	public static final int DELAY_AFTER_ERROR_DIALOGUE = 10000;

	/**
	 * Double buffer: producers add to waitingQueue_ while run() stores writingQueue_. Each pass,
	 * run() swaps the two references.
	 */
	private Vector<StorableObject> waitingQueue_ = new Vector<>();
	private Vector<StorableObject> writingQueue_ = new Vector<>();

	protected boolean stayAlive_ = true;

	protected static AutoSaver singleton_;

	/**
	 * Wherever both locks are taken, WAITQ_LOCK comes first and WRITEQ_LOCK second. Keep that
	 * order so the two paths cannot deadlock.
	 */
	protected final Object WRITEQ_LOCK = new Object();
	protected final Object WAITQ_LOCK = new Object();

	private JobEventGenerator jobEventGenerator = new JobEventGenerator();

	// Constructors
	// ---------------------------------------------------------------------------------------------------------------

	public AutoSaver() {
		super("AutoSaver Thread");
		// The thread is started from the constructor, so an overriding initialise() runs before
		// any subclass fields are initialised.
		initialise();
	}

	// Operations
	// ---------------------------------------------------------------------------------------------------------------

	protected void initialise() {
		this.setPriority(MIN_PRIORITY);
		start();
	}

	// Static Methods
	// ---------------------------------------------------------------------------------------------------------------

	public static AutoSaver getAutoSaver() {
		return singleton_;
	}

	public static void setAutoSaver(AutoSaver daemon) {
		singleton_ = daemon;
	}

	public static void startAutoSaver() {
		ObjectManager objMgr = ObjectManager.getObjectManager();

		setAutoSaver(new AutoSaver());
		objMgr.addObjectListener(getAutoSaver());
	}

	public static void stopAutoSaver() {
		AutoSaver as = getAutoSaver();
		ObjectManager objMgr = ObjectManager.getObjectManager();

		if (as != null) {
			// Unsubscribe first so that no new objects are attached while the thread drains.
			// shutdown() blocks until the drain has finished.
			objMgr.removeObjectListener(as);
			as.shutdown();
			setAutoSaver(null);
		}
	}

	public void shutdown() {
		stdlog_.debug("SaveAll: telling thread to quit.");
		// Clearing stayAlive_ and waiting inside one synchronized block means run() cannot reach
		// its notifyAll before this wait has released the lock.
		synchronized (WAITQ_LOCK) {
			stayAlive_ = false;
			try {
				stdlog_.debug("SaveAll: waiting...");
				WAITQ_LOCK.wait();
				stdlog_.debug("SaveAll: all done.");
			} catch (InterruptedException ie) {
				stdlog_.error(ie);
			}
		}
		// Any later addToQueue adds nothing, because stayAlive_ is already false.
		waitingQueue_ = null;
		writingQueue_ = null;

		singleton_ = null;
	}

	public static boolean isActive() {
		AutoSaver autoSaver = getAutoSaver();
		if (autoSaver != null && autoSaver.isAlive()) {
			synchronized (autoSaver.WAITQ_LOCK) {
				return autoSaver.stayAlive_;
			}
		}
		return false;
	}

	// Event Methods
	// ---------------------------------------------------------------------------------------------------------------

	// This method gets called when the StorableObject changes one of its properties
	public void propertyChange(PropertyChangeEvent ev) {

		StorableObject obj = (StorableObject) ev.getSource();
		synchronized (WAITQ_LOCK) {
			if (!stayAlive_) {
				return;
			}
		}
		ObjectManager objMgr = ObjectManager.getObjectManager();
		ObjectManager.RegistryEntry regEntry = objMgr.lookup(obj.getId());
		regEntry.setLocked(true);

		addToQueue(obj);
	}

	// Should this object's events make AutoSaver save objects?
	protected boolean shouldAutoSave(ObjectEvent ev) {
		Media device = ev.getMedia();
		boolean result = device.equals(Media.LOCAL);

		// Operations mode turns auto-saving off even for local objects.
		if (Config.getCfg().isInOperationsMode())
			result = false;

		return result;
	}

	// The avalanche starts here - when we realise that an object has been placed in memory
	// we subscribe to its events
	public void objectAdded(ObjectEvent ev) {
		if (!shouldAutoSave(ev))
			return;
		StorableObject sobj = ev.getStorableObject();
		sobj.addPropertyChangeListener(this);
		// Objects from events of type 1 are queued at once, not only after their first property
		// change.
		if (ev.getType() == 1) {
			ObjectManager objMgr = ObjectManager.getObjectManager();
			ObjectManager.RegistryEntry regEntry = objMgr.lookup(sobj.getId());
			regEntry.setLocked(true);
			addToQueue(sobj);
		}
	}

	// If an object has moved, do we want to auto save it?
	public void objectMoved(ObjectEvent arg0) {
	}

	// If an object has been removed, ought to remove the property change listener
	public void objectRemoved(ObjectEvent ev) {
		StorableObject sobj = ev.getStorableObject();
		if (sobj != null) {
			sobj.removePropertyChangeListener(this);
			removeFromQueue(sobj);
		}
	}

	public void objectRemovedFromRegistry(ObjectEvent arg0) {
	}

	// Save Stuff
	// ---------------------------------------------------------------------------------------------------------------

	public void addToQueue(StorableObject bo) {
		if (bo == null)
			stdlog_.debug("Object is Garbage collected cannot save this object");
		stdlog_.debug("Queueing: " + bo);
		synchronized (WAITQ_LOCK) {
			if (stayAlive_) {
				// One entry per object (by equals), however many properties change before the next
				// pass.
				if (!waitingQueue_.contains(bo))
					waitingQueue_.addElement(bo);
			}
		}
	}

	public void removeFromQueue(StorableObject bo) {
		int size;
		synchronized (WAITQ_LOCK) {
			synchronized (WRITEQ_LOCK) {
				waitingQueue_.removeElement(bo);
				size = writingQueue_.size();
				for (int j = 0; j < size; j++) {
					if (bo == writingQueue_.elementAt(j)) {
						stdlog_.debug("Got it: " + bo);
						// The slot is set to null rather than removed, so storeQueue, which walks
						// by index over a size read once, keeps valid indices. storeQueue skips
						// null entries.
						writingQueue_.setElementAt(null, j);
					}
				}
			}
		}

	}

	private void shortPause() {
		try {
			int napCount = 1;
			// Ends early when shutdown begins or the thread is interrupted.
			while (napCount <= NAPS_BETWEEN_WORK) {
				if (!stayAlive_)
					break;
				sleep(NAPTIME_IN_MILLISECS);
				++napCount;
			}
		} catch (InterruptedException ie) {
			return;
		}
	}

	public void run() {
		while (true) {
			shortPause();
			synchronized (WAITQ_LOCK) {
				synchronized (WRITEQ_LOCK) {
					// The check and the swap happen under both locks, so no entry is added or
					// removed halfway through a swap.
					if (!stayAlive_) {
						break;
					} else {
						Vector<StorableObject> temp = waitingQueue_;
						waitingQueue_ = writingQueue_;
						writingQueue_ = temp;
					}
				}
			}

			storeQueue(writingQueue_);

			synchronized (WRITEQ_LOCK) {
				writingQueue_.removeAllElements();
			}
		}
		// Objects queued since the last swap are written once more before exit. A failed write
		// here is not requeued, because stayAlive_ is already false.
		storeQueue(waitingQueue_);

		stdlog_.debug("Goodbye Cruel World!");
		synchronized (WAITQ_LOCK) {
			// Wakes shutdown(), which is waiting on this lock.
			WAITQ_LOCK.notifyAll();
		}
		stdlog_.debug("Splat!");

	}

	private void storeQueue(Vector<StorableObject> queue) {

		StorableObject sobj = null;
		ObjectManager objMgr = ObjectManager.getObjectManager();
		int queueSize = queue.size();
		for (int loop = 0; loop < queueSize; loop++) {
			try {
				synchronized (WRITEQ_LOCK) {
					sobj = queue.elementAt(loop);
					stdlog_.debug("Saving: " + sobj);
					if (sobj != null)
						objMgr.putBusObj(sobj);
				}
			} catch (ObjectIOException ioe) {
				stdlog_.error(ioe);
				jobEventGenerator.fireOnException(ioe);
				// Goes back into the current waitingQueue_, so a persisting failure is retried on
				// every pass.
				addToQueue(sobj);
			} catch (IllegalArgumentException iae) {
				stdlog_.error("Not Saving: " + sobj.getId());
				// Objects rejected this way are dropped, not requeued. The same holds for the
				// unexpected exceptions below.
				continue;
			} catch (Exception e) {
				stdlog_.error("UNEXPECTED EXCEPTION while saving "+sobj.getId());
				stdlog_.error(e);
				jobEventGenerator.fireOnException(e);
			} catch (OutOfMemoryError oome) {
				stdlog_.error(oome);
				jobEventGenerator.fireOnOutOfMemory(oome);
				shortPause();
			}
		}
	}

	public void addJobEvent(JobListener listener) {
		jobEventGenerator.addJobListener(listener);
	}

	public void removeJobEvent(JobListener listener) {
		jobEventGenerator.removeJobListener(listener);
	}

}
