package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.EphemerisFile;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Handler for the persistence of <code>CalibrationBlock</code> and subclasses of
 * objects in the database.
 *
 */

public class DbaseHandlerCB extends DbaseIOHandler{

    private static Logger           stdlog_     = Logger.getLogger( DbaseHandlerCB.class );
    /**
     * Resolved once when the class loads. read and getObTypeFromDatabaseId qualify tables as
     * db..table, while write, update and delete use the bare obs_blocks name, so those act on the
     * database the statement's connection is using.
     */
    private static String obrepDbName_= Config.getCfg().getDbName(ObservationBlock.getSuffix());
        
  /**
   * The OB type specific character code is returned - for instance, a
   * character 'O' for OBs. This method is meant to be overridden by subclasses
   * of <code>DbaseHandlerCB</code>
   *
   * @return Type character code for this type of OB.
   */
    protected String getType()
    {
        // write and update store this code unchanged, but read compares the column with its
        // upper-cased form. An override therefore has to return upper case for its rows to be
        // found again.
        return "C";
    }

    /**
     * Returns the class that this handler is responsible for.
     *
     * @return The class object.
     */

    public Class getManagedClass() {

        return CalibrationBlock.class;
    }

    /**
     * The OB type specific part of the object instance is read. An
     * instance of a <code>CalibrationBlock</code> subclass is passed to the method and its attributes are
     * filled in accordingly. A default implementation is provided which doesn't need to be overriden by
     * subclasses that don't implement any additional parameters.
     *
     * @param rs The <code>ResultSet</code> representing the database
     * table row.
     * @param ob The instance of <code>ObservationBlock</code> to
     * which the attributes should be added. The actual object will be
     * an instance of the subclass required.
     * @param uso The <code>UnpackedStorableObject</code> object. This object should
     * be passed to the <code>read</code> method as it enables extra
     * information such as the creation date to be set.
     *
     * @exception SQLException If a database error occurs.
     */

    protected void readAdditional(ResultSet rs, CalibrationBlock ob,  StorageManager.UnpackedStorableObject uso) throws SQLException
    {

    }

    
   /**
     * The OB type specific field for extra calibration specifications is returned.
     * This class returns an empty string. Subclasses should override
     * this method to return a parsed string (or form) of calibration requirements specific to 
     * that type of OB.
     */

    protected String getCalibrationRequirements(CalibrationBlock cb)
    {
     return "";
    }

    /**
     * Returns the id in the Time Interval table of the corresponding Time Interval. This method is meant to be
     * overridden by subclass handlers.
     */
    protected long getTimeIntId(CalibrationBlock cb){
	// A return of 0 makes write and update skip both TimeIntervalDBIO calls and store ti_id = 0.
	return 0;

    }

    /**
     * Returns the id in the Time Interval table of the corresponding sidereal Time Interval. This method is meant to be
     * overridden by subclass handlers.
     */
    protected long getSTTimeIntId(CalibrationBlock cb){
	return 0;

    }

    /**
     * Returns the Instrument Package version that should/can be used to characterize this OB.
     * Defaut implementation in here, could be overriden to different behaviour.
     * @return -1 - none
     *          0 = unused parameter
     * 		 number = exact instrument package version
     */
    protected float getIPVersion(CalibrationBlock cb){
    	return cb.fetchIPVersionFromOd();
    }
  
