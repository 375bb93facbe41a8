package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Database handler for Mask objects, stored as one masks row keyed by mask_id. Delete is not
 * supported.
 */
public class DbaseHandlerMask extends DbaseIOHandler {

    /**
     * Resolved once, when the class loads. Every query here qualifies the masks table with this
     * database name.
     */
    static private String obrepDbName_ = null;
    
    //========================================================================
    static {
	obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    }

    //------------------------------------------------------------------------

    public Class getManagedClass() {
	return Mask.class;
    }

    //------------------------------------------------------------------------

    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
        throws ObjectNotFoundException, IOException, SQLException {
 
        ResultSet rs = null;

        // create the Mask to be filled with Db fields
        Mask msk = (Mask)newInstance();
        StorageManager.UnpackedStorableObject uso =
            new StorageManager.UnpackedStorableObject(msk); 

	// raise the limit on the size of text columns returned
	stmt.execute("set TEXTSIZE 1000000");

        //execute the sql query
	String sql =
	    "SELECT * FROM " + obrepDbName_ + "..masks" +
	    " WHERE mask_id = " + id;  

	System.out.println("CLASS DbaseHandlerMask - read: id = " + id);
	System.out.println("CLASS DbaseHandlerMask - read: sql = " + sql);
	
        rs = stmt.executeQuery(sql);

	if (!rs.next())
	  throw new ObjectNotFoundException("Object not found in database");
      
	// The object id is derived from the id argument, not from a column of the row.
	msk.setId(Config.getCfg().tableToUniqueId(id,Mask.class));
	msk.setMaskNAID(rs.getString("mask_naid"));
	// The mask's MaskId maps to the bar_code column, not to mask_id. write and update use the same
	// mapping.
	msk.setMaskId(rs.getString("bar_code"));
	msk.setSlotNum(rs.getInt("mask_slot_num"));
	msk.setADMFile(rs.getString("adm_file"));
	msk.setStatus(rs.getString("mask_status"));
	msk.setName(rs.getString("mask_name"));
      
	rs.close();
	return uso;
    }

    //------------------------------------------------------------------------

    /** Method to write a Mask object fields to the database.The write
     * is always the first step so the table will be empty (no entries may be
     * already present) and the proper table name is readable directly from the
     * Mask object.
     * @param stmt Statement used to execute the SQL query.
     * @param id Id needed to identify the object in the database table.
     * @param obj An object containing an instance of the  Mask to be
     *                   written to the database.
     * @throws SQLException
     **/
    
    public void write(Statement stmt, long id,
		      StorageManager.UnpackedStorableObject obj)
        throws SQLException {

	Mask msk =(Mask)obj.getObject();

	System.out.println("CLASS DbaseHandlerMask - write:");
	// The values must stay in the same order as the column list of the INSERT below. mask_id comes
	// first and is the id argument.
	StringBuffer sb = new StringBuffer();
	sb.append(id);
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(msk.getMaskNAID()));
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(msk.getMaskId()));
	sb.append(",");
	sb.append(msk.getSlotNum());
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(msk.getADMFile()));
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(msk.getStatus()));
	sb.append(",");
	sb.append(SqlUtils.sqlEscapedString(msk.getName()));
	
	String sqlText = "INSERT INTO " + obrepDbName_ + "..masks" +
	                 "(mask_id,mask_naid,bar_code, mask_slot_num,adm_file,mask_status,mask_name)" +
	                 " VALUES (" + sb +  ")";
	
	System.out.println
	    ("CLASS DbaseHandlerMask - write: sqlText = " + sqlText);

	stmt.executeUpdate(sqlText);
    }


    //------------------------------------------------------------------------

    public void update(Statement stmt, long id, 
	               StorageManager.UnpackedStorableObject obj)
      throws SQLException {
 
        Mask msk = (Mask)obj.getObject();

	StringBuffer sb = new StringBuffer();
	sb.append(" mask_naid = ");
	sb.append(SqlUtils.sqlEscapedString(msk.getMaskNAID()));
	sb.append(", bar_code = ");
	sb.append(SqlUtils.sqlEscapedString(msk.getMaskId()));
	sb.append(", mask_slot_num = ");
	sb.append(msk.getSlotNum());
	sb.append(", adm_file = ");
	sb.append(SqlUtils.sqlEscapedString(msk.getADMFile()));
	sb.append(", mask_status = ");
	sb.append(SqlUtils.sqlEscapedString(msk.getStatus()));
	sb.append(", mask_name = ");
	sb.append(SqlUtils.sqlEscapedString(msk.getName()));

	// mask_id is matched but never changed. There is no owner restriction, so any user can update
	// any mask row.
	String sqlText = "UPDATE " + obrepDbName_ + "..masks" + 
	    " SET " + sb + " WHERE mask_id = " + id;
	
	stmt.executeUpdate(sqlText);
    }

    //------------------------------------------------------------------------

    public void delete(Statement stmt, long id) throws ObjectIOException {
	// Always throws, so masks rows are never removed through this handler.
	throw new ObjectIOException("Operation not supported for this object");
    }
}
