package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DebugUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseStorageMgr;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerOBTargetConstrainInfo;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerRunProperties;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerTimeInterval;

public class OpcDbaseMgr extends DbaseStorageMgr {

	static OpcDbaseMgr     singleton_=null;	
    public OpcDbaseMgr() {
        super(Media.PHASE1_DB);
    }

    private static Logger stdlog_ = Logger.getLogger(OpcDbaseMgr.class);
    

    protected void createRegistry() {
        registry_ = new Phase1HandlerRegistry();
    }

    /**
     * The connection is picked by class. Every connection this manager opens is therefore the one
     * for ObservingRun; the new instance only supplies that class.
     */
    protected Connection acquireConnection()
    throws ObjectIOException, SQLException {
        ObservingRun run = new ObservingRun();
        return acquireConnection(run.getClass());
    }

    /**
     * Not supported in this database.
     *
     * @param moi the information required for the changes
     * @throws ObjectIOException always
     */
    public void checkIn(StorageManager.MultiObjSpec[] moi) throws ObjectIOException {
        throw new ObjectIOException("Operation not supported in this database");
    }

    /**
     * No revision check is done in this database.
     *
     * @param moi the information required for the changes
     * @return always true
     * @throws ObjectIOException if any error occurs during the operation
     */
    public boolean verifyObject(StorageManager.MultiObjSpec[] moi)
    throws ObjectIOException {
        return true;
    }

    /**
     * Not supported in this database.
     *
     * @param idTypes the information required for the changes
     * @throws ObjectIOException always
     */
    public void checkOut(StorageManager.IdType[] idTypes) throws ObjectIOException {
        throw new ObjectIOException("Operation not supported in this database");
    }

    /**
     * Reads the object with the given identifier.
     * @param id standard object identifier
     * @param objType the class type required
     * @return the object, or null if nothing was read
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public StorableObject getObj(long id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        StorageManager.UnpackedStorableObject objSpec = read(id, objType);
        // A null read prints a stack trace and returns null instead of throwing, so callers must
        // check for null.
        if(objSpec==null){
             DebugUtils.stackTrace("SHOULDN'T HAPPEN");return null;
        }
        StorableObject sobj = objSpec.getObject();
        return sobj;
    }
    
    public StorableObject[] getObj(String otherTables, String whereClause, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        StorageManager.UnpackedStorableObject[] objSpec = read(otherTables, whereClause, objType);
        // Same null handling as the single-id read. An empty result gives an empty array, not
        // null.
        if(objSpec==null){
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");return null;
       }
       StorableObject[] sobj = new StorableObject[objSpec.length];
       // Unwraps each entry in read order, so result index i matches objSpec index i.
       for(int i=0;i<objSpec.length;i++)sobj[i]= objSpec[i].getObject();
       return sobj;
   }

    /**
     * Updates the object in the database.
     * @param obj the object to update
     * @param objType the class type required
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public void updateObj(StorableObject obj, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        update(obj, objType);
    }

    /**
     * Writes the object to the database under its own identifier.
     * @param obj the object to write
     * @param objType the class type required
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public void writeObj(StorableObject obj, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        // Writes with a null first argument and the object's own id. The object must therefore
        // already carry its identifier.
        write(null, obj.getId(), objType, new StorageManager.UnpackedStorableObject(obj));
    }

    /**
     * Removes the object with the identifier of the given object.
     *
     * @param obj the object to remove
     * @param objType the class type required
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public void deleteObj(StorableObject obj, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        // Deletes by identifier only; the object's other contents are not passed on. Compare
        // deleteWithObjCheck, which hands over the object itself.
        delete(null, obj.getId(), objType);
    }
    
    
    /**
     * Removes the given object, handing the object itself to the delete.
     *
     * @param obj the object to remove
     * @param objType the class type required
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public void deleteWithObjCheck(StorableObject obj, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
    	delete(obj, objType);
    }
    
    
    
    
    /**
     * Provide a textual representation for the storage manager
     */
    public String toString() {
        return "OpcDbaseMgr" +
        "[rootNode=" + getRoot() + "]";
    }
    
    /**
     * Reads an object of the opc database by its id in the database table (the id the dal
     * services give, so it is not converted from the unique form as <code>read</code> does).
     *
     * @param id the table id of the object
     * @param objType the class type required
     * @return the object read
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public StorableObject getDbObj(Integer id, Class objType)
    throws ObjectNotFoundException, ObjectIOException {
        Connection con = null;
        try {
            con = acquireConnection();
            return registry_.getHandler(objType).read(con, id.longValue()).getObject();
        } catch (java.io.IOException e) {
            throw new ObjectIOException(e);
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                releaseConnection(con);
            }
        }
    }

    /**
     * Gets the opc unique instance.
     * @return OpcDbaseMgr the unique opc instance.
     */
    public static OpcDbaseMgr getInstance() {
        // The instance is created lazily on the first call and reused afterwards. The public
        // constructor can still create further, separate instances.
        if (singleton_ == null) {
            singleton_ = new OpcDbaseMgr();
        }
        return singleton_;
    }

	/**
	 * The readme operations are not supported by this manager and always throw.
	 */
	public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
		throw new ObjectIOException("Object Not Implemented for this class");
	}

	public Readme populateReadmeFile(ObservingRun obsRun)
			throws ObjectIOException {
		throw new ObjectIOException("Object not impelemented for this class");
	}

	public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws ObjectIOException {
		throw new ObjectIOException("Object not impelemented for this class");
	}
    /**
     * Registers the phase 1 database handlers.
     */
    protected static class Phase1HandlerRegistry extends DbaseStorageMgr.HandlerRegistry {
        protected void initialiseRegistry() {
            // The base registry is filled first, then the phase 1 handlers are added. The queue,
            // time interval, run properties and target constraint handlers come from the phase 2
            // package.
            super.initialiseRegistry();
            stdlog_.debug("initialiseRegistry");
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
            register(new DbaseHandlerOBTargetConstrainInfo());
            register(new DbaseHandlerTimeInterval());
            register(new DbaseHandlerRunProperties());
            register(new DbaseHandlerReportCard());
            register(new DbaseHandlerCommentCard());
            register(new DbaseHandlerProposalSummaryDBFields());
            register(new DbaseHandlerQueue());
        }
    }
    

    
}
