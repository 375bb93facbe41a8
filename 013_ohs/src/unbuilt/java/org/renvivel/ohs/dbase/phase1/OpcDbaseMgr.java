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
 * Storage manager used to read or write objects directly in the phase 1 (OPC) database.
 */
public class OpcDbaseMgr extends DbaseStorageMgr {
    static OpcDbaseMgr singleton_= null;
    static Class phase1DbaseMgrClass;
    /**
     * The logger category comes from the class looked up by name; the Class is cached in
     * phase1DbaseMgrClass, and a failed lookup aborts class initialisation with
     * NoClassDefFoundError.
     */
    private static Logger stdlog_ = Logger.getLogger(phase1DbaseMgrClass == null ? (phase1DbaseMgrClass = classForName("org.renvivel.ohs.dbase.phase1.OpcDbaseMgr")) : phase1DbaseMgrClass);




    public OpcDbaseMgr() {
        super(Media.PHASE1_DB);
    }



protected void createRegistry() {
        // Installing this registry is what makes the phase 1 handlers available to this manager.
        registry_ = new Phase1HandlerRegistry();
}


    /**
     * Method acquireConnection.
     * @return Connection
     * @throws ObjectIOException
	 * @throws SQLException
     */
    protected Connection acquireConnection() throws ObjectIOException,SQLException {
        // A connection is picked by object class; the new ObservingRun is only used to obtain that
        // class.
        return(acquireConnection((new ObservingRun()).getClass()));
    }


   /**
     * Method checkIn.
     * @param objects
     * @throws ObjectIOException
     * Operation not supported in this database.
     */
    public void checkIn(StorageManager.MultiObjSpec[] objects) throws ObjectIOException{
        // Check-in is never supported here; every call throws.
        throw(new ObjectIOException("Operation not supported in this database"));
    }


   /**
     * @param objects Array of objects to be verified.
     * @return always <tt>true</tt>.
     * @throws ObjectIOException;
     */
    public boolean verifyObject(StorageManager.MultiObjSpec[] objects) throws ObjectIOException{
        // No check is made; any input, including an empty array, is accepted.
        return(true);
    }


    /**
     * Check out multiple objects.
     * @param objIds
     * @throws ObjectIOException always, since the operation is not supported in this database.
     */
    public void checkOut(StorageManager.IdType[] objIds) throws ObjectIOException{
        // Check-out is never supported here; every call throws.
        throw(new ObjectIOException("Operation not supported in this database"));
    }


    /**
     * @param objId ID of the object to read.
     * @return a persistence-capable object.
     * @throws ObjectNotFoundException if the object cannot be found.  
     */  
    public StorableObject getObj(long objId, Class objType) throws ObjectNotFoundException,ObjectIOException{
        StorageManager.UnpackedStorableObject obj = read(objId,objType);
        // A null result from read is not expected; it is logged with a stack trace and passed on
        // as null, not as an exception.
        if (obj==null) {
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return(null);
        }
        return(obj.getObject());
    }


    /**
     * @param attrName name of the attribute to be used to find the target object.
     * @param attrVal value of the attribute of the target object.
     * @param objType type of objects being read.
     * @return an array of objects that match the query
     * @throws ObjectIOException
     */
    public StorableObject[] getObj(String attrName, String attrVal, Class objType) throws ObjectNotFoundException,ObjectIOException {
        StorageManager.UnpackedStorableObject[] unpackedObjects = read(attrName,attrVal,objType);
        // A null array is handled as in the single-id lookup; otherwise the result keeps the order
        // returned by read.
        if (unpackedObjects==null){
            DebugUtils.stackTrace("SHOULDN'T HAPPEN");
            return(null);
        }
        StorableObject[] objects = new StorableObject[unpackedObjects.length];
        for (int a=0; a < unpackedObjects.length; a++)
            objects[a] = unpackedObjects[a].getObject();
        return(objects);
    }






    /**
     * @param obj - description of object to be locked/updated/unlocked
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     */
    public void updateObj(StorableObject obj,Class objType)  throws ObjectNotFoundException, ObjectIOException {
        update(obj,objType);
    }


    /**
     * Method writeObj.
     * @param obj
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    public void writeObj(StorableObject obj,Class objType) throws ObjectNotFoundException,ObjectIOException {
        // The cast to Connection selects the connection-taking overload of write; the object's own
        // id is the key.
        write((Connection)null,obj.getId(),objType,new StorageManager.UnpackedStorableObject(obj));
    }


    /**
     * @param obj - object to be deleted
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     */
    public void deleteObj(StorableObject obj,Class objType)  throws ObjectNotFoundException, ObjectIOException{
        // The cast to Connection selects the id-based overload of delete.
        delete((Connection)null,obj.getId(),objType);
    }


    /**
     * Method deleteWithObjCheck.
     * @param obj
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    public void deleteWithObjCheck(StorableObject obj,Class objType) throws ObjectNotFoundException,ObjectIOException {
        // Unlike deleteObj, this passes the whole object to the object-based overload of delete.
        delete(obj,objType);
    }




    public String toString() {
        StringBuffer buff = new StringBuffer("OpcDbaseMgr[rootNode=");
        buff.append(getRoot());
        buff.append("]");
        return(buff.toString());    
    }


    /**
     * Method getInstance.
     * @return OpcDbaseMgr
     */
    public static OpcDbaseMgr getInstance() {
        // Created on first call; every later call returns the same instance.
        if (singleton_ == null){
            singleton_ = new OpcDbaseMgr();
        }
        return(singleton_);
    }



    /**
     * Class Phase1HandlerRegistry.
     */
    protected static class Phase1HandlerRegistry extends DbaseStorageMgr.HandlerRegistry {
        protected void initialiseRegistry() {
            // The base registrations run first, so the phase 1 handlers below are added on top of
            // them.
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
     * Turns the checked ClassNotFoundException into an Error, so it can be used in static
     * initialisers.
     */
    static Class classForName(String className) {
        try{
            return(Class.forName(className));
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }


}
