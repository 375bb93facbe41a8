package org.renvivel.ohs.phase2.apps.p2pp;

import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Controller class. It connects {@link Folder} objects with the persistence layer.
 * When any change occurs to a user-level object in local storage, it modifies the
 * Summary information in the affected folder.
 * <p>It also
 * implements lazy construction of {@link Folder} objects, so a folder and its summary
 * information are created when the folder is first requested.
 */
public final class FolderFactory {
    static private Logger stdlog_ = Logger.getLogger(FolderFactory.class);

    /**
     * The listener is created when this class loads, and its constructor registers with P2PP for
     * status signals. Object events are only followed after the status event handled in
     * systemStatusChange arrives.
     */
    static private Listener listener_ = new Listener();

    private FolderFactory() {
    }

    static public ObjectListener getObjectListener() {
        return listener_;
    }

    /**
     * Find Folder object for a directory node. Creates a new one if necessary and
     * reconstructs its summary information.
     */
    static public Folder getFolder(Media device, DirectoryNode dir) throws ObjectIOException {
        Persistence objMgr = Persistence.getInstance();
        Folder folder = null;
        try {
            // getBusObj throws ObjectNotFoundException when no folder is registered for this node.
            // The catch below then builds the folder lazily.
            folder = (Folder)objMgr.getBusObj(device, dir.getId(), Folder.class);

            // This is an identity comparison, so a folder registered with other Media or
            // DirectoryNode instances is re-pointed at the ones passed in.
            if (folder.getMedia() != device || folder.getNode() != dir) {
                // A business object has a copy of the Media and DirectoryNode object it is contained in.
                // Keep them up to date.
                folder.setMediaNode(device, dir);
            }
        } catch (ObjectNotFoundException e) {
            // In this case create a new one and keep track of it.
            folder = new Folder();
            folder.setId(dir.getId());
            folder.setMediaNode(device, dir);
            // Registering makes later calls for the same node take the lookup path above, so the
            // summary is rebuilt only when the folder is first created.
            objMgr.register(device, dir, folder);
            // Also, reconstruct summary tree.
            folder.reconstructSummaryInformation();
        }

        // Check to see which directory node is the Dbase root, and override
        // the description of it with "ESO Database".
        if (Media.DBASE.equals(device) && dir.getParent() == null) {
            // This applies on every call, so only the parentless DBASE root gets this name, and it
            // replaces any name set on it since.
            folder.setName("ESO Database");
        }

        // Every node passed through here is linked back to its folder. HierarchicalMenu's checks
        // read the folder through getObject() and rely on this link.
        dir.setObject(folder);

        return folder;
    }

    // Load the folders and observing runs directly under the root of a device.
    static public void loadBaseObjects(Media device) throws ObjectIOException {
        Persistence objMgr = Persistence.getInstance();
        DirectoryNode root = objMgr.getRoot(device);

        // The ObservingRun is not created until it is needed.
        // But want to ensure it exists to update the SummaryTree and
        // icons representing it.
        Folder folder;
        // Only direct children of the root are loaded here. Deeper folders are still built on
        // first request.
        Enumeration nodeEnum = root.nodes();
        while (nodeEnum.hasMoreElements()) {
            DirectoryNode node = (DirectoryNode)nodeEnum.nextElement();
            folder = getFolder(device, node);
            // This is called only to force the run to exist; the return value is not used.
            folder.getObsRun();
        }
    }

    private static class Listener implements ObjectListener, SystemStatusListener {
        public Listener() {
            // Listen to SystemStatus signals.
            P2PP.addSystemStatusListener(this);
        }

        private boolean affectsSummaryInfo(ObjectEvent ev) {
            // Only business objects (or objects not loaded) on LOCAL whose class is configured as
            // user-level change summaries. Objects on other media are ignored.
            return (ev.getStorableObject() == null || ev.getStorableObject() instanceof BusinessObject)
                            && Media.LOCAL.equals(ev.getMedia())
            // Check all user-level object types.
                            && (Config.getCfg().isUserLevel(ev.getObjectClass()));
        }

        public void objectAdded(ObjectEvent ev) {
            StorableObject sobj = ev.getStorableObject();
            if (sobj == null || !affectsSummaryInfo(ev)) {
                return;
            }

            // The folder becomes a property listener for every added event, whatever its type.
            try {
                DirectoryNode dir = ev.getDirectoryNode();
                Folder folder = getFolder(ev.getMedia(), dir);
                // Let the folder listen to changes in the object.
                sobj.addPropertyChangeListener(folder);

                // Add the object to its summary entry only for event type 1;
                // other types are handled through update events.
                if (ev.getType() == 1) {
                    folder.addSummaryEntry((BusinessObject)sobj, null);
                }
            } catch (ObjectNotFoundException e) {
                // Shouldn't happen here.
                stdlog_.error(e);
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }

        /**
         * Move the summary entry of the item from the folder of the old
         * directory to the folder of the new one.
         */
        public void objectMoved(ObjectEvent ev) {
            StorableObject sobj = ev.getStorableObject();
            DirectoryNode fromDir = ev.getOldDirectoryNode();
            DirectoryNode toDir = ev.getDirectoryNode();

            if (!affectsSummaryInfo(ev)) {
                return;
            }

            try {
                // Get folder object for old and new directory nodes.
                Folder oldFolder = getFolder(ev.getMedia(), fromDir);
                // Both folders are resolved before anything changes, so an IO failure on either
                // leaves the listener and the summary entry where they were.
                Folder newFolder = getFolder(ev.getMedia(), toDir);

                // Move the propertychangelistener over.
                if (sobj != null) {
                    sobj.removePropertyChangeListener(oldFolder);
                }

                // Remove the summary entry for the object from the oldFolder.
                Summary summ = oldFolder.removeSummaryEntry(ev.getObjectId(), ev.getObjectClass());

                // Move the propertychangelistener over.
                if (sobj != null) {
                    sobj.addPropertyChangeListener(newFolder);
                }

                // Insert the summary entry in the newFolder.
                newFolder.insertSummary(summ);
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }

        public void objectRemoved(ObjectEvent ev) {
            StorableObject sobj = ev.getStorableObject();
            if (!affectsSummaryInfo(ev)) {
                return;
            }
            
            try {
                DirectoryNode dir = ev.getDirectoryNode();
                Folder folder = getFolder(ev.getMedia(), dir);

                // Stop listening to changes in the object.
                if (sobj != null) {
                    sobj.removePropertyChangeListener(folder);
                }

                folder.removeSummaryEntry(ev.getObjectId(), ev.getObjectClass());
            } catch (ObjectIOException e) {
                stdlog_.error(e);
            }
        }

        public void objectRemovedFromRegistry(ObjectEvent ev) {
        }

        /**
         * Receives SystemStatusEvents. On a status event of type 3 it starts
         * listening to persistence events and loads the base objects of local
         * storage, so that their folders and summary trees exist.
         */
        public void systemStatusChange(SystemStatusEvent ev) {
            Persistence mMgr = Persistence.getInstance();
            // Other status types are ignored. Before a type 3 event, persistence changes do not
            // reach any folder summaries.
            if (ev.getType() == 3) {
                // Start listening to persistence events.
                mMgr.addObjectListener(getObjectListener());
                // Load ObservingRun objects into Local storage and generate
                // folder models and summary trees.
                try {
                    // A load failure is only logged; the object listener stays registered.
                    loadBaseObjects(Media.LOCAL);
                } catch (ObjectIOException e) {
                    stdlog_.error(e);
                }
            }
        }
    }

}
