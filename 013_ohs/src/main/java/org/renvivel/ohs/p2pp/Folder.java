package org.renvivel.ohs.p2pp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectTableEvent;
import org.renvivel.ohs.persistence.ObjectTableListener;

public class Folder extends SimpleStorableObject
  implements PropertyChangeListener, StorableObject {

  private static Logger stdlog_ = Logger.getLogger(Folder.class);

  static final long serialVersionUID = 7735096446635272018L;

  private Summary[] summaryInformation_ = new Summary[0];

  /**
   * media containing the summary data
   */
  private transient Media device_;

  private transient ObservingRun obsRun_;

  private transient DirectoryNode dirNode_;

  private transient EventListenerList objectTableListeners;

  /**
   * Constructs a <code>Folder</code>.
   *
   */
  public Folder() {
    initialise();
  }

  /**
   * Construct a <code>Folder</code>.
   *
   * @param node
   *          the Directory node containing the summary information
   * @param device
   *          the device where the summary information is stored
   * @throws ObjectIOException
   * @throws ObjectNotFoundException
   */
  public Folder(DirectoryNode node, Media device) throws ObjectIOException,
      ObjectNotFoundException {
    this();
    // This must come before reconstruction, which reads the device and node set here.
    setMediaNode(device, node);
    reconstructSummaryInformation();
  }

  public void setObsRun(ObservingRun obr) {
    obsRun_ = obr;
  }

  public ObservingRun getObsRun() {
    return obsRun_;
  }

  public boolean allValid(Summary summary) {
    boolean allValid = true;
    int i = 0;
    // Only entries whose table id matches the given summary's are checked. The loop stops at the
    // first invalid one, and it returns true when none match.
    for (; i < summaryInformation_.length; i++)
      if (Config.getCfg()
          .uniqueToTableId(summaryInformation_[i].getId()) == Config.getCfg()
          .uniqueToTableId(summary.getId())) {
        if (summaryInformation_[i].isValid() == false) {
          allValid = false;
          break;
        }
      }
    return allValid;
  }

  // Walks up the directory tree and returns the observing run of the
  // nearest enclosing folder that has one. There should be a better way of
  // getting this information: possibly via the DirectoryNode
  public ObservingRun findObsRun() {
    // The search starts at this folder's own node and returns null when no node is set or no
    // ancestor folder has a run.
    DirectoryNode node = getNode();
    while (node != null) {
      StorableObject sobj = node.getObject();
      if (sobj instanceof Folder) {
        Folder folder = (Folder) sobj;
        if (folder.getObsRun() != null) {
          return (folder.getObsRun());
        }
      }
      node = node.getParent();
    }
    return null;
  }

  // find the nearest enclosing folder that has an observing run
  // (other folders could have summary elements of the same name ...)
  public Folder findRootFolder() {
    DirectoryNode node = getNode();
    while (node != null) {
      StorableObject sobj = node.getObject();
      if (sobj instanceof Folder) {
        Folder folder = (Folder) sobj;
        if (folder.getObsRun() != null) {
          return (folder);
        }
      }
      node = node.getParent();
    }
    return null;
  } // End of findRootFolder

  public DirectoryNode getDirNode() {
    return dirNode_;
  }

  public String getDescription() {
    // This requires a node to have been set.
    return dirNode_.getDescription();
  }

  public void setMediaNode(Media device, DirectoryNode node) {
    dirNode_ = node;
    device_ = device;
    firePropertyChangeEvent();
  }

  /**
   * Reads the contents of the Folder from the input stream and initialises the summary array.
   *
   * @param in
   *          the stream that contains the Folder
   * @exception IOException
   * @exception ClassNotFoundException
   * @exception NotActiveException
   */
    private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException, NotActiveException {

    // This runs before defaultReadObject because deserialization skips the constructors, so the
    // transient listener list would otherwise stay null and add or fire calls would fail. The
    // stream then overwrites the empty summary array. Device, node and run stay null until set
    // again.
    initialise();

    in.defaultReadObject();

  } // End readObject

  /**
   * Sets the class elements to their default values. This is required after the OB folder has been read
   * in from the storage device.
   */
  private void initialise() {

    objectTableListeners = new EventListenerList();
    summaryInformation_ = new Summary[0];

  } // end initialise

  /**
   * Gets notified of changes made to containing ObservationBlocks.
   *
   * @param ev
   *          the event
   */
  public void propertyChange(PropertyChangeEvent ev) {

    try {
      // bObject may be Observation Block and/or Template Instance
      updateSummaryEntry((BusinessObject) ev.getSource());

    } catch (ObjectNotFoundException e) {
      stdlog_.error(e);
    } catch (ObjectIOException e) {
      stdlog_.error(e);
    }

  } // End propertyChange

  public DirectoryNode getNode() {
    return dirNode_;
  }

  public Summary[] getSummaryInformation() {
    // This returns the internal array itself, so callers see later replacements only by calling
    // again.
    return summaryInformation_;
  }

  /**
   * Find out if an entry of the given name already exists in this folder.
   *
   * @return true if it already exists, false otherwise.
   * @param name
   *          the name of the entry to check for.
   */
  public boolean exists(String name) {

    if (summaryInformation_ != null) {
      for (int i = 0; i < summaryInformation_.length; i++) {
        // The first entry with an equal name wins.
        if (summaryInformation_[i].getName().equals(name)) {

          return true;
        }
      }
    }

    return false;

  }

  /**
   * Gets the id of the entry with the given name in this folder.
   *
   * @return the id of the entry, or -1 if there is none.
   * @param name
   *          the name of the entry to look for.
   */
  public long getId(String name) {

    if (summaryInformation_ != null) {

      for (int i = 0; i < summaryInformation_.length; i++) {
        if (summaryInformation_[i].getName().equals(name)) {

          return summaryInformation_[i].getId();
        }
      }
    }

    // -1 means no entry has this name.
    return -1;

  }

  /**
   * Gets the storage device of this folder.
   *
   * @return the storage device
   */
  public Media getMedia() {
    return device_;
  }

  /**
   * Inserts summary information in local summary list. Always insert in front of local summary list!!
   *
   * @param summ
   *          summary information that needs to be inserted
   */
  public void insertSummary(Summary summ) {

    // The old entries shift up by one and slot 0 takes the new one. For example, a length of 3
    // becomes 4, with the old entries at 1 to 3. No duplicate check is made.
    Summary[] newBOList = new Summary[summaryInformation_.length + 1];
    System.arraycopy(summaryInformation_, 0, newBOList, 1, summaryInformation_.length);

    summaryInformation_ = newBOList;

    summaryInformation_[0] = summ;

  } // End insertSummary

  /**
   * Updates summary information in local summary list.
   *
   * @param bObject
   *          the updated object
   */
  private void updateSummaryInternal(BusinessObject bObject) throws ObjectIOException,
      ObjectNotFoundException {

    Summary summary = findSummary(bObject.getId());
    if (summary == null) {
      summary = new Summary();
    }

    summary.extractProperties(bObject, AppConfig.getAppConfig()
        .folderColumnProperties(bObject.getClass()));

    // extract the validation status
    String errs = bObject.verifyBO();
    // An empty verification string means valid; any text marks the entry invalid.
    if (errs.length() > 0) {
      summary.setValid(false);
    } else {
      summary.setValid(true);
    } // End if ... else

    // determine if the object is checked out
    summary.setCheckedIn(bObject.isCheckedIn());

    // set the object class type
    summary.setObjectClass(bObject.getClass());

    // The second lookup sees an existing entry because it was updated in place, so only a newly
    // built summary is inserted. This keeps one entry per id.
    if (findSummary(bObject.getId()) == null) {

      insertSummary(summary);
    }

  } // End updateSummaryInternal

  /**
   * Removes summary information from local summary list.
   *
   * @param id
   *          identifier that needs to be removed
   */

  private Summary removeSummaryInternal(long id) {

    Summary deletedSummary = null;

    int i = 0;

    // Only the first entry with this id is removed. If none matches, the array is unchanged and
    // null is returned.
    while ((i < summaryInformation_.length) && (summaryInformation_[i].getId() != id)) {
      i++;
    }

    if (i < summaryInformation_.length) {

      Summary[] newBL = new Summary[summaryInformation_.length - 1];

      // This copies the entries before and after index i. For example, with a length of 5 and i =
      // 2, entries 0 and 1 are copied, then entries 3 and 4 go to 2 and 3.
      System.arraycopy(summaryInformation_, 0, newBL, 0, i);
      System.arraycopy(summaryInformation_, i + 1, newBL, i, newBL.length - i);

      deletedSummary = summaryInformation_[i];
      summaryInformation_ = newBL;
    }

    return deletedSummary;

  }

  /**
   * Adds summary information to local summary list.
   *
   * @param bObject
   *          the new object
   * @param summ
   *          the summary information to be added to local summary list
   */
  public void addSummaryEntry(BusinessObject bObject, Summary summ)
      throws ObjectNotFoundException, ObjectIOException {

    // With no summary given, one is built from the object. Otherwise the given summary is inserted
    // as is.
    if (summ == null) {

      updateSummaryInternal(bObject);
    } else {
      insertSummary(summ);
    }

    // event type 1: object added
    fireObjectTableEvent(1, device_, dirNode_, bObject.getId(), bObject
        .getClass());

  } // End addSummaryEntry


  /**
   * Updates summary information in local summary list.
   *
   * @param bObject
   *          the Observation Block or Template Instance that has been updated
   */
  public void updateSummaryEntry(BusinessObject bObject) throws ObjectNotFoundException,
      ObjectIOException {

    updateSummaryInternal(bObject);

    // event type 3: object changed
    fireObjectTableEvent(3, device_, getNode(), bObject.getId(),
        bObject.getClass());

  } // End updateSummaryEntry

  /**
   * Removes summary information from local summary list.
   *
   * @param id
   *          unique id that needs to be removed
   * @param objType
   *          the type of the removed object
   */
  public Summary removeSummaryEntry(long id, Class<? extends Object> objType) {

    Summary summ = removeSummaryInternal(id);

    // event type 5: object removed
    fireObjectTableEvent(5, device_, getNode(), id, objType);

    return summ;

  } // End removeSummaryEntry

  public void reconstructSummaryInformation() throws ObjectIOException {

    ObjectManager objMgr = ObjectManager.getObjectManager();

    summaryInformation_ = objMgr.listObjects(device_, dirNode_);

    // reconstruct the summary information only if local
    if (device_ == Media.LOCAL) {

      for (int j = 0; j < summaryInformation_.length; j++) {
        try {
          StorableObject sobj = objMgr.getBusObj(device_, summaryInformation_[j]
              .getId(), summaryInformation_[j].getObjectClass());
          if (sobj instanceof BusinessObject) {

            // Each loaded object refreshes its listed entry in place and fires a changed event. An
            // object that cannot be loaded is skipped with its listed summary kept. If several
            // runs are present, the last one sets the run and the name.
            updateSummaryEntry((BusinessObject) sobj);
          }
          if (sobj instanceof ObservingRun) {
            setObsRun((ObservingRun) sobj);
            // Trick to set the name of folder to the name of ObsRun
            setName(((ObservingRun) sobj).getName());
          }
        } catch (ObjectIOException e) {
          continue;
        } catch (ObjectNotFoundException e) {
          continue;
        } // End try catch
      } // End for j

    } // End if

    firePropertyChangeEvent();

  } // End reconstructSummaryInformation

  public Summary findSummary(long id) {
    Summary[] summaries = getSummaryInformation();

    for (int j = 0; j < summaries.length; j++) {

      if (summaries[j].getId() == id) {
        return summaries[j];
      }
    }
    return null;
  }

  /**
   * @see org.renvivel.ohs.dfs.StorableObject#getDisplayName
   */
  public String getDisplayName() {
    return "Folder";
  }

  /**
   * Gets the filename suffix for this type of object.
   *
   * @return the filename suffix
   */
  public static String getSuffix() {
    return "sum";
  }

  /**
   * @see java.lang.Object#toString
   */
  public String toString() {

    // A folder without a node still prints.
    return "Folder[" + (dirNode_ == null ? "node=<none>" : "node=" + dirNode_.getId()) + ",media="
        + device_ + "]";

  }

  public void addObjectTableListener(ObjectTableListener lnr) {
    objectTableListeners.add(ObjectTableListener.class, lnr);
  }

  public void removeObjectTableListener(ObjectTableListener lnr) {

    objectTableListeners.remove(ObjectTableListener.class, lnr);

  }

  // This function is used to notify the listeners of catalogue change event.
  // Event types: 1 = added, 3 = changed, 5 = removed.
  private void fireObjectTableEvent(int eventType, Media device, DirectoryNode dir,
      long id, Class<? extends Object> objType) {

    ObjectTableEvent objEvent = new ObjectTableEvent(eventType, device, dir, id, objType);

    Object lnr;
    // Guaranteed to return a non-null array
    Object[] listeners = objectTableListeners.getListenerList();
    // process the listeners last to first, notifying those
    // that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      lnr = listeners[i + 1];
      if (listeners[i] == ObjectTableListener.class) {
        if (eventType == 1) {
          ((ObjectTableListener) lnr).tableObjectAdded(objEvent);
        } else if (eventType == 3) {
          ((ObjectTableListener) lnr).tableObjectChanged(objEvent);
        } else if (eventType == 5) {
          ((ObjectTableListener) lnr).tableObjectRemoved(objEvent);
        }
      }
    }

    // underlying change events can affect the validity of the
    // folder entry
    firePropertyChangeEvent();

  }

  public void postProecess() {

    // NOP
  }
}