    /**
     * Returns the Observation Grade that characterizes the quality the this OB should be executed.
     */
    protected String getObsGrade(CalibrationBlock cb){
      return "";
    }

    
    /**
     * Reads the data for a specific instance of the class.
     *
     * @param con The JDBC <code>Statement</code> connected to the database.
     * @param id The database id of the object to be read.
     *
     * @return The <code>UnpackedStorableObject</code> object for this object containing all information to reconstruct the
     * object on the server side.
     *
     * @exception ObjectNotFoundException If the object referenced by id
     * could not be found.
     * @exception IOException If an IO error occurs.
     * @exception ObjectIOException If another error occurs for the object linked to the
     * listed by the id argument.
     * @exception SQLException If a database error occurs.
     */
    public  StorageManager.UnpackedStorableObject read(Statement con, long id) throws ObjectNotFoundException,
    										  IOException,
										  ObjectIOException,
										  SQLException  {

        ResultSet rs = null;

        String sql, instrument;
        long 	tiId;
        float	ipversion=-1;
        long	lastModTime;
        ObservationBlock obsblk;
        TemplateSignature[] tsList;

        CalibrationBlock bo = (CalibrationBlock) newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(bo);
        // read the OB row joined with the instrument and ipversion of its OD;
        // the OD itself is added to the UnpackedStorableObject as a nested object id.
        stdlog_.debug("!!!!!!!! ID = "+id);

		// The join pairs each OB row with the obs_descriptions row whose od_id equals its ob_id,
		// so an OB and its OD share one database id. Only rows whose type equals the upper-cased
		// getType() code are read.
		sql = "SELECT "+obrepDbName_+"..obs_blocks.* , "+obrepDbName_+"..obs_descriptions.instrument, "+obrepDbName_+
			"..obs_descriptions.ipversion" +
			" FROM "+obrepDbName_+"..obs_blocks, "+obrepDbName_+"..obs_descriptions"+
			" WHERE "+obrepDbName_+"..obs_blocks.ob_id ="+id+ " AND ob_id = "+obrepDbName_+
			"..obs_descriptions.od_id" +
			" AND type = '"+getType().toUpperCase()+"'";

        // In operations mode any owner's row can be read. Otherwise a row owned by another user is
        // not found and ObjectNotFoundException is thrown.
        if (! Config.getCfg().isOperationsModeId(userId_))
        	sql += " AND "+obrepDbName_+"..obs_blocks.user_id ="+userId_;

        stdlog_.debug("CLASS DbaseHandlerCB.UnpackedStorableObject - read: sql = "+sql);
        rs = con.executeQuery(sql);

		if (rs.next()) {
			bo.setId(Config.getCfg().tableToUniqueId(rs.getLong("ob_id"), getManagedClass()));
       		bo.setDbaseId(rs.getLong("ob_id"));
       		instrument = rs.getString("instrument");	
        
			// let the handler for the specific OB type read its attributes from the rs
			// which are then put in bo
        	readAdditional(rs,bo,uso);

			// The OD's unique id is built from ob_id, not from a separate column, because of the
			// shared id used in the join above.
			uso.addNestedObjId("Od", Config.getCfg().tableToUniqueId(rs.getLong("ob_id"), ObservationDescription.class));
         	uso.addNestedObjId("ObsRun", Config.getCfg().tableToUniqueId(rs.getInt("run_id"), ObservingRun.class));

       		// creation_date, obsComments, userComments and local_storage_id are trimmed without a
       		// null check, so a NULL in any of them throws. inst_comments alone may be NULL.
       		bo.setCreationDate(new Long(rs.getString("creation_date").trim()));
       		bo.setName(rs.getString("item_name"));
       		bo.setObsComments(rs.getString("obsComments").trim());
            if (rs.getString("inst_comments") != null) 
                bo.setInstrumentComments(rs.getString("inst_comments").trim());
       		bo.setStandard(rs.getBoolean("repeats"));
       		bo.setStatus(rs.getString("status"));
       		bo.setUserPriority(rs.getInt("userPriority"));
       		bo.setExecutionTime(rs.getInt("execution_time"));
       		bo.setUserComments(rs.getString("userComments").trim());
       		// The version goes to the OD and is also kept in ipversion for the instrument lookup
       		// after the result set is closed.
       		bo.putIPVersionToOd(rs.getFloat("ipversion"));
       		ipversion = rs.getFloat("ipversion");
       		bo.setCloneParentId(new Long(rs.getString("local_storage_id").trim()));
			bo.setOwnerId(rs.getInt("user_id"));
			lastModTime = rs.getLong("last_mod_date");
			// Kept for the TimeIntervalDBIO reads, which run after rs is closed.
			tiId = rs.getInt("ti_id");
		}else{
        	throw new ObjectNotFoundException("Object not found in database");
        }

		// Closed before the nested DBIO reads reuse the same Statement. Under JDBC, running
		// another query on a Statement closes its open ResultSet anyway.
		rs.close();
        
        // Now load extra stuff which is NOT contained in the OB table
		// this is only for ObservationBlock

		if( ObservationBlock.class.equals(getManagedClass())){
			obsblk = (ObservationBlock)bo;
            
            Instrument inst = InstrumentList.getInstance().getInstrument(instrument, ipversion);
            if(inst==null){
                // An ipversion of -1 means none and is shown as 0 in the message.
                if( ipversion < 0 )
                    ipversion = 0;
                throw new ObjectNotFoundException("The OB could not be loaded as the Instrument Package " + instrument + " v" + ipversion + " was not found.");
            }
			
            tsList = TemplateSigDBIO.read(con, inst, id);

			// Only the first signature is used. An empty array or a null first entry leaves the
			// template signature unset and masks unread.
			if( tsList.length >=1 && tsList[0] !=null){
				obsblk.setTemplateSignature(tsList[0]);
				if( inst.hasMasks() ){
					// Mask index 0 matches the index used by write.
					MaskDBIO.read(con, tsList[0], 0, id);
				}
			}

			TimeInterval[] tiList = TimeIntervalDBIO.read(con, tiId, TimeInterval.STANDARD_TI_TYPE);
			obsblk.setTimeIntervals(tiList);
			tiList = TimeIntervalDBIO.read(con, tiId, TimeInterval.SIDEREAL_TI_TYPE);
			obsblk.setSTTimeIntervals(tiList);
        }
			bo.setLastModifiedDate(lastModTime);
            stdlog_.debug("@@@@@@@@@ Database id "+bo.getDbaseId());
		return uso;
	}

