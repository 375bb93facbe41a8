package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * Read a Mask object from the database.
 *
 *           Database
 *           Table           java object
 *         ---------------------------------------------------
 *         ob_id           identifier of the PIOT for the OB used to cut the mask
 *         ts_index        identifier of the time interval for the mask
 *         param_index     parameter index for the mask - 0 for a single mask, 1 for the first alternative ...
 *         mask_naid       a unique identifier of the mask
 *         mask_id         mask machine
 *         mask_slot_num   slot number
 *         adm_file        file name for the ADM for the mask
 *         ob_status       status of the OB.
 */
public class DbaseHandlerMask extends DbaseIOHandler {
    /**
     * Logger category.
     */
    private static Category stdlog_ = 
	Category.getInstance(DbaseHandlerMask.class);

    /**
     * DbName tag for the obs. blocks repository.
     */
    private static String obrepDbName_ = 
	Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * Get the class of objects handled by this object.
     *
     * @return Class the class of the object managed by this handler.
     */
    public Class getManagedClass(){
        return Mask.class;
    }

    /**
     * Read the object with a given id from the database.
     *
     * @param stmt the statement used to access the database.
     * @param id the id of the object.
     * @return UnpackedStorableObject the object to return.
     * @throws ObjectNotFoundException the object has not been found.
     * @throws IOException errors with file in local storage.
     * @throws SQLException errors during communication with the database. 
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
	throws ObjectNotFoundException, 
	       IOException, 
	       SQLException {
	// Masks are selected by key alone, with no owner filter, in read, update and delete, whatever
	// userId_ is.
	StorageManager.UnpackedStorableObject retUnp = null;
	ResultSet resSet;

	// Create the object to return.
	Mask retMask = (Mask)newInstance();
	retUnp = new StorageManager.UnpackedStorableObject(retMask);

	// Read info from the database.
	String sqlText = "SELECT * FROM " + 
	    obrepDbName_ +
	    "..masks" + 
	    " WHERE ob_id = " + Mask.extractOBId(id) + 
	    " AND ts_index = " + Mask.extractTSIndex(id) + 
	    " AND param_index = " + Mask.extractParamIndex(id);

	// The id packs the three key columns, and Mask.extractOBId, extractTSIndex and
	// extractParamIndex split it apart. Update and delete use the same split, so these must stay
	// consistent with how the id is built.
	stdlog_.debug("CLASS DbaseHandlerMask - read: id = " + id);
	stdlog_.debug("CLASS DbaseHandlerMask - read: sql = " + sqlText);

	resSet = stmt.executeQuery(sqlText);

	// One result record.
	if (resSet.next()) {
	    // Copy data into the mask.
	    retMask.setId(Config.getCfg().tableToUniqueId(id,
							  Mask.class));
	    // The unique id is derived from the requested id through tableToUniqueId, not from a
	    // column.
	    retMask.setOBId(resSet.getLong("ob_id"));
	    retMask.setTSIndex(resSet.getInt("ts_index"));
	    retMask.setParamIndex(resSet.getInt("param_index"));
	    retMask.setMaskNAID(resSet.getString("mask_naid"));
	    retMask.setMaskId(resSet.getString("mask_id"));
	    retMask.setSlotNum(resSet.getInt("mask_slot_num"));
	    retMask.setADMFile(resSet.getString("adm_file"));   
	    retMask.setStatus(resSet.getString("ob_status"));  

	    // Close the ResultSet.
	    resSet.close();
	} else {
	    // No row has that ob_id, ts_index and param_index.
	    throw new ObjectNotFoundException("Object not found in database");
	}

	return retUnp;
    }

    /**
     * Write an object.
     *  
     * @param stmt the statement used to access the database.
     * @param id unique identifier of the object written in the database.
     * @param usObj the object to be written.
     * @throws SQLException The object related data can't be stored in database. 
     */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject usObj)
	throws SQLException {
	String sqlText;

	Mask msk = (Mask)usObj.getObject();

	stdlog_.debug("CLASS DbaseHandlerMask - write:");

	// Prepare strings to be used.
	StringBuffer str = new StringBuffer();
	// Values follow the column order of the INSERT below. The key columns come from the mask's own
	// getters, so those getters decide which key the row is stored under.
	str.append(msk.getOBId());
	str.append(","); 
	str.append(msk.getTSIndex());
	str.append(","); 
	str.append(msk.getParamIndex());
	str.append(","); 
	str.append(SqlUtils.sqlEscapedString(msk.getMaskNAID()));
	str.append(","); 
	str.append(SqlUtils.sqlEscapedString(msk.getMaskId()));
	str.append(","); 
	str.append(msk.getSlotNum());
	str.append(","); 
	str.append(SqlUtils.sqlEscapedString(msk.getADMFile()));
	str.append(","); 
	str.append(SqlUtils.sqlEscapedString(msk.getStatus()));
			
	// Build the sql text.
	sqlText = "INSERT INTO " + 
	    obrepDbName_ + 
	    "..masks" +
	    " (ob_id, ts_index, param_index," + 
	    " mask_naid, mask_id, mask_slot_num,adm_file,ob_status)" +
	    " VALUES (" + str + ")";

	stdlog_.debug("CLASS DbaseHandlerMask - write: sqlText = " + sqlText); 

	// Execute SQL statement.
	stmt.executeUpdate(sqlText);
    }

    /**
     * Update the given object.
     *  
     * @param stmt the statement used to access the database.
     * @param id unique identifier of the object written in the database.
     * @param usObj the object to be written.
     * @throws SQLException An error during database access occurred.
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject usObj)
        throws SQLException {
	String sqlText;
	Mask msk = (Mask)usObj.getObject();

	// Prepare strings to be used.
	StringBuffer str = new StringBuffer();
	// SET rewrites the key columns from the mask, while WHERE uses the id. If the mask's OBId,
	// TSIndex or ParamIndex differ from the id, the row moves to the new key.
	str.append("ob_id = "); 
	str.append(msk.getOBId());
	str.append(", ts_index = "); 
	str.append(msk.getTSIndex());
	str.append(", param_index = "); 
	str.append(msk.getParamIndex());
	str.append(", mask_naid = "); 
	str.append(SqlUtils.sqlEscapedString(msk.getMaskNAID()));
	str.append(", mask_id = "); 
	str.append(SqlUtils.sqlEscapedString(msk.getMaskId()));
	str.append(", mask_slot_num = "); 
	str.append(msk.getSlotNum());
	str.append(", adm_file = "); 
	str.append(SqlUtils.sqlEscapedString(msk.getADMFile()));  
	str.append(", ob_status = "); 
	str.append(SqlUtils.sqlEscapedString(msk.getStatus()));

	// Build the sql text.
	sqlText = "UPDATE " + 
	    obrepDbName_ + 
	    "..masks" +
	    " SET " + str + 
	    " WHERE ob_id = " + Mask.extractOBId(id) + 
	    " AND ts_index = " + Mask.extractTSIndex(id) + 
	    " AND param_index = " + Mask.extractParamIndex(id);

	stdlog_.debug("CLASS DbaseHandlerMask - update: sqlText = " + sqlText); 

	// Execute SQL statement.
	stmt.executeUpdate(sqlText);
    }

    /**
     * Delete the object from the database.
     *  
     * @param stmt the statement used to access the database.
     * @param id unique identifier of the object written in the database.
     * @throws SQLException An error during database access occurred.
     */
    public void delete(Statement stmt, long id)
	throws SQLException {
	// As in update, a key with no row deletes nothing and raises no error.
	String sqlText;
	
	// Build the sql text.
	sqlText = "DELETE FROM " + 
	    obrepDbName_ + 
	    "..masks" +
	    " WHERE ob_id = " + Mask.extractOBId(id) + 
	    " AND ts_index = " + Mask.extractTSIndex(id) + 
	    " AND param_index = " + Mask.extractParamIndex(id);

	stdlog_.debug("CLASS DbaseHandlerMask - delete: sqlText = " + sqlText); 

	// Execute SQL statement.
	stmt.executeUpdate(sqlText);
    }
}
