package org.renvivel.ohs.dbase.phase1;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * This class manages the "opcdb" database used for Phase1 associated tables.
 * It has proposals, programme, obsrun, opcAttributes, scheduler, referee etc
 * all under "obsrun"
 *
 * @see org.renvivel.ohs.persistence.StorageManager
 *
 */
public class OpcDbaseMgr extends DbaseStorageMgr {
    /**
     * Lazily created by getInstance; creation is unsynchronised, so two threads calling it first
     * at the same time can each build an instance.
     */
    static OpcDbaseMgr singleton_ = null;
    static Class opcDbaseMgrClass;

    /**
     * The logger is keyed on this class, and the class object is looked up by name and cached in
     * opcDbaseMgrClass; a missing class surfaces as NoClassDefFoundError during static
     * initialisation.
     */
    private static Logger stdlog_= Logger.getLogger(opcDbaseMgrClass == null ? 
        opcDbaseMgrClass = loadClass("org.renvivel.ohs.dbase.phase1.OpcDbaseMgr") : opcDbaseMgrClass);


    /**
     * Constructor
     */
    public OpcDbaseMgr(){
        // Binds this manager to the Phase1 database medium; every handler registered below works
        // against that medium.
        super(Media.PHASE1_DB);
    };

    /**
     * Called by the base class to install the Phase1 handler set in place of any default registry.
     */
    protected void createRegistry() {
        registry_ = new Phase1HandlerRegistry();
    }
    
    protected Connection acquireConnection()
        throws ObjectIOException, SQLException {        
        // A connection is acquired through the ObservingRun handler, so a call with no object type
        // still needs ObservingRun to be registered.
        return acquireConnection(new ObservingRun().getClass());
    }
    
    /**
     * Unsupported in this database
     */
    public void checkIn(StorageManager.MultiObjSpec[] objsToCheckin) throws ObjectIOException {
      // Multi-object check-in is rejected rather than ignored, so callers learn the database
      // cannot take it.
      throw new ObjectIOException("Operation not supported in this database");
    }

    /**
     * Always true
     */
    public boolean verifyObject(StorageManager.MultiObjSpec[] objsToVerify) throws ObjectIOException {
      // Nothing is inspected; callers receive true even for an empty or null array.
      return true;
    }
    
    /**
     * Unsupported in this database
     */
    public void checkOut(StorageManager.IdType[] objsToCheckout) throws ObjectIOException {
      throw new ObjectIOException("Operation not supported in this database");
    }

    /**
     * Reads specified object form database
     * @param id      id of object
     * @param objType Class of object
     */
    public StorableObject getObj(long id, Class objType)
                throws ObjectNotFoundException, ObjectIOException {
        // A missing id is expected to raise ObjectNotFoundException from read; a null result is
        // treated as abnormal, logged with a stack trace, and returned as null.
        StorageManager.UnpackedStorableObject obj = read(id, objType);
        if (obj == null) {
            //this shouldn't happen for database classes
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return null;
        } else {
            return obj.getObject();
        }
    }

    /**
     * Reads an array of objects from the database
     *
     * @param attribName the name of the attribute whose value is used to
     *                   determine which Donbs to get from the database
     * @param attribValue the value of the attribute specified in attribName
     *                    to use to select the Donbs to be read
     * @param objType the type of the Donbs to be read
     * @return an array of Donbs of type objType resulting from the search
     */
    public StorableObject[] getObj(String attribName, String attribValue, Class objType)
                throws ObjectNotFoundException, ObjectIOException {
        // The lookup matches on one attribute name and value; an empty result array gives an empty
        // array back, while null gives null after a stack trace.
        StorageManager.UnpackedStorableObject[] obj = read(attribName, attribValue, objType);
        if (obj == null) {
            //this shouldn't happen for database classes
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return null;
        } else {
            // Each row is unpacked in order, so ret[i] corresponds to obj[i].
            StorableObject[] ret = new StorableObject[obj.length];
            for (int i = 0; i < obj.length; i++) {
                ret[i] = obj[i].getObject();
            }
            return ret;
        }
    }

    /**
     * Update this object in the database
     *
     * @param store the storable object that is to be updated in the database
     * @param objType the type of the object
     * @throws ObjectIOException on update failure.
     */
    public void updateObj(StorableObject store, Class objType)
                throws ObjectNotFoundException, ObjectIOException {
        update(store, objType);
    }
    
    /**
     * Write this ogbject to the database
     */
    public void writeObj(StorableObject store, Class objType)
                throws ObjectNotFoundException, ObjectIOException {
        // The object's own id is the key, with no parent object, so store must already carry its
        // id.
        write(null, store.getId(), objType,
                new StorageManager.UnpackedStorableObject(store));
    }
    
    /**
     * Delete the specified object
     */
    public void deleteObj(StorableObject store, Class objType)
                throws ObjectNotFoundException, ObjectIOException {
        // Deletes by id alone, with no check for objects that still refer to it;
        // deleteWithObjCheck does that check.
        delete(null, store.getId(), objType);
    }


    /**
     * Delete the specified object if no others are referring to it
     */
    public void deleteWithObjCheck(StorableObject store, Class objType)
                                throws ObjectNotFoundException, ObjectIOException {
        // The object-taking delete overload is the one that applies the reference check.
        delete(store, objType);
    }

    /**
     * Print a human readable form.
     */
    public String toString() {
      return "OpcDbaseMgr[rootNode=" + getRoot() + "]";
    }

    /**
     * Gets the singular instance of this class
     */
    public static OpcDbaseMgr getInstance() {
      // Not thread-safe: the null check and the assignment are not atomic.
      if (singleton_ == null) {
        singleton_ = new OpcDbaseMgr();
      }
      return singleton_;
    }

    /**
     * No readme is produced by this database; always returns null.
     */
    public String checkOutReadme(ObservingRun run) throws ObjectIOException {
       return null;
    }

    /**
     * Class used to load the registry of OPC capable classes.  All the supported classes
     * must be registered here.
     */
    protected static class Phase1HandlerRegistry extends HandlerRegistry {
        /**
         * The base registrations run first, then every Phase1 handler. A class with no handler
         * registered here cannot be stored by this manager.
         */
        protected void initialiseRegistry() {
            super.initialiseRegistry();
            stdlog_.debug("dbase.phase1.OpcDbaseMgr initialiseRegistry");
            register(new DbaseHandlerObsProgramme());
            register(new DbaseHandlerObsRun());
            register(new DbaseHandlerEsoUser());
            register(new DbaseHandlerOpcReferee());
            register(new DbaseHandlerTG1());
            register(new DbaseHandlerOR());
            register(new DbaseHandlerPanelObsRun());
            register(new DbaseHandlerCycle());
            register(new DbaseHandlerOpcPanel());
            register(new DbaseHandlerSchedRun());
            register(new DbaseHandlerReportCard());
            register(new DbaseHandlerCommentCard());
        }
    }

    /**
     * Turns a checked ClassNotFoundException into an Error, so static initialisers can call it
     * without a try block.
     */
    static Class loadClass(String className) {

        try {
           return Class.forName(className);
        } catch (ClassNotFoundException x) {
           throw new NoClassDefFoundError(x.getMessage());
        }

    }
}
