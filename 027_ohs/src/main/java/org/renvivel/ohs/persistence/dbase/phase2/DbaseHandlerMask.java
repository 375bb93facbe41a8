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
 * This class is responsible for the DBMS I/O for the data model object <CODE>Mask</CODE>.
 * <CODE>Mask</CODE> is a simple object with only a few scalar members and is mapped to only one table 
 * in DBMS (<CODE>masks</CODE>).
 */
public class DbaseHandlerMask extends DbaseIOHandler {

    public DbaseHandlerMask() {

    }


    /**
     * @return  class type
     */
    public Class getManagedClass() {
        return Mask.class;
    }


    /**
     * Read data  from the database based on the passed id.
     * Set the data in the object and return it. 
     * @param s  the database Statement  
     * @param id the object id 
     * @return UnpackedStorableObject, the interface to a not decoded (low level) object
     * @exception ObjectNotFoundException  the database does not contain any object with the 
     * requested id. 
     * @exception IOException the database  as returned some invalid data 
     * @exception SQLException any error on the DBMS operation 
     */
    public StorageManager.UnpackedStorableObject read(Statement s, long id) throws ObjectNotFoundException, IOException, SQLException {

        ResultSet rs = null;
        Mask msk = (Mask) newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(msk);


        // Raises the text size limit for the session so a long adm_file value is not truncated on
        // read.
        s.execute("set TEXTSIZE 1000000");
        // The database name qualifies every table reference, so this works from any current
        // database.
        String sql = "SELECT * " + "FROM " + obrepDbName_ + "..masks " + "WHERE mask_id = " + id;

        System.out.println("CLASS DbaseHandlerMask - read: id = " + id);
        System.out.println("CLASS DbaseHandlerMask - read: sql = " + sql);
        rs = s.executeQuery(sql);
        if (!rs.next()) {
            throw new ObjectNotFoundException("Object not found in database");
        }

        // The unique id is derived from the passed id rather than read from the row.
        msk.setId(Config.getCfg().tableToUniqueId(id, Mask.class));
        msk.setMaskNAID(rs.getString("mask_naid"));
        msk.setMaskId(rs.getString("bar_code"));
        msk.setSlotNum(rs.getInt("mask_slot_num"));
        msk.setADMFile(rs.getString("adm_file"));
        msk.setStatus(rs.getString("mask_status"));
        msk.setName(rs.getString("mask_name"));
        rs.close();
        return uso;
    }


    /**
     * Save  data to the database based.
     * Retrieve the data from the object.
     * @param s  the Statement
     * @param id the object id
     * @param obj UnpackedStorableObject, the interface to a non decoded (low level) object
     * @exception SQLException any error on the DBMS operation.
     */
    public void write(Statement s, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
        // binding instance
        Mask msk = (Mask) obj.getObject();
        System.out.println("CLASS DbaseHandlerMask - write:");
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

        // Value order in sb must match the column list: mask_id, mask_naid, bar_code,
        // mask_slot_num, adm_file, mask_status, mask_name.
        String sqlText = "INSERT INTO " + obrepDbName_ + "..masks" + "(mask_id,mask_naid,bar_code, mask_slot_num,adm_file,mask_status,mask_name)" + " VALUES (" + sb + ")";


        System.out.println("CLASS DbaseHandlerMask - write: sqlText = " + sqlText);
        s.executeUpdate(sqlText);
    }

    /**
     * Update  data to the database object.
     * Retrieved from  the passed object and update the database via the passed Statement
     * @param s  the database Statement  
     * @param id the object id
     * @param obj UnpackedStorableObject, persistence object
     * @exception SQLException java.sql.SQLException  any database  error 
     */
    public void update(Statement s, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
        Mask msk = (Mask) obj.getObject();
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

        // mask_id itself is never changed by an update.
        String sqlText = "UPDATE " + obrepDbName_ + "..masks" + " SET " + sb + " WHERE mask_id = " + id;

        s.executeUpdate(sqlText);
    }

    /**
     * Delete  data from the DBMS. 
     *
     * @param s  the database Statement  
     * @param id the object id
     * @exception ObjectIOException always, deletion is not supported for masks
     */
    public void delete(Statement s, long id) throws ObjectIOException {
        // Masks cannot be deleted through this handler; the call always fails.
        throw new ObjectIOException("Operation not supported for this object");
    }


    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

}
