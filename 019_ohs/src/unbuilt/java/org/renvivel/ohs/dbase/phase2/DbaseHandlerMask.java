package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * Database handler for masks.
 */
public class DbaseHandlerMask 
extends DbaseIOHandler
{        
	/**
	 * The name of the OB repository database
	 */
	private static String obrepDbName_=Config.getCfg().getDbName(ObservationBlock.getSuffix());
	
	/**
	 * Get the Class of the object managed by this handler.
	 */
	static Class maskClass = null;
	
	/**
	 * Get the Class of the object managed by this handler.
	 *
	 * @return Class
	 */
	public Class getManagedClass()
	{            
		Class clazz  = maskClass;
		if (clazz == null){
			clazz = loadClass("[Lorg.renvivel.ohs.dfs.Mask;", false);
			maskClass = clazz;
		}
		return clazz;
	}
	
     /** 
	 * Read an object from the database.
	 *
	 * @param id The address of the object.
	 */
	public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
		throws ObjectNotFoundException, IOException, SQLException 
        {
                Statement schemeStmt= null;
		Mask mask = (Mask)newInstance();
			StorageManager.UnpackedStorableObject useros = new StorageManager.UnpackedStorableObject(mask);

		try
		{
			// Diagnostics for this handler go to standard output rather than to a log category.
			System.out.println("ID = " + id);

			// Unlike constraint sets, masks are read without any owner filter.
			String sqlText = 
				"SELECT * FROM " +
				obrepDbName_ +
				"..masks WHERE mask_id = " + 
				id;

            System.out.println("CLASS DbaseHandlerMask - read: id = " + id );
			System.out.println("CLASS DbaseHandlerMask - read: sql = " + sqlText);

			ResultSet rset = stmt.executeQuery(sqlText);

			if (rset.next())
			{
				final 
				Config cfg= Config.getCfg();
				mask.setId(
					cfg.tableToUniqueId(
						id,
						maskClass==null 
						? (maskClass= loadClass("[Lorg.renvivel.ohs.dfs.Mask;", false))
						: maskClass));
				mask.setMaskNAID(rset.getString("mask_naid"));
				mask.setMaskId(rset.getString("bar_code"));
				mask.setSlotNum(rset.getInt("mask_slot_num"));
				mask.setADMFile(rset.getString("adm_file"));
				mask.setStatus(rset.getString("mask_status"));
				mask.setName(rset.getString("mask_name"));
                                
			}
			else
			{
                                // Thrown when no row has this mask_id.
                                throw new ObjectNotFoundException("Object not found in database");
			}

			rset.close();
		}
		catch(SQLException e)
		{
			throw e;
		}
		finally
		{
                        // schemeStmt is never assigned, so this close never runs.
                        if (schemeStmt != null){
                                try { schemeStmt.close(); }
                                catch(SQLException x) { }
                        }
		}

		return useros;
        }

    /**
    * Write an object to the database.
    *
    * @param id The address of the object.
    * @param useros The object to write.
    * @exception java.sql.SQLException
    */
	public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject useros)
	throws SQLException 
	{        	
		String sqlText;                
		
		Mask mask = (Mask)useros.getObject();

		System.out.println( "CLASS DbaseHandlerMask - write:" );

		// we add all fixed length data

		StringBuffer sb = new StringBuffer();
		// Value order must match the column list in the INSERT below.
		sb.append(id);
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(mask.getMaskNAID()));
		sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(mask.getMaskId()));
		sb.append(",");
		sb.append(mask.getSlotNum());
		sb.append(",");    
		sb.append(SqlUtils.sqlEscapedString(mask.getADMFile()));
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(mask.getStatus()));
		sb.append(",");
		sb.append(SqlUtils.sqlEscapedString(mask.getName()));   
						
		// The table name is qualified with the repository database name, unlike the constraint set
		// INSERT.
		sqlText = "INSERT INTO " +
			obrepDbName_ +
			"..masks(mask_id,mask_naid,bar_code, mask_slot_num,adm_file,mask_status,mask_name)" +
			" VALUES (" + sb + ")";

		System.out.println("CLASS DbaseHandlerMask - write: sqlText = " + sqlText);

		stmt.executeUpdate(sqlText);
        }

    /**
     * Update and object that already exists in storage.
     *
     * @param id The address of the object.
     * @param useros The object to store.
     */
     public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject useros)
     throws SQLException 
     {             
		Mask mask = (Mask)useros.getObject();
		
		StringBuffer sb= new StringBuffer();
		sb.append(" mask_naid = ");
		sb.append(SqlUtils.sqlEscapedString(mask.getMaskNAID()));
		sb.append(", bar_code = ");
		sb.append(SqlUtils.sqlEscapedString(mask.getMaskId()));
		sb.append(", mask_slot_num = ");
		sb.append(mask.getSlotNum());
		sb.append(", adm_file = ");
		sb.append(SqlUtils.sqlEscapedString(mask.getADMFile()));
		sb.append(", mask_status = ");
		sb.append(SqlUtils.sqlEscapedString(mask.getStatus()));
		sb.append(", mask_name = ");
		sb.append(SqlUtils.sqlEscapedString(mask.getName()));
		
		String sqlText;                
		// Masks are updated by id alone with no owner condition, and mask_id itself is never
		// rewritten.
		sqlText = "UPDATE " +
			obrepDbName_ +
			"..masks " +
			"SET " + sb.toString() +
			" WHERE mask_id = "+id;
		
		stmt.executeUpdate(sqlText);
	 }
         
         /**
          * Deleting masks is not supported.
          *
          * @param id
          */
         public void delete(Statement stmt, long id)
         throws ObjectIOException 
         {
		// Always fails, so callers must expect an exception from every mask delete.
		throw new ObjectIOException("Operation not supported for this object");
	 }

	/**
	 * Auxiliary method for 'Class.forName(...)' that does not
	 * require a catch-block in the static constructor.
	 */
	static Class loadClass(String name, boolean isClass)
	{
		try 
		{ 
			Class clazz = Class.forName(name); 
			// With isClass false the name must be an array type name; its element class is what
			// gets returned.
			if (isClass == false)
			{
				clazz = clazz.getComponentType();
			}
			return clazz;
		}
		catch(ClassNotFoundException cnfe) 
		{ 
			throw (NoClassDefFoundError)
				(new NoClassDefFoundError(cnfe.getMessage()));
		}
	}
}
