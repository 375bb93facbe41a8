package org.renvivel.ohs.persistence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * A thread that keeps a trickle of saving taking place. When an object it created locally, this
 * class gets itself registered on that object as a PropertyChangeListener. Every time that
 * object changes, this class gets notified, and that object is queued for saving.
 */

public class AutoSaver extends Thread implements PropertyChangeListener, ObjectListener{
	//
	// Static Elements ............................................................................................................................
	//
	/**
	 * Cached class object used for the logging handle.
	 */
	static Class autoSaverClass;
	/**
	* Logging handle.
	*/
	private static Category stdlog_ =
                Category.getInstance(autoSaverClass != null ? autoSaverClass :
                (autoSaverClass = loadClass("[Lorg.renvivel.ohs.persistence.AutoSaver;", false)));
	//
	//...............................................................................................................................................
	/**
	 * Time in milliseconds between writing operations.
	 */
	public static final int NAPTIME_IN_MILLISECS = 1000;
	//
	//...............................................................................................................................................
	/**
	 * Number of naps between writing operations.
	 */
	public static final int NAPS_BETWEEN_WORK = 20;
	//
	//...............................................................................................................................................
	/**
	 * The time to wait after the user has been alerted to a storage problem, 
	 * before continuing.
	 */
	public static final int DELAY_AFTER_ERROR_DIALOGUE = 10 * 1000;
	//
	//...............................................................................................................................................
	/**
	 * The singleton instance.
	 */
	protected static AutoSaver singleton_ = null;
	//
	// Private instance fields......................................................................................................................
	//
	private Vector waitingQueue_;
	private Vector writingQueue_;			// Alternating queue (waiting for store/storing).
	protected boolean stayAlive_;			// TRUE: keep on trucking; FALSE: shutdown operation.
	protected Object WRITEQ_LOCK;			// Mutex writingQueue_.
	protected Object WAITQ_LOCK;			// Mutex waitingQueue_.
	//
	//
	//
	/**
	 * Called from the constructor to do "springtime" initialisation.
	 */
	protected void initialise(){

		// Lowest priority, so background saving yields to the application's other threads.
		this.setPriority(Thread.MIN_PRIORITY);
		// Started from the constructor after initFields, so run always finds the queues and locks
		// already created.
		this.start();
	}
	//
	//-----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Returns the singleton instance. Note: may be null - see isActive().
	 */
	public static AutoSaver getAutoSaver(){
		return  singleton_;
	}
	public static void setAutoSaver(AutoSaver autoSaver){
		singleton_ = autoSaver;
	}
	/**
	 * Starts up a new autosaver and registers it as object listener.
	 */
	public static void startAutoSaver (){

		// The singleton is set before registering, so the listener added is the instance
		// getAutoSaver returns. A second call replaces the singleton but leaves the earlier thread
		// running and registered.
		ObjectManager objMan =  ObjectManager.getObjectManager ();
		AutoSaver.setAutoSaver(new AutoSaver());
		objMan.addObjectListener(AutoSaver.getAutoSaver());
	}
	//
	//-----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Shuts down the singleton instance, if there is one.
	 */
	public static void stopAutoSaver(){

		AutoSaver autoSaver = AutoSaver.getAutoSaver();
		ObjectManager objMan =  ObjectManager.getObjectManager ();
		// The listener is removed first, so no new objects get registered during the final flush.
		// shutdown blocks until that flush is done.
		if (autoSaver != null){
			objMan.removeObjectListener(autoSaver);
			autoSaver.shutdown();
			AutoSaver.setAutoSaver(null);
		}
	}
	//
	//-----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Called hopefully when applications exits. Sets flag to terminate the thread.
	 */
	public void shutdown (){
		stdlog_.debug("SaveAll: telling thread to quit.");
		// stayAlive_ is written under WAITQ_LOCK, the same lock run, addToQueue and isActive read
		// it under. wait() releases the lock, so run can take it, flush waitingQueue_ and notify.
		synchronized (WAITQ_LOCK) {
			stayAlive_ = false;
			try{
				stdlog_.debug("SaveAll: waiting...");
				WAITQ_LOCK.wait();
				stdlog_.debug("SaveAll: all done.");
			}catch(InterruptedException e){
				stdlog_.error(e);
			}
		}
		// The queues are dropped only after run is finished with them. Later addToQueue calls do
		// nothing, because the stayAlive_ test fails before the queue is read.
		waitingQueue_ = null;
		writingQueue_ = null;
		singleton_ = null;
	}
	//
	//-----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Returns TRUE iff the singleton instance is not null and has not been shutdown.
	 */
	public static boolean isActive(){
		// Returns false before startAutoSaver, after stopAutoSaver and once the thread has died.
		// It also returns false from the moment shutdown clears the flag, even while the final
		// flush is still running.
		boolean stayAlive = false;
		AutoSaver autoSaver = AutoSaver.getAutoSaver();
		if ((autoSaver != null) && autoSaver.isAlive()){

			synchronized(autoSaver.WAITQ_LOCK){
				stayAlive = autoSaver.stayAlive_;
			}
		}
		return stayAlive;
	}
	//
	// The constructor.............................................................................................................................
	//
	/**
	 * Initialises the queues, the locks and the alive flag.
	 */
	private final void initFields(){
		waitingQueue_ = new Vector();
		writingQueue_ = new Vector();
		stayAlive_ = true;
		WRITEQ_LOCK = new Object();
		WAITQ_LOCK = new Object();
	}
	/**
	 * Calls superclass constructor and initialise().
	 */
	public AutoSaver(){

		super("AutoSaver Thread");
		initFields();
		initialise();
	}
	//
	// PropertyChangeListener implementation ......................................................................................................
	//
	public void propertyChange(PropertyChangeEvent ev){

		// While the saver runs, every property change locks the object in the ObjectManager and
		// queues it. Repeated changes before the next batch queue it only once.
		StorableObject storable = (StorableObject)ev.getSource();
		synchronized (WAITQ_LOCK) {
			if (!stayAlive_) {
				return;
			}
		}
		ObjectManager objectManager = ObjectManager.getObjectManager();
		objectManager.lookup(storable.getId()).setLocked(true);
		addToQueue(storable);
	}
	//
	// ObjectListener implementation...............................................................................................................
	//
	/**
	 * Returns True if the ObjectEvent media is Local and User not in Operations Mode.
	 */
	protected boolean shouldAutoSave( ObjectEvent objEvent ){

		// Operations mode overrides the media check, so nothing is auto-saved there, not even
		// local objects.
		boolean shouldSave = false;
		Media objMedia = objEvent.getMedia();

		//---Check that the media is LOCAL
		if ( objMedia.equals(Media.LOCAL) )
			shouldSave = true;
		//---Check that the User is not in Operations Mode
		if ( Config.getCfg().isInOperationsMode() ) {
			shouldSave = false;
		}
		return shouldSave;
	}
	//
	//.........................................................................................................................................
	/**
	 * Registers self as PropertyChangeListener with this new StorableObject.
	 */
	public void objectAdded(ObjectEvent objEvent){

		// The listener is attached to every local added object, so its later changes get saved.
		// Only event type 1 is also queued at once.
		if ( shouldAutoSave(objEvent) ) {
			StorableObject storableObj = objEvent.getStorableObject();
			storableObj.addPropertyChangeListener(this);
			//---Push an object for Autosaving if it is created (event type 1)
			if ( objEvent.getType() == 1 ) {
				ObjectManager objectManager = ObjectManager.getObjectManager();
				//---Lock the object until the save completes
				objectManager.lookup(storableObj.getId()).setLocked(true);				
				addToQueue(storableObj);
			}
		}
	}
	//
	//.........................................................................................................................................
	/**
	 * Does nothing.
	 */
	public void objectMoved(ObjectEvent objEvent){
			// Do nothing.
	}
	//
	//.........................................................................................................................................
	/**
	 * De-registers self as PropertyChangeListener with this removed StorableObject.
	 */
	public void objectRemoved(ObjectEvent objEvent){
		
		// Events without an object are ignored. Removing the object from both queues keeps the
		// thread from saving it after removal.
		StorableObject storableObject = objEvent.getStorableObject();
		if (storableObject != null){

			storableObject.removePropertyChangeListener(this);
			removeFromQueue(storableObject);
		}
	}
	//
	//.........................................................................................................................................
	/**
	 * Do nothing.
	 */
	public void objectRemovedFromRegistry(ObjectEvent objEvent){
		//---Nothing to do
	}
	//
	//
	// Save Queue methods..........................................................................................................................
	//
	/**
	 * Adds unsaved StorableObject to waitingQueue_.
	 */
	public void addToQueue (StorableObject storable){

		if ( storable == null )
			stdlog_.debug("Object is Garbage collected cannot save this object");

		stdlog_.debug(new StringBuffer ("Queueing: ").append(storable).toString());
		synchronized (WAITQ_LOCK) {
			// contains() keeps an object at most once in waitingQueue_. It can still also sit in
			// writingQueue_ while that batch is being written.
			if (stayAlive_ && (! waitingQueue_.contains(storable))){
				waitingQueue_.addElement(storable);
			}
		}
	}
	//
	//.........................................................................................................................................
	/**
	 * Removes StorableObject from waitingQueue_ (and maybe writingQueue_).
	 */
	public void removeFromQueue (StorableObject storable){

		// Locks are taken in the same order as in run, WAITQ_LOCK then WRITEQ_LOCK, so the two
		// cannot deadlock.
		synchronized (WAITQ_LOCK) {
			
			synchronized (WRITEQ_LOCK) {
				
				waitingQueue_.removeElement(storable);
				
				// May be in writing queue at same time - remove there too if
				// present.
				int maxItems = writingQueue_.size();
				// Entries are set to null rather than removed, so storeQueue's indices and its
				// item count fixed at the start stay valid. storeQueue skips null entries.
				// Matching is by identity.
				for (int i = 0; i < maxItems; i++) {
					if ( storable == writingQueue_.elementAt(i) ){
						stdlog_.debug(new StringBuffer ("Got it: ").append(storable).toString());
						writingQueue_.setElementAt(null, i);
					}
				}
			}
		}
	}
	//
	//
	// Operation LOOP..............................................................................................................................
	//
	/**
	 * Sleep until next op. Returns early if interrupted or shut down.
	 */
	private final void shortPause(){

		try{
			
				// 20 naps of 1000 ms give about 20 s between batches. stayAlive_ is checked after
				// each nap, so shutdown waits about one second before the final flush begins.
				for (int i = 1; (i <= NAPS_BETWEEN_WORK) && stayAlive_; i++){
					sleep(NAPTIME_IN_MILLISECS);
				}
		}catch (InterruptedException e){
		}
	}
	//
	//.........................................................................................................................................
	/**
	 * Maintains trickle of saving.
	 * The semantics ensure that a saved object is eventually saved. 
	 * If an object is saved but the store fails it is added to the waitingqueue again
	 * so that the operation will be retried at the next trickle.
	 */
	public void run (){

		while (true){
		
			// Wait between writing operations.
			shortPause();

			// Both locks are held so no caller sees a half-swapped pair. New objects then go into
			// the emptied queue while the previous waiting batch is written.
			synchronized (WAITQ_LOCK) {
				synchronized (WRITEQ_LOCK) {
					
					if (stayAlive_){
						// Swap waitingQueue_/writingQueue_. Then carry on.
						Vector tmp = waitingQueue_;
						waitingQueue_ = writingQueue_;
						writingQueue_ = tmp;
					}else{
						// Not Stay Alive. Break out of perpetual loop.
						break;
					}
				}
			}
			
			// Attempt this change-over only.
			storeQueue(writingQueue_);
			// Clear out the previous batch.
			synchronized (WRITEQ_LOCK) {
				// Cleared under WRITEQ_LOCK so the next swap hands addToQueue an empty queue.
				// Failed items were already put back into waitingQueue_ by storeQueue.
				writingQueue_.removeAllElements();
			}
		}
		
		// Write all remaining objects.
		storeQueue(waitingQueue_);
		stdlog_.debug("Goodbye Cruel World!");

		//---Terminate Thread
		synchronized (WAITQ_LOCK) {
			// Wakes shutdown, which is waiting on this lock. During the final flush stayAlive_ is
			// false, so a save that fails there is not queued again.
			WAITQ_LOCK.notifyAll ();
		}
		stdlog_.debug("Splat!");
	}
	//
	//.........................................................................................................................................
	private final void storeQueue( Vector anyQueue ){

		ObjectManager objectManager = null;
		int maxItems = anyQueue.size();
		StorableObject storable = null;

		objectManager = ObjectManager.getObjectManager();
		
		for (int i = 0; i < maxItems; i++){

			try{
			
				// The lock is held per item, for the whole save of one object. removeFromQueue can
				// null later entries between saves but never during one.
				synchronized (WRITEQ_LOCK) {

					storable = (StorableObject)anyQueue.elementAt(i);
					stdlog_.debug(new StringBuffer ("Saving: ").append(storable).toString());

					// removeFromQueue() may set BusObj to "null" in anyQueue
					if (storable!= null)	
						objectManager.putBusObj(storable);
				}

			}catch(ObjectIOException e){
				
				// ******************************************************************************************
				// ******************************************************************************************
				// NB Must stay alive and retry failed saves otherwise this scheme does not work
				// ******************************************************************************************
				// ******************************************************************************************
				stdlog_.error(e);
				Config.getCfg().alertUser(e);
				// Put back into waitingQueue_ so it is retried in the next batch. The user is
				// alerted on every failed attempt.
				addToQueue(storable);

			}catch(IllegalArgumentException e){

					// Only logged; the object is not queued again.
					stdlog_.error(new StringBuffer ("Not Saving: ").append(storable.getId()).toString());

			}catch( Exception e ){
	
				// Prevent some bad error from killing the thread while still alerting the user
				stdlog_.error(new StringBuffer ("UNEXPECTED EXCEPTION while saving ").append(storable.getId()).toString());
				stdlog_.error(e);
				Config.getCfg().alertUser(e);

			}catch(OutOfMemoryError e){
				
				// OutOfMemoryError is an Error, so the Exception catch above never takes it. The
				// thread pauses up to about 20 s and continues with the next item instead of
				// dying.
				stdlog_.error(e);
				OutOfMemoryReport.showMessage();
                shortPause();
			}
		}		
	}
        //
        //---------------------------------------------------------------------------------------------------------
        static Class loadClass(String className, boolean isArray){
                Class result = null;
                try{
                        result = Class.forName (className);
                        if (! isArray){
                                // className is an array descriptor, so Class.forName returns the
                                // array class. With isArray false the component type, here
                                // AutoSaver itself, is returned.
                                result = result.getComponentType();
                        }
                }catch(ClassNotFoundException e){
                        String msg = e.getMessage ();
                        // A missing class becomes an Error during static initialisation of the
                        // logger.
                        throw new NoClassDefFoundError(msg);
                }
                return result;
        }
}
