/*
 * Checks groups of phase-2 objects into and out of the phase-2 database, and builds summary lists
 * from queries that Config defines. Check-in first finds the Observing Run through the calibration
 * block's nested "ObsRun" id. It then requires service mode (or visitor mode where Config allows
 * it for the instrument), an acceptable period, no existing obs_blocks row for the block, and,
 * when enabled, matching instrument package versions. Only after that does it store the objects in
 * insertionOrder_. Check-out requires every matching obs_blocks status to be "D" or "-" and then
 * deletes in the reverse of that order.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.DbaseStorageMgr;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;

public class DbaseMgr extends DbaseStorageMgr {

  private static Logger stdlog_ =
    Logger.getLogger(org.renvivel.ohs.persistence.dbase.phase2.DbaseMgr.class);

  /**
   * When true, checkIn also requires the Observation Description's IP version to equal the
   * Observing Run's; it defaults to on.
   */
  private boolean enforceObsRunIPVersionOnCheckIn = true;

  /**
   * A null or empty array means every period is accepted by isAcceptablePeriod.
   */
  private int[]  acceptablePeriods = null;

  /**
   * checkIn stores objects in this class order and checkOut deletes them in the reverse order.
   */
  private static final Class[] insertionOrder_ = {Target.class, ConstraintSet.class,
  																								ObservationBlock.class, 
      																						CalibrationBlock.class,
    	    																					ObservationDescription.class,
      	  																					ObservingRun.class};

  public DbaseMgr()
  {
    super(Media.PHASE2_DB);
  }

  public void setEnforceIPVersionCheck(boolean enforce) {
    enforceObsRunIPVersionOnCheckIn = enforce;
  }

  public boolean getEnforceIPVersionCheck() {
    return enforceObsRunIPVersionOnCheckIn;
  }

  /**
   * Installs the phase-2 registry, which adds the block, target, description, constraint, queue
   * and mask handlers.
   */
  protected void createRegistry()
  {
    registry_ = new Phase2HandlerRegistry();
  }
  /**
   * Passes CalibrationBlock.class to the class-keyed overload, so the no-argument form always uses
   * the connection chosen for that class.
   */
  protected Connection acquireConnection()
    throws org.renvivel.ohs.core.utilities.ObjectIOException,
    java.sql.SQLException {
  	// Default to phase2.
  	return acquireConnection(CalibrationBlock.class);
  }

  /**
   * Runs one SELECT DISTINCT over the columns Config lists for objType and appends one Summary per
   * row to sumVec. Column values are stored under the folder property at the same index, so the
   * column and property arrays must line up.
   */
  void addObjectFileEntry(Statement stmt, Vector sumVec, Class objType, String table,
      									  String nonOpsMode, String extraClauses)
      throws java.sql.SQLException
  {
      Config cfg = Config.getCfg();
      String dbTables = cfg.summaryDbaseTables(objType);
      String[] dbColumns = cfg.summaryDbaseColumns(objType);
      String[] colProps = cfg.folderColumnProperties(objType);
      StringBuffer buf = new StringBuffer();

      // Joins the columns with commas, e.g. {"id","name"} gives "id,name", with no trailing comma.
      for (int j=0; j < dbColumns.length; j++)
      {
          buf.append(dbColumns[j]);
          if (j < dbColumns.length - 1)
              buf.append(",");
      }
      String sql = "SELECT DISTINCT " + buf + " FROM " + dbTables;
      // Operations-mode users get only extraClauses as a filter; every other user always gets
      // nonOpsMode, with extraClauses ANDed on when non-empty.
      if (cfg.isOperationsModeId(getUserId())) {
          if (extraClauses.length() > 0)
              sql = sql + " WHERE " + extraClauses;
		  } else {
          sql = sql + " WHERE " + nonOpsMode;
          if (extraClauses.length() > 0)
              sql = sql + " AND " + extraClauses;
      }

      stdlog_.debug("sql = " + sql);
	  
      ResultSet rs = stmt.executeQuery(sql);
      while (rs.next())
      {
          Summary sum = new Summary();
          sum.setObjectClass(objType);
          for (int j=0; j < dbColumns.length; j++)
          {
              // JDBC columns are 1-based, hence j + 1.
              Object obj = rs.getObject(j + 1);  // parameter 1 == dbColumns[0]
              // A column named "id" or ending in "_id" or ".id" holds a table id; it is converted
              // to the unique id for objType, which is stored both as the Summary id and as a Long
              // property.
              if (dbColumns[j].equals("id") ||dbColumns[j].endsWith("_id") || 
              	  dbColumns[j].endsWith(".id"))
              {
                 sum.setId(Config.getCfg().tableToUniqueId(((Number) obj).longValue(), objType));
                 sum.setPropertyValue(colProps[j], new Long(sum.getId()));
              }
              else
                 sum.setPropertyValue(colProps[j],obj);
          }
          sumVec.addElement(sum);
      }
      rs.close();
  }

	/**
	 * Wraps any SQL or IO failure in an ObjectIOException that carries only the original message.
	 */
	public byte[] downloadInstrumentPackage(String instrument, float version) 
		throws ObjectIOException {
		byte[] rc = null;
		
		try {
	  	rc = InstrumentPackageDBIO.getIPData(instrument, version);
	  } catch (SQLException esql) {
	  		throw new ObjectIOException(esql.getMessage());
	  } catch (IOException eio) {
	  		throw new ObjectIOException(eio.getMessage());
	  }
  	return rc;
  }

	/**
	 * Performs no check and accepts every input.
	 */
	public boolean verifyObject( org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] mos )
    throws org.renvivel.ohs.core.utilities.ObjectIOException {
    return true;
  }
    
  public void checkIn( org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] mos )
    throws org.renvivel.ohs.core.utilities.ObjectIOException {
    // Copies each spec whose class appears in insertionOrder_ into orderedMOS, grouped by that
    // class order and keeping input order within a class.
    MultiObjSpec[] orderedMOS = new MultiObjSpec[mos.length];
    IdType[] idTypes = new IdType[ mos.length ];
	    
    int index = 0;
    for( int k = 0; k < DbaseMgr.insertionOrder_.length; ++k )
    {
       Class objType = DbaseMgr.insertionOrder_[k];
			    
       for( int j = 0; j < mos.length; ++j )
         if( objType == mos[j].getCls() )
           orderedMOS[index++] = mos[j];
         }

	  // The id list keeps the input order; it is used only to find the block's id for the
	  // duplicate check.
	  for( int j = 0; j < mos.length; ++j )
      idTypes[j] = new IdType( mos[j].obj.getObject().getId(), mos[j].getCls() );

    String calBlkId = getCalBlkId( idTypes );   
    try {
    		// Every validation below runs before multiStore, so a failed check writes nothing.
    		ObservingRun or = getObservingRun (mos); 
    	// only service-mode runs, or visitor-mode runs where the instrument allows it
  		if ( !or.getObsMode().equalsIgnoreCase("S") && !(or.getObsMode().equalsIgnoreCase("V") 
  		    &&  Config.getCfg().isVMOBCheckinAllowed(or.getInstCode())) ) 
  			throw new ObjectIOException(
  				"Only objects for service-mode Observing Runs\ncan be checked-in.");
   
  		if (!isAcceptablePeriod(or))
  			throw new ObjectIOException("This OB/CB (for period " + or.getPeriod() + ") can not be checked-in" +
  									" as it is not in the acceptable set of check-in periods."); 

  		// check not already checked-in
  		ensureNotAlreadyCheckedIn (calBlkId);
    	  
    	// check the OB's instrument package version matches the Obs Run's
    	if (enforceObsRunIPVersionOnCheckIn) {
    		ensureCorrectIPVersion (mos, or);
    	}
		} catch (java.sql.SQLException e) {
            // Database errors raised during validation reach the caller as ObjectIOException.
            throw new ObjectIOException (e);
		}
     
    multiStore( orderedMOS );
  }

	/**
	 * Any row in obs_blocks for the block's table id means it was already checked in, whatever its
	 * status.
	 */
	private void ensureNotAlreadyCheckedIn (String calBlkId) throws org.renvivel.ohs.core.utilities.ObjectIOException,
			java.sql.SQLException {
        Connection con = null;
        Statement stmt = null;
        try
        {
            con = acquireConnection();
            stmt = con.createStatement();

            String sql = "SELECT status"
                        +" FROM obs_blocks "
                        +" WHERE ob_id IN (" + calBlkId + ")";

            stdlog_.debug("ensureNotAlreadyCheckedIn: sql = " + sql);
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next())
               throw new ObjectIOException ("This object is already checked-in!\n\n" +
               "Please use the database browser to ensure that\n" +
               "the checked-in items are as you wish them.\n\n" +
               "If you have serious problems, contact User Support for help");
        }
        finally
        {
            // The statement is closed inside try so that the connection is released even if close
            // fails.
            if (con != null)
            {
                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                finally
                {
                    releaseConnection(con);
                }
            }
        }
	}
    
    /**
     * Compares the float IP versions with exact equality. For example, a run at 84.1 and an OB
     * saved at 84.0 fail, and the message tells the user to refresh and re-save. The block lookup
     * serves only to reject data that has no OB or CB.
     */
    private void ensureCorrectIPVersion (MultiObjSpec[] mos, ObservingRun or)
       throws org.renvivel.ohs.core.utilities.ObjectIOException, java.sql.SQLException
    { 
       float obsRunIPVersion = -1;
       float obIPVersion = -1;
       
    	UnpackedStorableObject cBlock = getCalBlkUnpackedStorableObject( mos );
    	if (cBlock == null)
    		throw new ObjectIOException ("No OB or CB located in data.");
   	
  		obsRunIPVersion = or.getIPVersion();
     		
  		UnpackedStorableObject oduso = getODUnpackedStorableObject( mos );
  		if (oduso == null) 
  			throw new ObjectIOException ("Observation Description not located in data.");
  			
  		ObservationDescription od = (ObservationDescription) oduso.getObject();
  		obIPVersion = od.getIPVersion();
  		if (obIPVersion != obsRunIPVersion)
  			throw new ObjectIOException ("The IP Version of the OB (v" + obIPVersion +
  					") does not match the IP Version expected for that Obs Run (expected v" + obsRunIPVersion + ")\n" +
  					"Please Download/Refresh your Observing Runs,\n" +
  					"open and save all OBs to be checked in,\n" +
  					"and then proceed with the Check-in.");
    }
    
    private boolean isAcceptablePeriod (ObservingRun or)
      throws org.renvivel.ohs.core.utilities.ObjectIOException {
    
    		// With no period restriction configured, every run passes.
    		if (acceptablePeriods == null || acceptablePeriods.length <= 0) return true;
    	
    		int period = or.getPeriod();
    		// Linear search: with periods {80, 81}, a run in period 82 returns false and check-in
    		// is refused.
    		for (int i = 0; i < acceptablePeriods.length; ++i) {
    			if (period == acceptablePeriods[i])
    				return true;
    		}
    		return false;
    } 
    
    /**
     * Loads the run through the OpcDbaseMgr singleton. A not-found exception is reduced to its
     * message, so a missing run always surfaces as ObjectIOException.
     */
    private ObservingRun getObservingRun (MultiObjSpec[] mos) 
       		throws org.renvivel.ohs.core.utilities.ObjectIOException, java.sql.SQLException
    { 
    		ObservingRun rc = null;
    	
    		UnpackedStorableObject cBlock = getCalBlkUnpackedStorableObject( mos );
    		if (cBlock == null)
    			throw new ObjectIOException ("No OB or CB located in data.");
   	
   			// getObsRunId yields -1 unless the block is a CalibrationBlock, so an ObservationBlock
   			// alone ends here.
   			long orId = getObsRunId (cBlock);
   			if (orId == -1)
   				throw new ObjectIOException ("Invalid Observing Run Id: " + orId);
     		
   			String error = "unknown error.";
   			try {
   				rc = (ObservingRun) OpcDbaseMgr.getInstance().
                   getObj( orId, ObservingRun.class );
      	} catch (org.renvivel.ohs.persistence.ObjectNotFoundException e) { error = e.getMessage(); }
     		if (rc == null)
      		throw new ObjectIOException ("Observing Run for id: " + orId + " not found in database: " + error);
    	
    		return rc;
    }
  /**
    * Checks that the status of the objects allows check-out, then deletes
    * them in reverse insertion order.
    */
   public void checkOut (IdType[] idTypes)
    throws org.renvivel.ohs.persistence.ObjectNotFoundException,
    org.renvivel.ohs.core.utilities.ObjectIOException
  {

    IdType[] orderedIdTypes = new IdType[idTypes.length];

    int index = 0;
    // Walks insertionOrder_ backwards, so ObservingRun entries are deleted first and Target
    // entries last.
    for (int k = DbaseMgr.insertionOrder_.length - 1; k >= 0; --k)
    {
      Class objType = DbaseMgr.insertionOrder_[ k ];

      for (int j = 0; j < idTypes.length; ++j)
        if (objType == idTypes[j].objType)
        {
          stdlog_.debug("checkOut: Will delete: " + idTypes[j]);
          orderedIdTypes[index++] = idTypes[j];
        }
    }

    try
    {
    	// The status check covers the ids before any delete, so a blocked status leaves everything
    	// in place.
    	checkStatus (idTypes);
    }
    catch (java.sql.SQLException e)
    {
    	e.printStackTrace();
      throw new ObjectIOException (e);
    }
    multiDelete (orderedIdTypes);
  }

  private void checkStatus (IdType[] idTypes)
  		throws org.renvivel.ohs.persistence.ObjectNotFoundException,
  					org.renvivel.ohs.core.utilities.ObjectIOException, java.sql.SQLException
  {
        Connection con = null;
        Statement stmt = null;
        try
        {
            con = acquireConnection();
            stmt = con.createStatement();

            String sql = "SELECT status"
                        +" FROM obs_blocks "
                        +" WHERE ob_id IN (" + getCalBlkId(idTypes) + ")";

            stdlog_.debug("checkStatus: sql = " + sql);
            ResultSet rs = stmt.executeQuery(sql);
            // No matching row means the block is not in the database at all.
            if (!rs.next()) throw new ObjectNotFoundException ("Objects not found in database");
            for (		; ;) {
                String status = rs.getString("status");
                // Rows are read until exhausted; the first status other than "D" or "-" aborts
                // with the row's status in the message.
                if ("D".equals(status) || "-".equals(status)) {
		            if (!rs.next())
        		      	 break; // stop checking if have found all rows that could be matched.                
        			} else {
        				// Any other status blocks check-out; throw an exception.
        				throw new ObjectIOException ("This object cannot now be checked out.\n" +
                   "It has been passed to the telescope team for execution at a later date.\n" +
                   "status = " + status);
        		}
            }
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                finally
                {
                    releaseConnection(con);
                }
            }
        }
  	
  }

  /**
   * Returns the table id of the first OB or CB found, as text for an SQL IN list, or an empty
   * string when there is none. For example, a unique id that maps to table id 42 becomes "42, "
   * and is trimmed to "42".
   */
  private String getCalBlkId (IdType[] idTypes)
  {
      StringBuffer rc = new StringBuffer();
      int j;
      for (j = 0; j < idTypes.length; ++j)
      {
          if ((idTypes[j].objType == CalibrationBlock.class)||
          (idTypes[j].objType == ObservationBlock.class))
              break;
      }
      // no OB or CB among the ids
      if (j >= idTypes.length)
          return rc.toString();
      Long idLong = new Long(Config.getCfg().uniqueToTableId(idTypes[j].id));
      rc.append(idLong.toString() + ", ");
      // Removes the trailing ", " separator.
      if (rc.length() > 0)
          rc.setLength(rc.length() - 2);
      return rc.toString();
  }

  private UnpackedStorableObject
    getCalBlkUnpackedStorableObject( MultiObjSpec[] mos )
  {
    UnpackedStorableObject rc = null;

    // The loop ends at the first CalibrationBlock or ObservationBlock, so later blocks are
    // ignored.
    for( int j = 0; rc == null && j < mos.length; ++j )
    {
      if( mos[j].getCls() == CalibrationBlock.class || mos[j].getCls() == ObservationBlock.class )
         rc = mos[j].obj;
    }

    return rc;
  }

   private UnpackedStorableObject
    getODUnpackedStorableObject( MultiObjSpec[] mos )
  {
    UnpackedStorableObject rc = null;

    for( int j = 0; rc == null && j < mos.length; ++j )
    {
      // Takes the first Observation Description in the array.
      if( mos[j].getCls() == ObservationDescription.class )
         rc = mos[j].obj;
    }

    return rc;
  }

  private long getObsRunId(UnpackedStorableObject cBlk)
  {
    long rc;

    // Only a CalibrationBlock carries the nested "ObsRun" id; anything else returns -1.
    if (cBlk.getObject() instanceof CalibrationBlock)
    {
      rc = cBlk.getNestedObjId("ObsRun");
    }
    else
    {
      rc = -1;
    }

    return rc;
  }

  public String toString()
  {
    return "DbaseMgr[rootNode=" + getRoot() + "]";
  }

	public int[] getAcceptablePeriods() {
		return acceptablePeriods;
	}

	public void setAcceptablePeriods(int[] acceptablePeriods) {
		this.acceptablePeriods = acceptablePeriods;
	}

    /**
     * Adds the phase-2 handlers after the base registry's own initialisation.
     */
    protected static class Phase2HandlerRegistry
      extends DbaseStorageMgr.HandlerRegistry
    {
      protected void initialiseRegistry()
      {
        super.initialiseRegistry();
	
	stdlog_.debug("dbase.phase2.DbaseMgr initialiseRegistry");

        register(new DbaseHandlerCB());
        register(new DbaseHandlerOB());
        register(new DbaseHandlerTG());
        register(new DbaseHandlerOD());
        register(new DbaseHandlerCS());
        register(new DbaseHandlerQueue());
        register(new DbaseHandlerMaskQueue());
        register(new DbaseHandlerMask());
      }
    }
}
