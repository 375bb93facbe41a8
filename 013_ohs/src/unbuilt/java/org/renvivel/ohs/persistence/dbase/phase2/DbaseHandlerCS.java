package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Database handler for ConstraintSet objects. The main fields live in one constraint_sets row
 * keyed by cs_id. The extra constraints live in a separate table under the same id.
 */
public class DbaseHandlerCS extends DbaseIOHandler {

    // logging facility
    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerCS.class);

    /**
     * Resolved once, when the class loads. Only read qualifies the table with this database name.
     * Write, update and delete use the bare table name, so they act on the connection's current
     * database.
     */
    static private String obrepDbName = null;

    //--------------------------------------------------------------------------

    /** Resolves the name of the database holding the constraint sets.
     */
	static {
	    obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
	}
    //--------------------------------------------------------------------------

    /** Return the class of the managed object.
     * @return Object Class.
     */
	public Class getManagedClass() {
	    return ConstraintSet.class;
	}

    //--------------------------------------------------------------------------

    /** Main method to read a generic object from the database. the object
     *  to be read MUST be a ConstraintSet.
     * @param stmt - Statement used to execute the SQL query.
     * @param id - Id identifying the constraint set in the database.
     * @return StorageManager.UnpackedStorableObject - It contains an instance of the
     *             ConstraintSet object read from the database.
     * @throws ObjectNotFoundException - If the object doens't exixts an exception
     *                                   is thrown.
     * @throws IOException
     * @throws SQLException
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
            throws ObjectNotFoundException, IOException, SQLException {
 
        ResultSet rs = null;
         // create a ConstraintSet object to be filled by the field of the db
        ConstraintSet cs = (ConstraintSet)newInstance();
        StorageManager.UnpackedStorableObject uso =
            new StorageManager.UnpackedStorableObject(cs);

        //now retrieve and add the ExtraConstraints.
        //this is a separate table in the database, so it has to be handled apart
        ProcessExtraConstraints.read(stmt, id, cs);
        
        //execute the sql query
        String sql =
	    "SELECT * FROM  " + obrepDbName + "..constraint_sets" +
	    " WHERE cs_id =" + id;
        
	// Outside operations mode the read only matches rows owned by the current user. Another user's
	// set therefore reads as not found.
	if(!Config.getCfg().isOperationsModeId(userId_)) {
	    sql = sql + " AND " + obrepDbName + "..constraint_sets.user_id = " + userId_;
	}

	stdlog_.debug("CLASS DbaseHandlerCS - read: sql = " + sql);
	
        rs = stmt.executeQuery(sql);

	
	// Only the first row is used. A missing row, or one removed by the owner filter, becomes
	// ObjectNotFoundException. The extra constraints have already been read into cs by this point.
	if (!rs.next())
	  throw new ObjectNotFoundException("Object not found in database");

	stdlog_.debug("CLASS DbaseHandlerCS - read: Name = " + rs.getString("item_name"));

	// The cs_id table key is turned into the unique id for the ConstraintSet class.
	cs.setId(Config.getCfg().tableToUniqueId(rs.getLong("cs_id"), ConstraintSet.class));
	cs.setName(rs.getString("item_name"));
	cs.setCloneParentId(rs.getLong("local_storage_id"));
	cs.setOwnerId(rs.getInt("user_id"));
	// Padding stored in the column is dropped; a null item_description leaves the description unset.
	String description = rs.getString("item_description");
	if (description != null) cs.setDescription(description.trim());
	cs.setSeeing(rs.getFloat("seeing"));
	cs.setSkyTransparency(ConstraintSet.fromDbSkyTransparency(rs.getString("sky_transparency")));
	cs.setAirmass(rs.getFloat("airmass"));
	cs.setFractionalLunarIllumination(rs.getFloat("fli"));
	// moon distance is stored in milliarcseconds
	cs.setMoonAngularDistance(rs.getInt("moon_distance")/3600000);
	cs.setStrehlRatio(rs.getFloat("strehl_ratio"));
      
	rs.close();
	return uso;
    }

    //--------------------------------------------------------------------------

    /** Method to write a ConstraintSet object fileds to the database.The write
     * is always the first step so the table will be empty (no entries may be
     * already present) and the proper table name is readable directly from the
     * ConstraintSet object.
     * @param stmt Statement used to execute the SQL query.
     * @param id Id needed to identify the object in the database table.
     * @param obj An object containing an instance of the  ConstraintSet to be
     *                   written to the database.
     * @throws SQLException
     **/
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
        throws SQLException {
	
	ConstraintSet cs =(ConstraintSet) obj.getObject();
	
	stdlog_.debug("CLASS DbaseHandlerCS - write:");
	ResultSet rs ;       // ResultSet of the SQL
	String instrument = null;
	float ipv = 0;
	
	//execute the sql query
	StringBuffer buf = new StringBuffer();
        // Reads the instrument and IP version of the matching obs description. With several rows
        // the last one wins. With none, instrument stays null and ipv stays 0. A negative version
        // is clamped to 0.
        buf.append("SELECT instrument,ipversion from obs_descriptions where od_id = " + id);
	rs = stmt.executeQuery(buf.toString());
	
	while(rs.next()){
	    ipv = rs.getFloat("ipversion");
	    instrument = rs.getString("instrument");
	    if(ipv < 0) ipv = 0;
	}
	
	// The values must stay in the same order as the column list of the INSERT below.
	StringBuffer sb = new StringBuffer();
	sb.append(id);
	sb.append(",");
	sb.append(cs.getOwnerId());
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(cs.getName()));
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(cs.getDescription()));
	sb.append(",");
	sb.append(cs.getSeeing());
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString
		  (SkyTransparency.toDbSkyTransparency(cs.getSkyTransparency())));
	sb.append(",");
	sb.append(cs.getAirmass());
	sb.append(",");
	sb.append(cs.getFractionalLunarIllumination());
	sb.append(",");
	// Stored in milliarcseconds, where one unit is 3,600,000 mas. For example, 30 is written as
	// 108,000,000. read divides by the same factor.
	sb.append(cs.getMoonAngularDistance()*3600000);
	sb.append(",");
	// local_storage_id is written as a quoted literal, although read takes it back with getLong.
	sb.append("'");
	sb.append(cs.getCloneParentId());
	sb.append("'");
	sb.append(",");
	sb.append(cs.getStrehlRatio());
	
	String sqlText = "INSERT INTO " + "constraint_sets " +
	    " (" + 
	    "cs_id, " +
	    "user_id, item_name, item_description, " +
	    " seeing, sky_transparency, airmass, fli, " +
	    " moon_distance, " +
	    "local_storage_id, strehl_ratio " +
	    ") VALUES (" + sb +  ")";
	
	stdlog_.debug("CLASS DbaseHandlerCS - write: sqlText = " + sqlText);
	
	stmt.executeUpdate(sqlText);

	//store the Extra Constraint attribute
	ProcessExtraConstraints.update(stmt, id, cs);
    }

    /** Convenience write method which accepts the db Connection
      * as additional parameter. */
    public void write(Connection conn, long id, StorageManager.UnpackedStorableObject obj)
        throws SQLException {

	// Each call creates a new statement from the given connection for a single write.
	Statement stmt = conn.createStatement();
	try {
	    write(stmt, id, obj);
	} finally {
	    stmt.close();
	}
    }

    //--------------------------------------------------------------------------

    /** Method to update a ConstraintSet in the database.
     * The row is selected based on the specified id.
     * @param stmt Statement used to execute the SQL query.
     * @param id Id needed to identify the object in the database table.
     * @param obj An object containing an instance of the ConstraintSet to
     *                    be updated in the database.
     * @throws SQLException
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
      throws SQLException {

        String sql = null;
	ConstraintSet cs = (ConstraintSet)obj.getObject();
	StringBuffer sb = new StringBuffer();
	
	// cs_id is set to the same id the row is matched on, so the key never changes.
	sb.append("cs_id = ");
	sb.append(id);

	// user_id is only rewritten outside operations mode. In operations mode the stored owner is
	// kept.
	if(!Config.getCfg().isOperationsModeId(userId_)) {
	    sb.append(", user_id = ");
	    sb.append(userId_);
	}

	sb.append(", item_name = ");
	sb.append(SqlUtils.sqlEscapedString(cs.getName()));
	sb.append(", item_description = ");
	sb.append(SqlUtils.sqlEscapedString(cs.getDescription()));
	sb.append(", seeing = ");
	sb.append(cs.getSeeing());
	sb.append(", sky_transparency = ");
	sb.append(SqlUtils.sqlEscapedString
		  (SkyTransparency.toDbSkyTransparency(cs.getSkyTransparency())));
	sb.append(", airmass = ");
	sb.append(cs.getAirmass());
	sb.append(", fli = ");
	sb.append(cs.getFractionalLunarIllumination());
	sb.append(", moon_distance = ");
	sb.append(cs.getMoonAngularDistance()*3600000);
	sb.append(", local_storage_id = ");
	sb.append("'");
	sb.append(cs.getCloneParentId());
	sb.append("'");

	sb.append(", strehl_ratio = ");
	sb.append(cs.getStrehlRatio());

	

	// Outside operations mode only the current user's row can change. If no row matches, nothing
	// is updated and no error is raised, because the update count is not checked.
	if(!Config.getCfg().isOperationsModeId(userId_)) {
	    sql = 
		"UPDATE " + "constraint_sets SET " + sb +
		" WHERE cs_id = " + id + " AND user_id = " + userId_;
	} else {
	    sql = 
		"UPDATE " + "constraint_sets SET " + sb +
		" WHERE cs_id = " + id;
	}

	stdlog_.debug("CLASS DbaseHandlerCS - update: sql = " + sql);

	// The extra constraints live in their own table and are updated after the main row, under the
	// same id.
	stmt.executeUpdate(sql);

	//update the Extra Constraint attribute
	ProcessExtraConstraints.update(stmt, id, cs);

    }


    //--------------------------------------------------------------------------

    /** Method to delete a generic object from the database.
     * @param stmt Statement used to execute the SQL query.
     * @param id Id needed to identify the object in the database table.
     * @throws SQLException
     */
    public void delete(Statement stmt, long id) throws SQLException {
	
	// Unlike read and update, delete always restricts by the current user, even in operations
	// mode.
	String sqlText = "DELETE FROM " + "constraint_sets WHERE cs_id = " +
	                 id + " AND user_id = " + userId_;
        stdlog_.debug("CLASS DbaseHandlerCS - delete: sqlText = " + sqlText);
	stmt.executeUpdate(sqlText);
    }
    //--------------------------------------------------------------------------
}
