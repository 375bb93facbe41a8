/*
 * Reads, writes, updates and deletes observation descriptions in the obs_descriptions table, with
 * their template signatures stored through TemplateSigDBIO under the same id. read fills a new
 * instance from the first matching row and then appends the signatures. write inserts the row and
 * then the signatures, and update is a delete followed by a write. The managed class is cached in
 * a static field that getManagedClass and read both fill when it is still null.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/** Handler class for Observation Description objects. */
public class DbaseHandlerOD extends DbaseIOHandler
{
    // the name of the obrep database
    private static String obrepDbName 
	= Config.getCfg().getDbName(ObservationBlock.getSuffix());
	
    /** Return class of objects handled by this object. */
    public Class getManagedClass()
    {
	if (observationDescriptionClass != null) return observationDescriptionClass;
	return observationDescriptionClass 
			= classForName("org.renvivel.ohs.dfs.ObservationDescription");
    }
    
    /** Read observation description with given id. */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
	throws ObjectNotFoundException, ObjectIOException, IOException, SQLException
    {
	ObservationDescription instance = null;
	instance = (ObservationDescription) newInstance();	
	StorageManager.UnpackedStorableObject unpacked = 
		new StorageManager.UnpackedStorableObject(instance);

	String sqlText = 
	    	"SELECT * FROM " + obrepDbName + "..obs_descriptions" +
		" WHERE od_id =" + id;
	// Outside operations mode the query also has to match the caller's user_id, so another user's
	// row is reported as not found.
	if (!Config.getCfg().isOperationsModeId(userId_))
	    sqlText = sqlText + " AND " + obrepDbName 
			      + "..obs_descriptions.user_id=" + userId_;
	
	ResultSet rset = stmt.executeQuery(sqlText);
	
	// Only the first row is used. With no row, ObjectNotFoundException is thrown and the result
	// set is left open.
	if (!rset.next())
	    throw new ObjectNotFoundException("Object not found in database");
		
        // The table key od_id is turned into a unique id for this class, and the class is resolved
        // and cached here if getManagedClass has not run yet.
        instance.setId(Config.getCfg().tableToUniqueId(rset.getLong("od_id"),
	    				observationDescriptionClass != null ? observationDescriptionClass
				 	: (observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription"))));
	instance.setOwnerId(rset.getInt("user_id"));	
	instance.setName(rset.getString("item_name"));
	instance.setInstrument(rset.getString("instrument"));
	instance.setMode(rset.getString("mode"));	
	String description = rset.getString("item_description");
	// A NULL item_description becomes an empty string, and any other value is trimmed.
	instance.setUserComments(description == null ? "" : description.trim());	
	instance.setCloneParentId(rset.getLong("local_storage_id"));		
	// Every column is read before this close because the same statement is used next for the
	// signature query.
	rset.close();
	
	TemplateSignature[] value = 
	    TemplateSigDBIO.read(stmt,instance.getInstrument(), id);
	// skip id=0
	for (int i = 1; i < value.length; i++)
	{
	    // Entries from index 1 on must all be present. For example, an array of length 3 appends
	    // entries 1 and 2, and a null entry at either index stops the read with ObjectIOException.
	    if (value[i] == null) throw new ObjectIOException("Missing TemplateSignature: " + i);
	    instance.appendSignature(value[i]);
	}
	
	return unpacked;
    }
    
    /** Write observation description with given id. */    
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
	throws SQLException
    {
	ObservationDescription instance = (ObservationDescription) obj.getObject();

	StringBuffer buff =  new StringBuffer();
	// The values must keep the order of the column list in the INSERT below, from od_id through
	// local_storage_id.
	buff.append(id);buff.append(",");
	buff.append(instance.getOwnerId());buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getName()));buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getInstrument()));buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getMode()));buff.append(",");
	buff.append(DbbSqlUtils.sqlEscapedString(instance.getUserComments()));buff.append(",");buff.append("'");		buff.append(instance.getCloneParentId());buff.append("'");
	
	String sqlText = "INSERT INTO obs_descriptions" +
				" (od_id, user_id, item_name, instrument, " +
				" mode, item_description, local_storage_id) VALUES (" +
			        buff.toString()  + ")";
	

	System.out.println(sqlText);

	stmt.executeUpdate(sqlText);	

	// The signatures are written after the row, under the same id.
	TemplateSigDBIO.write(stmt, id, instance.getSignatures(), false);
    }

    /** Update stored observation description with given id. */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
	throws SQLException
    {
	// If write fails after the delete, the description stays deleted unless the caller's
	// connection wraps both steps in a transaction.
	delete(stmt, id);
	write(stmt, id, obj);
    }
    
    /** Delete stored observation description with given id. */
    public void delete(Statement stmt, long id) 
	throws SQLException
    {
	// The row is removed before its signatures, which is the reverse of the order used by write.
	stmt.executeUpdate("DELETE FROM obs_descriptions WHERE od_id = " + id);	
	TemplateSigDBIO.delete(stmt, id, false);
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
	    // The checked exception becomes an unchecked error, so callers such as getManagedClass
	    // need no throws clause.
	    throw new NoClassDefFoundError(exc.getMessage());
        }
    }

    static Class observationDescriptionClass;
}
