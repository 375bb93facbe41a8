package org.renvivel.ohs.phase2.apps.p2pp;

import java.util.Enumeration;

import org.apache.log4j.Category;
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
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * This is the folder factory.
 */
public final class FolderFactory
{
    private static Category stdlog_ =
            Category.getInstance(FolderFactory.class);

    /**
     * The static listener that will eventually be returned by {@link #getObjectListener()}.
     */
    private static Listener listener_ = new Listener();

    /**
     * Private constructor makes FolderFactory unconstructable.
     */
    private FolderFactory()
    {
    }


    /**
     * A static method that returns the local {@link org.renvivel.ohs.persistence.ObjectListener ObjectListener} for the
     * {@link org.renvivel.ohs.p2pp.Folder Folder} class, which keeps the folder summary information up to date.
     *
     * @return an object listener
     */
    public static ObjectListener getObjectListener()
    {
        return listener_;
    }

    /**
     * Returns the Folder corresponding to the specified base object in the specified device, performing lazy
     * instantiation.
     */
    public static Folder getFolder(Media media, DirectoryNode node)
            throws ObjectIOException
    {
        // Folders are registered with the persistence manager, so repeated calls for the same node
        // return the same Folder instead of creating a new one.
        Persistence objectManager = Persistence.getInstance();
        Folder folder = null;
        try
        {
            folder = (Folder) objectManager.getBusObj(media, node.getId(), Folder.class);
            // A cached Folder may still point at a different media or node object with the same
            // id, so it is re-bound to the ones given.
            if ( folder.getMedia() != media || folder.getNode() != node )
            {
                folder.setMediaNode(media, node);
            }
        }
        catch (ObjectNotFoundException onfe)
        {
            folder = new Folder();
            folder.setId(node.getId());
            folder.setMediaNode(media, node);
            objectManager.register(media, node, folder);
            // A new Folder has no summary yet, so it is rebuilt only after registration and
            // binding.
            folder.reconstructSummaryInformation();
        }
        if ( Media.DBASE.equals(media) && node.getParent() == null )
        {
            // The root of the database media is always shown under this fixed name, overriding any
            // stored name.
            folder.setName("ESO Database");
        }
        // Make sure the node keeps a pointer to this Folder, for convenience in viewing
        node.setObject(folder);
        return folder;

    }

    /**
     * Actively loads all the base objects in the given Media that already have directories in place.
     */
    public static void loadBaseObjects(Media media)
            throws ObjectIOException
    {
        Persistence objectManager = Persistence.getInstance();
        // Iterate over nodes, finding associated base objects
        DirectoryNode root = objectManager.getRoot(media);
        // Calling getFolder for each node creates and registers any missing Folder as a side
        // effect.
        Enumeration nodes = root.nodes();
        while ( nodes.hasMoreElements() )
        {
            DirectoryNode node = (DirectoryNode) nodes.nextElement();
            Folder folder = getFolder(media, node);
            // Hook up to corresponding obsrun
            folder.getObsRun();
        }
    }


    /**
     * An object listener for business objects. Listens for changes to the business objects in the local
     * {@link org.renvivel.ohs.persistence.Media Media} and reacts so that the folder summary information
     * is kept up to date.
     */
    private static class Listener
            implements ObjectListener, SystemStatusListener
    {

        /**
         * Constructs the listener and registers with P2PP for system status events
         */
        public Listener()
        {
            // Registration happens during static initialisation of FolderFactory, through
            // listener_.
            P2PP.addSystemStatusListener(this);
        }

        private boolean affectsSummaryInfo(ObjectEvent event)
        {
            // Only business objects (or objects not loaded) on the local media whose class the
            // configuration treats as user level change folder summaries.
            return (event.getStorableObject() == null
                    || event.getStorableObject() instanceof BusinessObject)
                    && Media.LOCAL.equals(event.getMedia())
                    && Config.getCfg().isUserLevel(event.getObjectClass());
        }

        /**
         * Respond to the specified ObjectEvent. If the event does not affect the summary information, then no action
         * is taken.
         */
        public void objectAdded(ObjectEvent event)
        {

            StorableObject storable = event.getStorableObject();

            if ( storable == null || !affectsSummaryInfo(event) )
            {
                return;
            }

            try
            {
                DirectoryNode node = event.getDirectoryNode();

                Folder folder = getFolder(event.getMedia(), node);

                // The folder listens to the object's property changes so that its summary follows
                // later edits.
                storable.addPropertyChangeListener(folder);

                // If this is a new BO creation, then add it to folder summary
                if ( event.getType() == 1 )
                {
                    folder.addSummaryEntry((BusinessObject) storable, null);
                }
            }
            catch (ObjectNotFoundException onfe)
            {
                stdlog_.error(onfe);
            }
            catch (ObjectIOException oioe)
            {
                // Problem with the folder; log it
                stdlog_.error(oioe);
            }
        }

        public void objectMoved(ObjectEvent event)
        {
            StorableObject object = event.getStorableObject();
            DirectoryNode oldNode = event.getOldDirectoryNode();
            DirectoryNode node = event.getDirectoryNode();

            if ( !affectsSummaryInfo(event) )
            {
                return;
            }

            try
            {
                // Both folders are resolved before anything changes, so a failure to load either
                // one leaves the listeners and summaries untouched.
                Folder oldFolder = getFolder(event.getMedia(), oldNode);
                Folder folder = getFolder(event.getMedia(), node);

                // Update object listeners
                if ( object != null )
                {
                    // The object can be null, for example when it is not loaded, but the summary
                    // is still moved by id and class.
                    object.removePropertyChangeListener(oldFolder);
                }

                // Move the summary entry, removing it from the old folder
                Summary summary = oldFolder.removeSummaryEntry(
                        event.getObjectId(), event.getObjectClass());

                // Continue updating object listeners
                if ( object != null )
                {
                    object.addPropertyChangeListener(folder);
                }
                folder.insertSummary(summary);

            }
            catch (ObjectIOException oioe)
            {
                // Problem with the folders; log it
                stdlog_.error(oioe);
            }
        }

        public void objectRemoved(ObjectEvent event)
        {
            StorableObject storable = event.getStorableObject();

            if ( !affectsSummaryInfo(event) )
            {
                return;
            }

            try
            {
                DirectoryNode node = event.getDirectoryNode();

                Folder folder = getFolder(event.getMedia(), node);
                if ( storable != null )
                {
                    storable.removePropertyChangeListener(folder);
                }
                folder.removeSummaryEntry(event.getObjectId(), event.getObjectClass());
            }
            catch (ObjectIOException oioe)
            {
                // Problem with the folder; log it
                stdlog_.error(oioe);
            }
        }

        /**
         * This does nothing.
         */
        public void objectRemovedFromRegistry(ObjectEvent event)
        {
            return;
        }

        /**
         * Listens for system status changes. When local storage becomes available, starts listening on the local
         * media and loads its base objects.
         */
        public void systemStatusChange(SystemStatusEvent event)
        {
            Persistence objectManager = Persistence.getInstance();
            // Event type 3 is the one that starts local listening and loading; every other status
            // is ignored.
            if ( event.getType() == 3 )
            {
                // Begin immediate listening on local media, as soon as it becomes available
                objectManager.addObjectListener(FolderFactory.getObjectListener());

                // Load base objects
                try
                {
                    FolderFactory.loadBaseObjects(Media.LOCAL);
                }
                catch (ObjectIOException ex)
                {
                    stdlog_.error(ex);
                }

            }
        }
    }
}
