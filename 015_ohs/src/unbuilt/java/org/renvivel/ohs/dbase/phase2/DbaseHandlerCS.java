/*
 * Maps ConstraintSet objects to rows of the constraint_sets table by building SQL text and running
 * it on a Statement the caller supplies. read selects one row by cs_id, write inserts a new row,
 * update rewrites every column of an existing row, and delete removes a row by cs_id and owner.
 * Unless userId_ is an operations-mode id, read and update only touch rows owned by userId_;
 * delete always filters on owner. Moon distance is multiplied by 3600000 when stored and divided
 * by it when loaded.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/** Handler class for Constraint Set objects. */
public class DbaseHandlerCS extends DbaseIOHandler
{
    // the name of the obrep database
    private static String obrepDbName 
	= Config.getCfg().getDbName(ObservationBlock.getSuffix());
	
    /** Return class of objects handled by this object. */
    public Class getManagedClass()
    {
	// Lazy cache of the Class object; read fills the same static field on its first use, so
	// whichever runs first does the lookup.
	if (constraintSetClass != null) return constraintSetClass;
	return constraintSetClass 
			= classForName("org.renvivel.ohs.dfs.ConstraintSet");
    }
    
    /** Read constraint set with given id. */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
	throws ObjectNotFoundException, IOException, SQLException
    {
	ConstraintSet instance = null;
	// The instance is wrapped at once in the returned UnpackedStorableObject, so the setters below
	// fill in the result directly.
	instance = (ConstraintSet) newInstance();	
	StorageManager.UnpackedStorableObject unpacked = 
		new StorageManager.UnpackedStorableObject(instance);

	String sqlText = 
	    new StringBuffer()
	        .append("SELECT * FROM  ")
	    	.append(obrepDbName)
		.append("..constraint_sets")
		.append(" WHERE cs_id =")
		.append(id)
		.toString();
	// Non-operations users only see their own rows; a row owned by someone else reads as not
	// found.
	if (!Config.getCfg().isOperationsModeId(userId_))
	    sqlText = 
	        new StringBuffer()
	            .append(sqlText)
	            .append(" AND ")
		    .append(obrepDbName)
		    .append("..constraint_sets.user_id=")
		    .append(userId_)
		    .toString();

	System.out.println("CLASS DbaseHandlerCS " + 
				"- read: sql = " + sqlText);
	
	ResultSet rset = stmt.executeQuery(sqlText);
	
	// The cursor must be advanced before any column can be read; zero rows, including a row
	// filtered out by owner, throws ObjectNotFoundException.
	if (!rset.next())
	    throw new ObjectNotFoundException("Object not found in database");
		
	System.out.println("CLASS DbaseHandlerCS " +
				"- read: Name = " + 
				rset.getString("item_name"));
        // The table key cs_id is mapped to a unique id for the ConstraintSet class.
        instance.setId(Config.getCfg().tableToUniqueId(rset.getLong("cs_id"),
	    				constraintSetClass != null ? constraintSetClass
				 	: (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet"))));
	instance.setName(rset.getString("item_name"));
	instance.setOwnerId(rset.getInt("user_id"));
	String description = rset.getString("item_description");
	// Only the description is null-checked and trimmed; item_name is stored as returned.
	if (description != null) instance.setDescription(description.trim());

	instance.setSeeing(rset.getFloat("seeing"));

	instance.setSkyTransparency( ConstraintSet.fromDbSkyTransparency( rset.getString("sky_transparency") ));
	
	instance.setAirmass(rset.getFloat("airmass"));
	instance.setFractionalLunarIllumination(rset.getFloat("fli"));
	// Integer division drops the remainder: a stored 7200000 gives 2, and 5400000 gives 1, not
	// 1.5.
	instance.setMoonAngularDistance(rset.getInt("moon_distance") / 3600000);


	// Read as a number here, while write and update store the value inside quotes.
	instance.setCloneParentId(rset.getLong("local_storage_id"));	
	
	rset.close();
	
	return unpacked;
    }
    
    /** Write constraint set with given id. */    
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
	throws SQLException
    {
	ConstraintSet instance = (ConstraintSet) obj.getObject();

        System.out.println("CLASS DbaseHandlerCS - write:");
    
	StringBuffer buff =  new StringBuffer();
	// Values must stay in the same order as the ten-column list in the INSERT below.
	buff.append(id);buff.append(",");
	buff.append(instance.getOwnerId());buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getName()));buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getDescription()));buff.append(",");
	
