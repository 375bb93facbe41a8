/*
 * Maps Mask objects to rows of the masks table in the obrep database, building plain SQL text and
 * running it on a Statement that the caller supplies and keeps open. Each row is keyed by the
 * triple ob_id, ts_index and param_index. Read, update and delete recover that triple from the
 * single long id through Mask's extract methods, while write takes it from the mask's own fields.
 * The Mask class object is loaded lazily and cached in a static field that getManagedClass and
 * read both use.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/** Handler class for Mask objects. */
public class DbaseHandlerMask extends DbaseIOHandler
{
    // the name of the obrep database
    private static String obrepDbName_
	= Config.getCfg().getDbName(ObservationBlock.getSuffix());
	
    /** Return class of objects handled by this object. */
    public Class getManagedClass()
    {
	// Loads the class on the first call and caches it in maskClass, so later calls return the
	// cached value without another lookup.
	if (maskClass != null) return maskClass;
	return maskClass = classForName("org.renvivel.ohs.dfs.Mask");
    }
    
    /** Read mask with given id. */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
	throws ObjectNotFoundException, IOException, SQLException
    {
	Mask instance = null;
	// The empty instance is wrapped before the query, so filling in its fields below also fills
	// the object that is returned through unpacked.
	instance = (Mask) newInstance();	
	StorageManager.UnpackedStorableObject unpacked = 
		new StorageManager.UnpackedStorableObject(instance);

	// The database name and table are joined with "..", and the three key parts are numbers, so
	// they are appended without quoting.
	String sqlText = 
		"SELECT * FROM " + obrepDbName_ + "..masks" +
		" WHERE ob_id = " +  Mask.extractOBId(id) +
		" AND ts_index = " +  Mask.extractTSIndex(id) +
		" AND param_index = " +  Mask.extractParamIndex(id);
	
	System.out.println("CLASS DbaseHandlerMask" +
				" - read: id = " + id);
	System.out.println("CLASS DbaseHandlerMask" +
				" - read: sql = " + sqlText);
	
	ResultSet rset = stmt.executeQuery(sqlText);
	
	// Only the first row is used, and an empty result raises ObjectNotFoundException before any
	// field of the instance is set.
	if (!rset.next())
	    throw new ObjectNotFoundException("Object not found in database");

	// Converts the table id into the unique id for the Mask class, loading maskClass here if
	// getManagedClass has not run yet.
	instance.setId(Config.getCfg().tableToUniqueId(id, maskClass != null ? maskClass
		: (maskClass = classForName("org.renvivel.ohs.dfs.Mask"))));
	
	instance.setOBId(rset.getLong("ob_id"));
	instance.setTSIndex(rset.getInt("ts_index"));
	instance.setParamIndex(rset.getInt("param_index"));
	
	// String columns are copied as returned, so a NULL column leaves the matching field null.
	instance.setMaskNAID(rset.getString("mask_naid"));
	instance.setMaskId(rset.getString("mask_id"));	
	instance.setSlotNum(rset.getInt("mask_slot_num"));	
	instance.setADMFile(rset.getString("adm_file"));	
	instance.setStatus(rset.getString("ob_status"));	
	
	rset.close();
	
	return unpacked;
    }
    
    /** Write mask with given id. */    
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
	throws SQLException
    {
	// Throws ClassCastException if the wrapped object is not a Mask.
	Mask instance = (Mask) obj.getObject();

	System.out.println("CLASS DbaseHandlerMask - write:");
    
	// Builds the values in the same order as the column list below; the four string fields go
	// through sqlEscapedString, and numbers are appended as they are.
	StringBuffer buff =  new StringBuffer();
	buff.append(instance.getOBId());buff.append(",");
	buff.append(instance.getTSIndex());buff.append(",");
	buff.append(instance.getParamIndex());buff.append(",");

	buff.append(DbbSqlUtils.sqlEscapedString(instance.getMaskNAID()));buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getMaskId()));buff.append(",");
	buff.append(instance.getSlotNum());buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getADMFile()));buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getStatus()));
	
	// The key columns come from the instance, so the row is stored under the mask's own ob_id,
	// ts_index and param_index.
	String sqlText = "INSERT INTO " +  obrepDbName_ + "..masks" +
				" (ob_id, ts_index, param_index," +
				" mask_naid, mask_id, mask_slot_num,adm_file,ob_status)" +
				" VALUES ("+
			        buff.toString()  + ")";
				
	System.out.println("CLASS DbaseHandlerMask" +
				" - write: sqlText = " + sqlText);
	
	stmt.executeUpdate(sqlText);	
    }

    /** Update stored mask with given id. */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
	throws SQLException
    {
	Mask instance = (Mask) obj.getObject();
	
	// The SET clause rewrites every column, including the three key columns, so new key values in
	// the instance move the row to that key.
	StringBuffer buff =  new StringBuffer();
   	buff.append("ob_id = ");buff.append(instance.getOBId());
	buff.append(", ts_index = ");buff.append(instance.getTSIndex());
	buff.append(", param_index = ");buff.append(instance.getParamIndex());
	buff.append(", mask_naid = ");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getMaskNAID()));
	buff.append(", mask_id = ");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getMaskId()));	
	buff.append(", mask_slot_num = ");buff.append(instance.getSlotNum());
	buff.append(", adm_file = ");buff.append(DbbSqlUtils.sqlEscapedString(instance.getADMFile()));
	buff.append(", ob_status = "); buff.append(DbbSqlUtils.sqlEscapedString(instance.getStatus()));
	
	// The WHERE clause selects the row by the key decoded from id, not by the instance's current
	// fields.
	String sqlText = 
		"UPDATE " + obrepDbName_ + "..masks" +
		" SET " + buff.toString() + 
		" WHERE ob_id = " +  Mask.extractOBId(id) +
		" AND ts_index = " +  Mask.extractTSIndex(id) +
		" AND param_index = " +  Mask.extractParamIndex(id);
	
	System.out.println("CLASS DbaseHandlerMask" +
				" - update: sqlText = " + sqlText);
	
	stmt.executeUpdate(sqlText);
    }
    
    /** Delete stored mask with given id. */
    public void delete(Statement stmt, long id) 
	throws SQLException
    {
	// The count returned by executeUpdate is not checked, so deleting an absent mask changes
	// nothing and raises no error.
	String sqlText = "DELETE FROM " + obrepDbName_ + "..masks" +
		" WHERE ob_id = " +  Mask.extractOBId(id) +
		" AND ts_index = " +  Mask.extractTSIndex(id) +
		" AND param_index = " +  Mask.extractParamIndex(id);

	System.out.println("CLASS DbaseHandlerMask " +
				"- delete: sqlText = " + sqlText);
	
	stmt.executeUpdate(sqlText);	
    }

    // load a class by name, reporting a missing class as an error
    static Class classForName(String arg)
    {
        try
	{
            return Class.forName(arg);
        }
        catch(ClassNotFoundException exc)
	{
	    // Turns the checked ClassNotFoundException into an Error with the same message, so callers
	    // need no throws clause.
	    throw new NoClassDefFoundError(exc.getMessage());
        }
    }

    /**
     * Cached Mask class, null until getManagedClass or read first loads it.
     */
    static Class maskClass;
}
