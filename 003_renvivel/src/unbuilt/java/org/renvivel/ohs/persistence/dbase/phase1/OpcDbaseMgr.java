/*
 * A storage manager for the PHASE1_DB medium, built on DbaseStorageMgr. Reads, writes, updates and
 * deletes go through the inherited read, write, update and delete calls. createRegistry installs a
 * Phase1HandlerRegistry, and its initialiseRegistry adds the phase-1 handlers plus several phase-2
 * ones. Check-in, check-out and the readme operations throw ObjectIOException here, while
 * verifyObject accepts any input. A shared instance is available through getInstance.
 */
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

public class OpcDbaseMgr extends DbaseStorageMgr 
{
	
  /**
   * Holds the instance handed out by getInstance; it stays null until the first call.
   */
  static OpcDbaseMgr singleton_ = null;
  private static Logger stdlog_ = Logger.getLogger(OpcDbaseMgr.class);
  
    public OpcDbaseMgr ()
    {
        super(Media.PHASE1_DB);
    }
    
    /**
     * Overrides the base hook so that the registry holds the handlers listed in
     * Phase1HandlerRegistry.
     */
    protected void
    createRegistry ()
    {
        registry_ = new Phase1HandlerRegistry();
    }
    
	protected Connection
	acquireConnection() throws ObjectIOException, SQLException
	{
		// A new ObservingRun is built only for its class, so this no-argument form always asks for
		// the connection tied to ObservingRun.
		ObservingRun run = new ObservingRun();
		return acquireConnection(run.getClass());
	}
	
	public void
	checkIn(StorageManager.MultiObjSpec[] moi) throws ObjectIOException
	{
		throw new ObjectIOException("Operation not supported in this database");
	}
	
	public boolean
	verifyObject(StorageManager.MultiObjSpec[] moi) throws ObjectIOException
	{
		// moi is never examined, so every spec passes verification.
		return true;
	}

	public void
	checkOut(StorageManager.IdType[] idTypes) throws ObjectIOException
	{
		throw new ObjectIOException("Operation not supported in this database");
	}
	
    public StorableObject getObj (long id, Class objType) 
    throws ObjectNotFoundException, ObjectIOException
    {
        // When read yields null, a stack trace is produced through DebugUtils and null is returned
        // to the caller instead of an exception.
        StorageManager.UnpackedStorableObject objSpec = read(id, objType);
        if (objSpec == null) {
        	DebugUtils.stackTrace("SHOULDN'T HAPPEN");
        	return null;
        }
        StorableObject sobj = objSpec.getObject();
        return sobj;
    }

    public StorableObject[] getObj (String otherTables, String whereClause,
                                    Class objType)
    throws ObjectNotFoundException, ObjectIOException
    {
    	// otherTables and whereClause are passed unchanged to read, which uses them to select the
    	// rows.
    	StorageManager.UnpackedStorableObject[] objSpec =
    		read(otherTables, whereClause, objType);
    	if (objSpec == null) {
        	DebugUtils.stackTrace("SHOULDN'T HAPPEN");
        	return null;
        }
        // Each unpacked entry is unwrapped in the same order, so an empty array from read gives an
        // empty result, not null.
        StorableObject[] sobj = new StorableObject[objSpec.length];
        for (int i = 0; i < objSpec.length; i++) {
        	sobj[i] = objSpec[i].getObject();
        }
        return sobj;
    }
    
    public void updateObj (StorableObject obj, Class objType) 
    throws ObjectNotFoundException, ObjectIOException
    {
        update(obj, objType);
    }

    public void writeObj (StorableObject obj, Class objType) 
    throws ObjectNotFoundException, ObjectIOException
    {
        // The object's own id is used as the key, and null is passed as the first argument; the
        // object is wrapped in an UnpackedStorableObject for the write.
        write(null, obj.getId(), objType, new StorageManager.UnpackedStorableObject(obj));
    }

    public void deleteObj (StorableObject obj, Class objType) 
    throws ObjectNotFoundException, ObjectIOException
    {
        // Deletes by id only, unlike deleteWithObjCheck, which hands the whole object to the
        // two-argument delete.
        delete(null, obj.getId(), objType);
    }

    public void deleteWithObjCheck (StorableObject obj, Class objType) 
    throws ObjectNotFoundException, ObjectIOException
    {
        delete(obj, objType);
    }

    public String toString()
    {
    	return "OpcDbaseMgr[rootNode=" +
               getRoot() + "]";
    }

    /**
     * Builds the instance on the first call and returns that same one afterwards; the null check
     * has no synchronisation.
     */
    public static OpcDbaseMgr getInstance()
    {
    	if (singleton_ == null)
    	{
    		singleton_ = new OpcDbaseMgr();
    	}
    	return singleton_;
    }
    
    protected static class Phase1HandlerRegistry extends HandlerRegistry
    {
    	protected void
        initialiseRegistry()
        {
            // The base registrations run first, and then the handlers below are added in the
            // listed order.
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


	/**
	 * This and both populateReadme methods throw ObjectIOException for every run, since readme
	 * data is not provided by this manager.
	 */
	@Override
	public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
		throw new ObjectIOException("Object Not Implemented for this class");
	}

	@Override
	public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException {
		throw new ObjectIOException("Object not impelemented for this class");
	}
	
	@Override
	public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws ObjectIOException {
		throw new ObjectIOException("Object not impelemented for this class");
	}
}