	buff.append(instance.getSeeing());buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.toDbSkyTransparency(instance.getSkyTransparency())));buff.append(",");
	buff.append(instance.getAirmass());buff.append(",");
	buff.append(instance.getFractionalLunarIllumination());buff.append(",");
	// Inverse of the division in read: a distance of 2 is stored as 7200000.
	buff.append(instance.getMoonAngularDistance() * 3600000);buff.append(",");
	buff.append("'"); buff.append(instance.getCloneParentId());buff.append("'");
	

	// The table name is not qualified with obrepDbName, unlike the SELECT in read.
	String sqlText = "INSERT INTO constraint_sets " +
				" (cs_id, user_id, item_name, item_description,  " +
				"seeing, sky_transparency, airmass, fli,  " +
				"moon_distance, local_storage_id ) VALUES (" +
			        buff.toString()  + ")";
				
	System.out.println("CLASS DbaseHandlerCS " +
				"- write: sqlText = " + sqlText);
	
	stmt.executeUpdate(sqlText);	
    }

    /** Update stored constraint set with given id. */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
	throws SQLException
    {
	ConstraintSet instance = (ConstraintSet) obj.getObject();
	StringBuffer buff =  new StringBuffer();
	buff.append("cs_id = ");buff.append(id);
	// In operations mode, user_id is left out of the SET clause, so the row keeps its current
	// owner.
	if (!Config.getCfg().isOperationsModeId(userId_))
	{
    	    buff.append(", user_id = "); buff.append(userId_);
	}
	buff.append(", item_name = ");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getName()));
	buff.append(", item_description = ");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getDescription()));
	
	buff.append(", seeing = ");buff.append(instance.getSeeing());
	buff.append(", sky_transparency = ");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.toDbSkyTransparency(instance.getSkyTransparency())));
	buff.append(", airmass = ");buff.append(instance.getAirmass());
	buff.append(", fli = ");buff.append(instance.getFractionalLunarIllumination());
	buff.append(", moon_distance = ");buff.append(instance.getMoonAngularDistance() * 3600000);	
	buff.append(", local_storage_id = "); buff.append("'"); buff.append(instance.getCloneParentId());buff.append("'");
	
	String sqlText = null;
	// For non-operations users, an id they do not own matches no rows; executeUpdate then changes
	// nothing and raises no error.
	if (!Config.getCfg().isOperationsModeId(userId_))
	{
	    sqlText = "UPDATE constraint_sets SET " +
			buff.toString() + " WHERE cs_id = " + id +
		             " AND user_id = " + userId_;
	}
	else
    	    sqlText = "UPDATE constraint_sets SET " +
			buff.toString() + " WHERE cs_id = " + id;
	
	System.out.println("CLASS DbaseHandlerCS " +
				"- update: sql = " + sqlText);
	
	stmt.executeUpdate(sqlText);
    }
    
    /** Delete stored constraint set with given id. */
    public void delete(Statement stmt, long id) 
	throws SQLException
    {
	// The owner filter applies even in operations mode, unlike read and update.
	String sqlText = "DELETE FROM constraint_sets WHERE cs_id = " +
			id + " AND user_id = " + userId_;

	System.out.println("CLASS DbaseHandlerCS " +
				"- delete: sqlText = " + sqlText);
	
	// The affected-row count is ignored, so deleting a missing or foreign row passes silently.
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
	    throw new NoClassDefFoundError(exc.getMessage());
        }
    }

    /**
     * Null until getManagedClass or read first resolves it through classForName.
     */
    static Class constraintSetClass;
}
