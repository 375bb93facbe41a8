package org.renvivel.ohs.phase2.apps.ot;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.QueueItemDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;

/**
 * A singleton responsible for the persistence capabilites specific to OT.
 */
public class Persistence extends OHSPersistence {
    /**
     * Version info.
     */
    public final String cvsID_ = "$Id: Persistence.java,v 1.8 2005/03/30 09:56:13 jdoe Exp $";

    /**
     * Establish the Logger stream .
     */
    protected static Logger stdlog_ = Logger.getLogger(Persistence.class);

    /*
     * ------------------------------------------------------------- attributes
     * ---------------------------------------------------------------
     */
    /**
     * This class implements a singleton object. Hence there is one object per
     * JVM. So this is a static variable.
     */
    private static Persistence instance_;

    /**
     * The logged or requesting user.
     */
    protected int userId_ = -1;

    /*
     * ------------------------------------------------------------- methods
     * ---------------------------------------------------------------
     */

    /**
     * Obtain a reference to the singleton.
     */
    public static Persistence getInstance() {
        // This is null until setInstance or startup has run.
        return instance_;
    }

    /**
     * Specify which is the current instance.
     * <p>
     * It also becomes the object manager.
     */
    public static void setInstance(Persistence instance) {
        instance_ = instance;
        // The same object also becomes the object manager, so replacing the instance replaces the
        // manager.
        setObjectManager(instance);
    }

    /**
     * Remove a number of OBs from a queue.
     */
    public void removeQueueItems(Queue queue, long[] obIds) {
        try {
            // The database is changed first. After a database failure the in-memory queue still
            // matches the stored queue, and the caller is told.
            QueueItemDBIO.removeQueueItems(queue.getId(), obIds);
            queue.removeQueueItems(obIds);
        } catch (SQLException e) {
            // database failures are reported to the caller
            stdlog_.error("Could not remove queue items", e);
            throw new RuntimeException("Could not remove queue items", e);
        }
    }

    /**
     * Set the status of a number of OBs.
     * <p>
     * The database is updated and so are the registered copies of the OBs.
     */
    public void markStatus(long[] OBIDs, String status) throws SQLException, ObjectNotFoundException, ObjectIOException {

        // The database is written for all ids before any registered copy is touched. Ids that are
        // not in the registry are only changed in the database.
        QueueManager.updateOBs(OBIDs, status, null, null);

        for (int j = 0; j < OBIDs.length; j++) {
            if (isInRegistry(OBIDs[j])) {
                stdlog_.debug("OB ids " + OBIDs[j]);
                Class c = Config.getCfg().getClassFromId(OBIDs[j]);
                // The cast requires every registered id here to resolve to a CalibrationBlock. Any
                // other class throws ClassCastException after the database has already been
                // updated.
                CalibrationBlock cb = (CalibrationBlock) getBusObj(Media.DBASE, OBIDs[j], c);
                cb.setStatus(status);
            }
        }
    }

    /**
     * Comment some OBs
     * <p>
     * This updates status, comment and grade of the OBs in the database and
     * refreshes the registered copies.
     */
    public void commentOBs(long[] OBIDs, String status, String obsComment, String obcGrade) throws ObjectNotFoundException,
            ObjectIOException, SQLException {

        QueueManager.updateOBs(OBIDs, status, obsComment, obcGrade);

        for (int j = 0; j < OBIDs.length; j++) {
            if (isInRegistry(OBIDs[j])) {

                Class c = Config.getCfg().getClassFromId(OBIDs[j]);
                stdlog_.debug("Class " + c);
                // The registered copy is reloaded instead of set field by field, so the new
                // comment and grade reach it as well as the status.
                refreshBusObj(Media.DBASE, OBIDs[j], c);
            }
        }

    }

    public static void startup() {
        // Each call builds a fresh instance and replaces both the singleton and the object
        // manager.
        setInstance(new Persistence());
    }

    public void shutdown() {
        ConnectionPool.shutdown();
        super.shutdown();
    }

    /**
     * Create a business object and add to regsitry and directory.
     */
    public BusinessObject createAndRegister(Media device, DirectoryNode dir, Class objType) throws ObjectIOException {

        BusinessObject sobj = new ObjectFactory().create(objType);
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // The new object and everything nested in it are registered under dir.
        objMgr.recursiveRegister(device, dir, sobj);
        return sobj;
    }

    /**
     * Create a new instance.
     */
    public void createNewInstance() {
        // The previous instance is no longer returned by getInstance.
        startup();
    }




    /** While true, the object events of registrations are not sent to the listeners. */
    private boolean supressEvents_ = false;

    public void setSupressEvents(boolean supress) {
        supressEvents_ = supress;
    }

    protected void fireObjectEvent(int eventId, Media device, DirectoryNode dir,
                                   DirectoryNode parent, StorableObject s, long id, Class cls) {
        if (!supressEvents_) {
            super.fireObjectEvent(eventId, device, dir, parent, s, id, cls);
        }
    }
} // end class Persistence
