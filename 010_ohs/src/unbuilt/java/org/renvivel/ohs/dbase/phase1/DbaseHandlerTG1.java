/*
 * Reads Target objects from a read-only targets table, where one long id packs a programme id and
 * a per-programme table index. The static helpers split and build that id with base 1000, and read
 * uses them to form the WHERE clause. read then copies one row into a fresh Target held in an
 * UnpackedStorableObject. write, update and delete always throw ObjectIOException. The logger and
 * the managed class are loaded through classForName, which turns a missing class into an Error.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseHandlerBaseTG;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 *    this class reads Target objects from the targets table of the phase1 db
 *
 */
public class DbaseHandlerTG1 extends DbaseHandlerBaseTG {

    /** category to do the logs with log4j */
    private static Category stdlog_ = 
      Category.getInstance(
        DbaseHandlerTG1.ownClass == null ? 
         DbaseHandlerTG1.ownClass = classForName("org.renvivel.ohs.dbase.phase1.DbaseHandlerTG1") :
         DbaseHandlerTG1.ownClass 
      );
        
    /** maximum number of targets per programme, used to encode the target ids */
    private static final int MAX_PHASE1_TARGETS = 1000; 
    /** Class required for log4j */ 
    static Class ownClass;   
    /** contains the Target class used as managed class */
    static Class targetClass;

    /** simply returns the managed class (Target here)
     *
     * @return the managed class
     */
    public Class getManagedClass() {
        // The first call loads the class and stores it in the static field, and later calls return
        // the cached value. The cast in read needs this class to be Target.
        return targetClass == null ?
          targetClass =
              classForName("org.renvivel.ohs.dfs.Target") :
          targetClass
        ;
    }
    
    /** decodes the table index from the id
     *
     * @param id the non-unique id of the object in the persistent store
     * @return the table id that is written in the table target associated
     * to the programme
     */
    static public int tableIndexFromId (long id) {
    	// The remainder of the id is the index within the programme, e.g. id 42007 gives 7.
    	// Indexes are only unambiguous from 0 to 999.
    	return (int) (id % MAX_PHASE1_TARGETS);
    }
    
     /** decodes the programme id from the id
     *
     * @param id the non-unique id of the object in the persistent store
     * @return the programme id the target is associated to
     */
    static public long programmeIdFromId (long id) {
    	// Integer division drops the index part, so id 42007 gives programme 42.
    	return id / MAX_PHASE1_TARGETS;
    }
     
     /** returns the id of the target based on programme id and table index
     *
     * @param progid the programme id
     * @param tableIdx the table index inside for the programme
     *
     * @return the id of the target based on programme id and table index
     */ 
    static public long idForPhase1Target (long progid, int tableIdx) {
    	// This is the inverse of the two decoders, e.g. (42, 7) gives 42007. An index of 1000 or
    	// more spills into the programme part: (1, 1000) gives 2000, which decodes as programme 2,
    	// index 0.
    	return progid * MAX_PHASE1_TARGETS + tableIdx;
    }
    
    /**
     * reads a Target object from the persistent store.
     *
     * @param st The statement to do DB calls
     * @param id the non-unique id of the object in the persistent store
     * @return  the UnpackedStorebleObject to be assembled in an appropriate way
     * by the invoking obejct
     *
     * @exception ObjectNotFoundException no object in the persistent store
     */
  