    /**
     * Implements interface for the ob and od elements.
     */
    public  StorageManager.UnpackedStorableObject read(Connection con, long id)
	throws ObjectNotFoundException,
	IOException,
	ObjectIOException,
	SQLException  {
	java.sql.Statement stmt = con.createStatement();
        
	StorageManager.UnpackedStorableObject obj = read(stmt,id);
	CalibrationBlock cb = (CalibrationBlock) obj.getObject();
        
	if( cb instanceof ObservationBlock ){
	    ObservationBlock ob = (ObservationBlock)cb;
	    // This runs for any ObservationBlock instance, after the Statement-based read, and uses
	    // the Connection directly.
	    FindingChart[] fcs = FindingChartsDBIO.read(con, id, false);
	    ob.setFindingCharts(fcs);
                
	    EphemerisFile eph = EphFilesDBIO.read(con, id);
	    // The ephemeris file is attached only when one is present.
	    if( eph.hasEphemerisFile() ) ob.setEphemerisFile(eph);

	}
        
	return obj;
    }
	
    /**
     * The OB type specific part of the object is written to the
     * database. An instance of <code>cb</code> is passed to the method and its attributes are
     * written accordingly. This implementation provides a default
     * implementation and can be overridden in subclasses.
     *
     * @param con The JDBC <code>Statement</code> connected to the database.
     * @param id The database id that the new object should have.
     * @param uso The <code>UnpackedStorableObject</code> object. This object should
     * be passed to the <code>read</code> method as it enables extra
     * information such as the creation date to be set.
     *
     *
     * @exception SQLException If a database error occurs.
     * @exception ObjectIOException If an IO error has occurred.
     */
    public void write(Statement con, long id, StorageManager.UnpackedStorableObject uso)
    										   throws SQLException,
					       							  ObjectIOException{
        String sql;
        StringBuffer sb;
        CalibrationBlock cb = (CalibrationBlock)uso.getObject();
		Config cfg = Config.getCfg();
		cfg.uniqueToTableId(uso.getNestedObjId("ObsRun"));

        if( cb instanceof ObservationBlock){
            ObservationBlock ob = (ObservationBlock)cb;
            TimeInterval[] tiVls = ob.getTimeIntervals();
            // Time intervals are written before the obs_blocks row.
            if( getTimeIntId(cb)!=0 ) {
                TimeIntervalDBIO.write(con, id, tiVls, TimeInterval.STANDARD_TI_TYPE);
            }
            tiVls = ob.getSTTimeIntervals();
            if(getTimeIntId(cb)!=0 ) {
                TimeIntervalDBIO.write(con, id, tiVls, TimeInterval.SIDEREAL_TI_TYPE);
            }
            ObservationDescription od = ob.getOd();
            
            stdlog_.debug("!!!!!!!!!! OD Name "+od.getName() );
            
        }

        // Update the ob status only if the obs run is a VM 
        ObservingRun or = cb.getObsRun();
        // When the run's instrument code allows it and the obs mode is "V" (case ignored), the
        // stored status is replaced with "+". The run must not be null.
        if (AppConfig.getAppConfig().canCheckInVMOBs(or.getInstCode()) && or.getObsMode().equalsIgnoreCase("V")) 
            cb.setStatus("+");
        
        int execTime  = cb.getExecutionTime();

        // The 21 values below must follow the column order of the INSERT exactly: ob_id, user_id,
        // run_id, repeats, tp_id, cs_id, ti_id, item_name, obsComments, userComments,
        // inst_comments, calibrationReq, userPriority, execution_time, status, type,
        // creation_date, last_mod_date, obs_grade, instrPkgVersion, local_storage_id.
        sb = new StringBuffer();

        sb.append(id);
        sb.append(",");
        // The insert stores the object's own owner, while update stores userId_.
        sb.append(cb.getOwnerId());
        sb.append(",");
        sb.append(cfg.uniqueToTableId(uso.getNestedObjId("ObsRun")));
        sb.append(",");
        sb.append(cb.getStandard() ? 1 : 0);
        sb.append(",");
        sb.append(cfg.uniqueToTableId(uso.getNestedObjId("Target")));
        sb.append(",");
        sb.append(cfg.uniqueToTableId(uso.getNestedObjId("ConstraintSet")));
        sb.append(",");
        sb.append(getTimeIntId(cb));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(cb.getName()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(cb.getObsComments()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(cb.getUserComments()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(cb.getInstrumentComments()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(getCalibrationRequirements(cb)));
        sb.append(",");
        sb.append(cb.getUserPriority());
        sb.append(",");
        // An execution time of 0 is inserted as NULL. update writes 0 as 0, and read's getInt
        // returns 0 for NULL, so both read back as 0.
        if( execTime == 0){
            sb.append("NULL");
        }else{ 
            sb.append(cb.getExecutionTime());
        }
        sb.append(",");
      
        sb.append(SqlUtils.sqlEscapedString(cb.getStatus()));
        sb.append(",");
        sb.append("'");
        sb.append(getType());
        sb.append("'");
        sb.append(",");
        sb.append(cb.getCreationDate());
        sb.append(",");
        sb.append(cb.getLastModifiedDate());
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(getObsGrade(cb))); 
        sb.append(",");
        // instrPkgVersion always gets this fixed text. read takes the version from
        // obs_descriptions.ipversion instead.
        sb.append(SqlUtils.sqlEscapedString("NOT USED"));
        sb.append(",");
        sb.append("'");
        // Stored quoted as text and parsed back with trim and new Long in read.
        sb.append(cb.getCloneParentId());
        sb.append("'");

        sql = "INSERT INTO obs_blocks\n (ob_id, user_id, run_id, repeats, tp_id, cs_id, ti_id, "+
            "item_name, obsComments, userComments,inst_comments , calibrationReq, userPriority, execution_time, status, type, creation_date, last_mod_date, obs_grade, instrPkgVersion, local_storage_id)\n"+
            " VALUES ("+sb+")";


        stdlog_.debug("dbase.phase2.DbaseHandlerCB.write: "+sql);
        // The obs_blocks row goes in before the template signature, masks and extra constraints
        // that are keyed by the same id.
        con.executeUpdate(sql);
        
        if( cb instanceof ObservationBlock){
            ObservationBlock ob = (ObservationBlock)cb;
            TemplateSignature at = ob.getTemplateSignature();            
            // Write the template signature tables only if the template signature is set
            if( at !=null){
                TemplateSigDBIO.write(con, id, new TemplateSignature[]{at}, true);
                Instrument instrument = at.getInstrument();
                if( instrument.hasMasks() ){
                    MaskDBIO.write(con, at, 0, id);
                }
            }
            
            // write the extra constraints table.
            ProcessExtraConstraints.write(con, ob.getConstraintSet(), ob.getOd().getInstrument(), ob.getOd().getIPVersion(), id);
        }
    }

    /**
     * Implements the interface for the service elements.
     */
    public void write(Connection con, long id, StorageManager.UnpackedStorableObject uso)
    										   throws SQLException,
					       							  ObjectIOException{
	
        Statement stmt = con.createStatement();
        // Row-level data is written first, then finding charts and the ephemeris file through the
        // Connection. FindingChartsDBIO.write is called even when fc is null; the null case is
        // only logged.
        write(stmt,id,uso);
        CalibrationBlock cb = (CalibrationBlock)uso.getObject();
        if( cb instanceof ObservationBlock){
            long runId = Config.getCfg().uniqueToTableId(uso.getNestedObjId("ObsRun"));
            ObservationBlock ob = (ObservationBlock)cb;
            
            FindingChart[] fc = ob.getFindingCharts();
            if( fc ==null  ) stdlog_.debug("NO FINDING CHARTS AVAILABLE");
        
            FindingChartsDBIO.write(con, id, runId, fc);
            if( ob.hasEphemerisFile() ){
                EphFilesDBIO.write(con, id, ob.getEphemerisFile() );
            }
        }
    }

    /**
     * 	Implements the interface for the service elements.
     */
    public void update(Connection con, long id, StorageManager.UnpackedStorableObject uso)
    										   throws SQLException,
					       							  ObjectIOException{
	
        Statement stmt = con.createStatement();
        // Only finding charts are refreshed here. Ephemeris files stay as stored.
        update(stmt,id,uso);
        CalibrationBlock cb = (CalibrationBlock)uso.getObject();
        if( cb instanceof ObservationBlock){
            long runId = Config.getCfg().uniqueToTableId(uso.getNestedObjId("ObsRun"));
            ObservationBlock ob = (ObservationBlock)cb;
            
            FindingChart[] fc = ob.getFindingCharts();
            if( fc ==null  ) stdlog_.debug("NO FINDING CHARTS AVAILABLE");
        
            FindingChartsDBIO.update(con, id, runId, fc);
        }
    }

    /**
     * The OB type specific part of the object is attempted to be
     * updated in the database. The object with the given id is replaced by the one supplied.
     *
     * @param con The JDBC <code>Statement</code> connected to the database.
     * @param id  The id that the new object should have. Must be the same as the id of the object to be replaced.
     * @param uso <code>UnpackedStorableObject</code> that is used to pass the unpacked
     * information of the object to the storage handling methods.
     *
     * @exception SQLException If a database error occurs.
     */

    public void update(Statement con, long id, StorageManager.UnpackedStorableObject uso) throws SQLException{
        CalibrationBlock cb = (CalibrationBlock)uso.getObject();
        String sql;
        StringBuffer sb;
		Config cfg = Config.getCfg();

        if( cb instanceof ObservationBlock){
            ObservationBlock ob = (ObservationBlock)cb;
            TimeInterval[] tiVls = ob.getTimeIntervals();
            if( getTimeIntId(cb)!=0 ) {
                TimeIntervalDBIO.update(con, id, tiVls, TimeInterval.STANDARD_TI_TYPE);
            }
            tiVls = ob.getSTTimeIntervals();
            if(getTimeIntId(cb)!=0 ) {
                TimeIntervalDBIO.update(con, id, tiVls, TimeInterval.SIDEREAL_TI_TYPE);
            }

        }

        sb = new StringBuffer();
        sb.append("ob_id = ");
        sb.append(id);
        // Outside operations mode the row is re-owned by userId_, and the WHERE clause limits the
        // change to that user's rows. In operations mode the owner is kept.
        if( ! Config.getCfg().isOperationsModeId(userId_) ){
        	sb.append(", user_id = ");
        	sb.append(userId_);
        }
        sb.append(", run_id = ");
        sb.append(cfg.uniqueToTableId(uso.getNestedObjId("ObsRun")));
        sb.append(", repeats = ");
        sb.append(cb.getStandard() ? 1 : 0);
        sb.append(", tp_id = ");
        sb.append(cfg.uniqueToTableId(uso.getNestedObjId("Target")));
        sb.append(", cs_id = ");
        sb.append(cfg.uniqueToTableId(uso.getNestedObjId("ConstraintSet")));
        sb.append(", ti_id = ");
	sb.append(getTimeIntId(cb));
        sb.append(", item_name = ");
        sb.append(SqlUtils.sqlEscapedString(cb.getName()));
        sb.append(", obsComments = ");
        sb.append(SqlUtils.sqlEscapedString(cb.getObsComments()));
        sb.append(", userComments = ");
        sb.append(SqlUtils.sqlEscapedString(cb.getUserComments()));
        sb.append(", inst_comments = ");
        sb.append(SqlUtils.sqlEscapedString(cb.getInstrumentComments()));
        sb.append(", calibrationReq = ");
        sb.append(SqlUtils.sqlEscapedString(getCalibrationRequirements(cb)));

        sb.append(", userPriority = ");
        sb.append(cb.getUserPriority());
        sb.append(", execution_time = ");
        // Written as is, so 0 stays 0, unlike the NULL used by the insert.
        sb.append(cb.getExecutionTime());

        sb.append(", status = ");
        sb.append(SqlUtils.sqlEscapedString(cb.getStatus()));
        sb.append(", type = ");
        sb.append("'");
        sb.append(getType());
        sb.append("'");
        sb.append(", creation_date = ");
        sb.append(cb.getCreationDate());
        sb.append(", last_mod_date = ");
        sb.append(cb.getLastModifiedDate());
        sb.append(", obs_grade = ");
        sb.append(SqlUtils.sqlEscapedString(getObsGrade(cb)));
        // instrPkgVersion is not in the SET list, so update keeps its stored value.
        sb.append(", local_storage_id = ");
        sb.append("'");
        sb.append(cb.getCloneParentId());
        sb.append("'");

        if (!Config.getCfg().isOperationsModeId(userId_)) { 
            sql = "UPDATE obs_blocks SET "+sb+" WHERE ob_id = "+id+" AND user_id = "+userId_;
        } else {
            sql = "UPDATE obs_blocks SET "+sb+" WHERE ob_id = "+id;
        }

        stdlog_.debug("dbase.phase2.DbaseHandlerCB.update: "+sql);
        // The affected-row count is not checked, so an id or owner that matches no row changes
        // nothing and raises no error.
        con.executeUpdate(sql);
        
        if( cb instanceof ObservationBlock){
        	
            ObservationBlock ob = (ObservationBlock)cb;
            TemplateSignature at = ob.getTemplateSignature();
            if( at != null){
                TemplateSigDBIO.update(con, id, new TemplateSignature[]{at}, true);
            }
        }
    }

    /**Finds the type of the OB from the database
     *@param obId Database Id of the Observation block
     *@return the Type of the OB.
     */
    public static String getObTypeFromDatabaseId(long obId) throws SQLException{
    	
        Connection con = null;
        Statement stmt = null;
        ResultSet rs= null;
        Config cfg = Config.getCfg();
        SQLException error = null;
        String type = null;
        
        try{
        	
            con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
            												 cfg.getDbUserName(),
            												 cfg.getDbPassword() );
			stmt = con.createStatement();
			String sql = "SELECT "+obrepDbName_+"..obs_blocks.type" +
						" FROM "+obrepDbName_+"..obs_blocks "+
						"where "+obrepDbName_+"..obs_blocks.ob_id = " + obId;
			rs = stmt.executeQuery(sql);
			// If several rows matched, the last one's type is returned.
			while(rs.next()){
				type = rs.getString("type");
            }
		}catch(SQLException e){
			error = e;
		}finally{
			try{
				if(rs != null) rs.close();
			}catch(SQLException e){
				if(error == null) error = e;
			}
			try{
				if(stmt != null) stmt.close();
			}catch(SQLException e){
				if(error == null) error = e;
			}
			// The connection goes back to the pool whether or not the query failed.
			ConnectionPool.getPool().releaseConnection(con);
		}

		if(error!= null){
			// Only the message is carried over. The SQL state, error code and cause of the
			// original exception are dropped.
			throw new SQLException(error.getMessage());
		}

		if(type == null){
			// A missing row surfaces as an unchecked IllegalArgumentException, not an
			// SQLException.
			throw new IllegalArgumentException("No Template Exists on the database for this OB");
		}

		return type;
	}

	/**
     * Deletes the <code>ObservationBlock</code> with the given id.
     *
     * @param con The JDBC <code>Statement</code> connected to the database.
     * @param id The unique id of the object.
     *
     * @exception ObjectIOException If some other error occurs.
     * @exception SQLException If a database related error occurs.
     */
    public void delete(Statement con, long id) throws ObjectIOException,SQLException{

        // Delete always restricts to userId_, even in operations mode, unlike read and update.
        String sqlText = "DELETE FROM obs_blocks WHERE ob_id = "+id+" AND user_id = "+userId_;
        stdlog_.debug(sqlText);
        if( con.executeUpdate(sqlText) == 0 ){
            return;
        }

    	// Dependent rows keyed by the OB id are removed after the obs_blocks row. Masks are
    	// deleted whether or not the instrument uses them.
    	TemplateSigDBIO.delete(con, id, true);
    	MaskDBIO.delete(con, id);
        TimeIntervalDBIO.delete(con, id, TimeInterval.STANDARD_TI_TYPE);
        TimeIntervalDBIO.delete(con, id, TimeInterval.SIDEREAL_TI_TYPE);
        FindingChartsDBIO.delete(con, id);
		EphFilesDBIO.delete(con, id);
    }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        obrepDbName_ = dbName;
    }
}
