/*
 * Saves changed local objects in the background on a low-priority thread started by its own
 * constructor. Object-manager events attach it as a property listener to local objects, and
 * property changes or qualifying adds put them on a waiting queue. About every twenty seconds the
 * thread swaps the waiting and writing queues, writes each entry through the object manager, then
 * empties the writing queue. Shutdown clears the running flag and blocks until the thread has
 * flushed whatever is still waiting.
 */
package org.renvivel.ohs.persistence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

public class AutoSaver 
                extends Thread
                implements PropertyChangeListener, ObjectListener {

  public static final int NAPTIME_IN_MILLISECS = 1000;
  public static final int NAPS_BETWEEN_WORK = 20;
  public static final int DELAY_AFTER_ERROR_DIALOGUE = 10000;
  /**
   * The two vectors are swapped rather than copied, so callers keep appending to one while the
   * thread writes the other.
   */
  private Vector waitingQueue_ = new Vector(); // Local objects waiting to be saved.
  private Vector writingQueue_ = new Vector();

  protected boolean stayAlive_ = true;
  protected static AutoSaver singleton_ = null;
  
  /**
   * Every path that takes both locks takes WAITQ_LOCK first and then WRITEQ_LOCK, so the worker
   * and callers share one lock order.
   */
  protected final Object WRITEQ_LOCK = new Object();
  protected final Object WAITQ_LOCK = new Object();
  
  public AutoSaver() {
    super("AutoSaver Thread");
    initialise();
  }
  protected void initialise() {
    this.setPriority(Thread.MIN_PRIORITY);
    this.start();
  }
  public static AutoSaver getAutoSaver() {
    return singleton_;
  }
  public static void setAutoSaver(AutoSaver singleton) {
    singleton_ = singleton;
  }
  public static void startAutoSaver() {
    ObjectManager objectManager = ObjectManager.getObjectManager();
    setAutoSaver(new AutoSaver());
    objectManager.addObjectListener(getAutoSaver());
  }
  public static void stopAutoSaver() {
    AutoSaver autoSaver = getAutoSaver();
    ObjectManager objectManager = ObjectManager.getObjectManager();
    if (autoSaver != null) {
      objectManager.removeObjectListener(autoSaver);
      autoSaver.shutdown();
      setAutoSaver(null);
    }
  }
  public void shutdown() {
  
   System.out.println("SaveAll: telling thread to quit.");
    synchronized(WAITQ_LOCK) {
      // The flag is cleared under the lock run takes before each swap, so the worker leaves its
      // loop on the next cycle instead of swapping again.
      stayAlive_ = false;
      try {
System.out.println("SaveAll: waiting...");
        // wait releases WAITQ_LOCK, letting run take it to flush the remaining queue and call
        // notifyAll, which ends this wait.
        WAITQ_LOCK.wait();
System.out.println("SaveAll: all done.");
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    waitingQueue_ = null;
    writingQueue_ = null;
    singleton_ = null;
  }
  public static boolean isActive() {
    AutoSaver theAutoSaver = AutoSaver.getAutoSaver();
    if (theAutoSaver == null)
      return false;
    if (! theAutoSaver.isAlive())
      return false;
    synchronized (theAutoSaver.WAITQ_LOCK) {
      return theAutoSaver.stayAlive_;
    }
  }
  public void propertyChange(PropertyChangeEvent event) {
    addToQueue((StorableObject)(event.getSource()));
  }
  protected boolean shouldAutoSave(ObjectEvent objEvent) {
    // Only local objects are watched, and none at all while the configuration reports operations
    // mode.
    boolean forLocal = objEvent.getMedia().equals(Media.LOCAL);
    if (Config.getCfg().isInOperationsMode()) { 
      forLocal = false;
    } 
    return forLocal;
  }
  public void objectAdded(ObjectEvent objEvent) {
    if(shouldAutoSave(objEvent)) {
      StorableObject bo = objEvent.getStorableObject();
      // Each watched object gets this listener, so later property changes queue it through
      // propertyChange; only events of type 1 also queue it at once.
      bo.addPropertyChangeListener(this);
      if (objEvent.getType() == 1) {
        addToQueue(bo);
      }
    }
  }
  public void objectMoved(ObjectEvent objEvent) {}
  public void objectRemoved(ObjectEvent objEvent) {
    StorableObject bo = objEvent.getStorableObject();
    if (bo != null) {
      bo.removePropertyChangeListener(this);
      removeFromQueue(bo);
    }
  }
  public void objectRemovedFromRegistry(ObjectEvent objEvent) {}
  public void addToQueue(StorableObject p) {
System.out.println("Queueing: " + p);
    synchronized(WAITQ_LOCK) {
      // Duplicates are skipped, and once the flag is cleared nothing is accepted, which also drops
      // re-queues made during the final flush.
      if (stayAlive_ && (! waitingQueue_.contains(p)))
        waitingQueue_.addElement(p);
    }
  }
  public void removeFromQueue(StorableObject p) {
System.out.println("Dequeueing: " + p);
    synchronized(WAITQ_LOCK) {
      synchronized(WRITEQ_LOCK) {
        waitingQueue_.removeElement(p);
        int count = writingQueue_.size();
        for (int i = 0; i < count; i++)
          if (p == writingQueue_.elementAt(i)) {
            System.out.println("Got it: " + p);
            writingQueue_.setElementAt(null, i);
          }
      }
    }
  }
  private void shortPause() {
    try {
      int count = 1;
      // Up to twenty one-second naps, about twenty seconds in all, ending early after the nap in
      // which the flag is cleared.
      while (count <= NAPS_BETWEEN_WORK) {
        if (! stayAlive_)
          break;
        Thread.sleep(NAPTIME_IN_MILLISECS);
        count += 1;
      }
    }
    catch (InterruptedException e) { }
  }
  public void run() {
    do {
        shortPause();
      synchronized(WAITQ_LOCK) {
        synchronized(WRITEQ_LOCK) {
          if (stayAlive_) {
            Vector tempVector = waitingQueue_;
            waitingQueue_ = writingQueue_;
            writingQueue_ = tempVector;
          }
          else
            break;
        }
      }
      storeQueue(writingQueue_);
      synchronized(WRITEQ_LOCK) {
        writingQueue_.removeAllElements();
      }
    } while (true);
    // Anything queued since the last swap is still in the waiting queue and is written once more
    // before shutdown is woken.
    storeQueue(waitingQueue_);
System.out.println("Goodbye Cruel World!");
    synchronized(WAITQ_LOCK) {
      WAITQ_LOCK.notifyAll();
    }
System.out.println("Splat!");
  }
  private void storeQueue(Vector queue) {
    int count = queue.size();
    StorableObject bo = null;
    ObjectManager manager = ObjectManager.getObjectManager();
    for (int i = 0; i < count; i++) {
      try {
        synchronized(WRITEQ_LOCK) {
          bo = (StorableObject) queue.elementAt(i);
System.out.println("Saving: " + bo);
          if (bo != null)
            manager.putBusObj(bo);
        }
      } catch (ObjectIOException e) {
        e.printStackTrace();
        Config.getCfg().alertUser(e);
        // A failed write is put back on the waiting queue for the next cycle after the user is
        // alerted.
        addToQueue(bo);
      }
      catch (IllegalArgumentException e) {
System.out.println("Not Saving: " + bo.getId());
      }
      catch (Exception e) {
System.out.println("UNEXPECTED EXCEPTION while saving " + bo.getId());
        e.printStackTrace();
        Config.getCfg().alertUser(e);
      }
      catch (OutOfMemoryError e) {
        e.printStackTrace();
        OutOfMemoryReport.showMessage();
        if (bo != null) {
          addToQueue(bo);
        }
        shortPause();
      }
    }
  }
}