    public StorageManager.UnpackedStorableObject 
                                      read(Statement st, 
    			                               long id) 
                                     throws ObjectNotFoundException, 
                                     	 	IOException,
    					                     SQLException
    {
         // init vars with dummies 
        ResultSet    rs       = null;
      	// The new instance is cast to Target, so getManagedClass must name Target or this cast
      	// fails.
      	Target targRead = (Target)newInstance();
	      // The wrapper is built around targRead before the query runs. The fields set on targRead
	      // below are what the caller gets back.
	      StorageManager.UnpackedStorableObject
	                obj = new StorageManager.UnpackedStorableObject(targRead);

        // init other parameters
        String qstr = "SELECT * FROM targets WHERE id =" + tableIndexFromId(id) +
        	            " AND   programme_id =" + programmeIdFromId(id);
        // reads the table
        stdlog_.debug(qstr);
        
        // The id decodes into two columns, so id 42007 selects id 7 within programme_id 42.
        rs = st.executeQuery(qstr);
  	
        // uses just the fist hit of the query
        if (rs.next()) 
        {
          // init local vars
       
          targRead.setId(id);
      	  // Only the first row is used. Any further rows with the same id and programme are
      	  // ignored.
      	  targRead.setName(rs.getString("item_name"));
          // This is integer division, so any remainder is dropped: 3614 becomes 240.
          targRead.setRA((rs.getInt("r_a"))/15); 
          // The column is read as an int, so the declination carries no fraction.
          targRead.setDeclination(rs.getInt("dec"));
          // The comments column is copied as is. The name, RA and declination come from the row,
          // while equinox and epoch below are fixed.
          targRead.setUserComments(rs.getString("comments"));
          // const vaues so far
          targRead.setEquinox("J2000"); 
          // Equinox and epoch are the same constants for every target read, whatever the row
          // holds.
          targRead.setEpoch((float)2000.00);    
  	    } 
        // no hits found report the exception
        else 
        {
          // No matching row means the id is reported as not found instead of returning an empty
          // Target.
          throw new org.renvivel.ohs.persistence.ObjectNotFoundException(
                         "Object not found in database"
          );
        } // if (rs.next()...
        // closing the reading
        rs.close();
       
        // returning the obj  
        return obj;
    }
    
    /**
     * writing a Target object is not supported on this read only table
     *
     * @param st The statement to do DB calls
     * @param id the non-unique persistent identifier of the object
     *
     * @param obj the UnpackedStorepableObject to be written in the
     * storage
     *
     * @exception ObjectIOException the operation is not supported
     */
    
    public void write(Statement st, long id, 
    		      StorageManager.UnpackedStorableObject obj) 
            throws ObjectIOException 
    {    
	    // The statement, id and object are ignored. Every call fails, so callers may only read
	    // through this handler.
	    throw new ObjectIOException(
			"Operation not supported for this object"
		);
    }

    /**
     * updating a Target object is not supported on this read only table
     *
     * @param st The statement to do DB calls
     * @param id the non-unique persistent identifier of the object
     *
     * @param obj the UnpackedStorepableObject to be written in the
     * storage
     *
     * @exception ObjectIOException the operation is not supported
     */
    
    public void update(Statement st, long id, 
    		      StorageManager.UnpackedStorableObject obj) 
            throws ObjectIOException 
    {
      // Like write, this rejects every call without touching the statement.
      throw new ObjectIOException(
	        "Operation not supported for this object"
      );
    }
    
    /**
     * deletes a target object into the persistent store
     * this operation cannot be accepted on this read only table
     *
     * @param st The statement to do DB calls
     * @param id the non-unique persistent identifier of the object
     *
     * @exception ObjectIOException the operation cannot be done now
     * on this object
     */
    
    public void delete(Statement st, long id) 
    			throws ObjectIOException 
    {
        // throws always the exception
      throw new ObjectIOException(
	     "Operation not supported for this object"
      );  
    }

     /** gives a Class object by the name... the only purpose is to avoid
     * ols to be polluted by continuous try.. catches with the forName(...)
     * method....
     *
     * @param className the name of the class to be found out...
     * @return the desired Class object
     */
    static Class classForName(String className) {
    	// The null start is never returned. A lookup either succeeds or throws.
    	Class cl=null;
    	try {
	    cl= Class.forName(className);
        } catch (ClassNotFoundException e) {
	    // The checked exception becomes an Error, so callers need no try block. A missing class
	    // during static initialisation of stdlog_ makes the whole class fail to load.
	    throw new NoClassDefFoundError(e.getMessage());
        }
        return cl;
    }
   
}
