package org.renvivel.ohs.p2pp;

import java.util.Enumeration;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;

/**
 * Factory for Folder objects.
 * This factory ensures that there is only one Folder object associated
 * with each DirectoryNode object. It automatically registers objects
 * with the persistence layer and maintains summary information.
 */
public final class FolderFactory {
  /**
   * The logger is shared by the factory and its Listener.
   */
  private static Category stdlog_ =
      Category.getInstance(FolderFactory.class);

  private static Listener listener_ = new Listener();

  private FolderFactory() {
  }

  /**
   * Return the object listener for the factory.
   */
  public static ObjectListener getObjectListener() {
    return listener_;
  } // getObjectListener


  /**
   * Return a folder for a directory entry. This will either retrieve or
   * create a folder depending on whether there is a StorableObject for
   * the Folder in the persistence layer.
   *
   * @param media specifies the media of the directory.
   * @param node is the directory entry for the folder wanted.
   */
  public static Folder getFolder(Media media, DirectoryNode node) throws
      ObjectIOException {
    // Each DirectoryNode gets exactly one Folder, whether found in persistence or created and
    // registered here.
    ObjectManager om = Persistence.getInstance();
    Folder folder = null;

    try {
      // Try to fetch the folder from the persistence layer.
      folder = (Folder) om.getBusObj(media, node.getId(), Folder.class);

      // Ensure it was fetched from the correct location.
      if ( (folder.getMedia() != media)
          || (folder.getNode() != node)) {
        // A cached folder can carry another media or node instance for the same id, so it is
        // re-pointed to the caller's media and node.
        folder.setMediaNode(media, node);
      }
    }
    catch (ObjectNotFoundException e) {
      // Folder was not found, so create it.
      folder = new Folder();
      // A new folder takes the node id so a later getBusObj finds it, and it is registered before
      // its summary is rebuilt.
      folder.setId(node.getId());
      folder.setMediaNode(media, node);
      om.register(media, node, folder);
      folder.reconstructSummaryInformation();

    } // catch

    if (Media.DBASE.equals(media) && node.getParent() == null) {
      // The database root folder is always named this way, overriding any stored name.
      folder.setName("ESO Database");
    }

    // Make sure the node has a pointer to the object.
    node.setObject(folder);
    return folder;
  } // getFolder

  /**
   * Load all base objects into the persistance layer.
   */
  public static void loadBaseObjects(Media media) throws ObjectIOException {
    // Only the direct children of the media root are loaded; deeper folders are created lazily by
    // getFolder.
    Enumeration en = Persistence.getInstance().getRoot(media).nodes();

    while (en.hasMoreElements()) {
      DirectoryNode node = (DirectoryNode) en.nextElement();
      // Calling getObsRun forces each top-level folder's observing run to be loaded now.
      Folder folder = getFolder(media, node);
      // Load the observing run of the folder.
      folder.getObsRun();
    } // while
  } // loadBaseObjects


  /**
   * This listener is responsible for adding event information to Folders.
   * This is performed for all user level business object events.
   */
  private static class Listener
      implements ObjectListener,
      SystemStatusListener {
    /**
     * Registers for status changes at construction; object events are listened to only after
     * systemStatusChange sees type 3.
     */
    public Listener() {
      P2PP.addSystemStatusListener(this);
    } // Constructor

    /**
     * Only user-level business objects on local media go into folder summaries, so events on
     * database media are ignored.
     */
    private boolean affectsSummaryInfo(ObjectEvent e) {
      // Only business objects (or objects not loaded) are kept in a summary.
      if ( (e.getStorableObject() == null || e.getStorableObject() instanceof BusinessObject)

           // Only local items are held in a summary.
          && Media.LOCAL.equals(e.getMedia())

           // Only user level items are held in a summary.
          && Config.getCfg().isUserLevel(e.getObjectClass())) {
        return true;
      }

      return false;
    } // affectsSummaryInfo

    public void objectAdded(ObjectEvent e) {
      StorableObject storeObj = e.getStorableObject();

      if (storeObj == null || ! (affectsSummaryInfo(e))) {
        return;
      } // if

      try {
        DirectoryNode node = e.getDirectoryNode();

        // Find the folder containing the new node.
        Folder folder = FolderFactory.getFolder(e.getMedia(), node);

        // The folder listens to the object's property changes so its summary follows later edits.
        storeObj.addPropertyChangeListener(folder);

        // Look for new objects (not cached).
        if (e.getType() == 1) {
          // Add the new object.
          folder.addSummaryEntry( (BusinessObject) storeObj, null);
        }
      }
      catch (ObjectNotFoundException ex) {
        FolderFactory.stdlog_.error(ex);
      }
      catch (ObjectIOException ex) {
        FolderFactory.stdlog_.error(ex);
      }
    } // objectAdded

    public void objectMoved(ObjectEvent e) {
      StorableObject storeObj = e.getStorableObject();
      DirectoryNode oldNode = e.getOldDirectoryNode();
      DirectoryNode newNode = e.getDirectoryNode();

      // The event can be ignored in specific cases.
      if (! (affectsSummaryInfo(e))) {
        return;
      } // if

      try {
        Summary info = null;

        // Find the old folder containing the object.
        Folder oldFolder = FolderFactory.getFolder(e.getMedia(), oldNode);

        // Find the new folder containing the object.
        Folder newFolder = FolderFactory.getFolder(e.getMedia(), newNode);

        // The stored object may be null on move or remove events, so listener moves are guarded
        // while the summary is still updated by id and class.
        if (storeObj != null) {
          storeObj.removePropertyChangeListener(oldFolder);
        }

        // The summary removed from the old folder is the one inserted into the new folder, so the
        // same entry is carried over.
        info = oldFolder.removeSummaryEntry(e.getObjectId(), e.getObjectClass());

        if (storeObj != null) {
          storeObj.addPropertyChangeListener(newFolder);
        }

        newFolder.insertSummary(info);
      }
      catch (ObjectIOException ex) {
        FolderFactory.stdlog_.error(ex);
      }
    } // objectMoved

    public void objectRemoved(ObjectEvent e) {
      StorableObject storeObj = e.getStorableObject();

      // The event can be ignored in specific cases.
      if (! (affectsSummaryInfo(e))) {
        return;
      } // if

      try {
        DirectoryNode node = e.getDirectoryNode();

        // Find the folder containing the object.
        Folder folder = FolderFactory.getFolder(e.getMedia(), node);

        if (storeObj != null) {
          storeObj.removePropertyChangeListener(folder);
        }

        // Remove the object removed event information from the table.
        folder.removeSummaryEntry(e.getObjectId(), e.getObjectClass());
      }
      catch (ObjectIOException ex) {
        FolderFactory.stdlog_.error(ex);
      }
    } // objectRemoved

    public void objectRemovedFromRegistry(ObjectEvent e) {
      // Nothing to do.
    } // objectRemovedFromRegistry

    public void systemStatusChange(SystemStatusEvent e) {
      ObjectManager om = Persistence.getInstance();

      // Status type 3 starts listening to object events and builds the local folders; the loaded
      // folders do not get event handling until then.
      if (e.getType() == 3) {
        // Create folder information for the local media.
        om.addObjectListener(FolderFactory.getObjectListener());
        try {
          FolderFactory.loadBaseObjects(Media.LOCAL);
        }
        catch (ObjectIOException ex) {
          FolderFactory.stdlog_.error(ex);
        }
      }
    } // systemStatusChange
  } // Listener class
}
