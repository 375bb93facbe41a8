package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/** This class implements the persistence methods of an ObservationDescription.
*
*
**/
public class DbaseHandlerOD 
		extends DbaseIOHandler {
			
	/**
	 * Logger and database name are set once in the static block, before any instance is used.
	 */
	private static Category stdlog_;
	private static Class ownClass;
	static private String obrepDbName; // name of the OB repository database

	static {
		// ownClass is fetched through the array descriptor so loadClass returns DbaseHandlerOD
		// itself for the logger category.
		if (ownClass == null) 
			ownClass = loadClass("[Lorg.renvivel.ohs.dbase.phase2.DbaseHandlerOD;",false) ; // cache the class info
		stdlog_ = Category.getInstance(ownClass);

		// records value in config file which holds the OB database name
		obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());			
		
	}
	
/** The wrapper class managed by this class */
	
 static Class observationDescriptionClass;

/**
* Returns the class handled by this class.
*
* @return the class handled by this class.
*/
	
	public Class getManagedClass() {
		if (observationDescriptionClass == null)
			observationDescriptionClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationDescription;",false) ; // cache the class info
		return observationDescriptionClass;
	}
	
	/**
* Read-method required by DbaseIOHandler
*
* @param stmt    The database statement
* @param id      The ObservationDescription id
* @return        An UnpackedStorableObject containing an ObservationDescription.
* @exception ObjectNotFoundException
* @exception ObjectIOException if a TemplateSignature is missing
* @exception IOException if the Instrument Package of the description cannot be found
* @exception SQLException for other database errors.
*/
	public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
		  throws ObjectNotFoundException,
		  ObjectIOException,
		  IOException, SQLException {

		ObservationDescription odesc = null ;
		ResultSet theResult = null;
		odesc  = (ObservationDescription) newInstance();
		
		StorageManager.UnpackedStorableObject usobj = new StorageManager.UnpackedStorableObject(odesc);

		String sqlText = "SELECT * FROM " + obrepDbName + "..obs_descriptions WHERE od_id =" + id;
		
    	// outside operations mode only the user's own descriptions are read
    	if  ( !Config.getCfg().isOperationsModeId(userId_)) {
			// Outside operations mode a description owned by another user is reported as not
			// found.
			sqlText = sqlText + " AND " + obrepDbName + "..obs_descriptions.user_id=" + userId_;
		}
	
		theResult = stmt.executeQuery(sqlText);

		if (! theResult.next() ) {
			throw new ObjectNotFoundException("Object not found in database" );
		}

		Config cfg = Config.getCfg();
		
		if (observationDescriptionClass == null)
			observationDescriptionClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationDescription;",false) ; // cache the class info
		odesc.setId(cfg.tableToUniqueId(theResult.getLong("od_id"), observationDescriptionClass));
		odesc.setOwnerId(theResult.getInt("user_id"));
		odesc.setName(theResult.getString("item_name"));
		float version = theResult.getFloat("ipversion");
		
		//Handle version 0.0 instruments:
		if (version < 0.0f) {
			version = 0.0f;
		}
		odesc.setInstrument(theResult.getString("instrument"), version);
		odesc.setMode(theResult.getString("mode"));
		// A NULL item_description is read as an empty comment.
		String description = theResult.getString("item_description");
		odesc.setUserComments(description == null ? "" : description.trim());
		odesc.setCloneParentId(theResult.getLong("local_storage_id"));

		theResult.close();

		
		InstrumentList iList = InstrumentList.getInstance();
		iList.getInstrument(odesc.getInstrument(), odesc.getIPVersion());
		// The lookup uses both instrument name and version; a missing package aborts the read with
		// an IOException naming them.
		Instrument inst = (Instrument) InstrumentList.getInstance().getInstrument(odesc.getInstrument(), odesc.getIPVersion());
		if (inst == null) {
			stdlog_.debug("IP Template Not Found: " + odesc.getInstrument() + " version: " + odesc.getIPVersion());
			// In single-IP mode the version is left out of the message.
			String str = (InstrumentList.isInSingleIPMode()) ? "" : " version "+ odesc.getIPVersion();
			throw new IOException("Instrument Package for " + odesc.getInstrument() + str + " could not be found.");
		}

		TemplateSignature[] sig = TemplateSigDBIO.read(stmt, inst,  id);

		// The loop starts at index 1, so sig[0] is never checked or appended; a null at any later
		// index aborts the read.
		for(int i = 1; i < sig.length; i++){
			if (sig[i] == null) {
				throw new ObjectIOException("Missing TemplateSignature: " + i);
			}
			
			// Mask data is read only once, into the first signature appended, and only for
			// instruments that have masks.
			if (inst != null && inst.hasMasks() && i == 1) {
				MaskDBIO.read(stmt, sig[1], 1, id);
			}
			odesc.appendSignature(sig[i]);
		}

		return usobj;
	}
	
	/**
* Store-method required by DbaseIOHandler
*
* @param stmt    The database statement
* @param id      The ObservationDescription id
* @param usobj   An UnpackedStorableObject containing an ObservationDescription.
* @exception SQLException
*/
	public void write(Statement stmt,
		                          long id,
		                          StorageManager.UnpackedStorableObject usobj)
		  throws SQLException {

		ObservationDescription odesc = (ObservationDescription) usobj.getObject();

		StringBuffer values = new StringBuffer();
		values.append(id);
		values.append(",");
		values.append(odesc.getOwnerId());
		values.append(",");
		values.append(SqlUtils.sqlEscapedString(odesc.getName()));
		values.append(",");
		values.append(SqlUtils.sqlEscapedString(odesc.getInstrument()));
		values.append(",");
		values.append(SqlUtils.sqlEscapedString(odesc.getMode()));
		values.append(",");
		values.append(SqlUtils.sqlEscapedString(odesc.getUserComments()));
		values.append(",");
		// The clone parent id is written quoted, unlike the other numeric values.
		values.append("'");
		values.append(odesc.getCloneParentId());
		values.append("'");
		values.append(",");
		values.append(odesc.getIPVersion() + "");

		// This INSERT names the table without the database prefix, unlike read, so it relies on
		// the statement's current database.
		String sqlText = "INSERT INTO obs_descriptions (od_id, user_id, item_name, instrument,  mode, item_description, local_storage_id, ipversion) VALUES (" + values + ')';
		stdlog_.debug(sqlText);
		stmt.executeUpdate(sqlText);

		//	 Write out the Template Signatures
		TemplateSigDBIO.write(stmt, id, odesc.getSignatures(), false);

		// The instrument is looked up by name only, without the version used in read.
		Instrument inst = InstrumentList.getInstance().getInstrument(odesc.getInstrument());
		TemplateSignature sigs[] = odesc.getSignatures();
		if (inst.hasMasks()) {
			try {
				if (sigs != null && sigs.length > 0) {
					// Masks are written from sigs[0], while read attaches them to sig[1] of the
					// signatures it loads.
					MaskDBIO.write(stmt, sigs[0], 1, id);
				}
			}
			catch(ObjectIOException e) {

				// A mask write failure fails the write, so the caller does not take it as stored.
				throw (SQLException) new SQLException("Mask write failed: " + e.getMessage()).initCause(e);
			}
		}
	}

	// ---------------------------------------------------------------
	// DbaseIOHandler interface methods
	// ---------------------------------------------------------------
	
	/**
* Invoked by the storage manager to write the data for the ObservationDescription with given id
*
* @param conn  The database connection
* @param id    The id of the ObservationDescription object
* @param usobj The UnpackedStorableObject containing an ObservationDescription
*/	

	public void write(Connection conn, long id,
		                StorageManager.UnpackedStorableObject usobj)
		                throws SQLException {

		// A new Statement is created per call and not closed here.
		write(conn.createStatement(),id,usobj);
	}

	/**
* Replaces the stored data of the ObservationDescription with the given id
* by deleting it and writing it again.
*
* @param stmt        The database statement
* @param id          The id of the ObservationDescription object
* @param updateobj   An UnpackedStorableObject containing an ObservationDescription.
* @exception SQLException
*/
	
	public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject updateobj)
		  throws SQLException {
		// Update is delete then write under the same id; without a rollback by the caller a failed
		// write leaves nothing stored.
		delete(stmt,id);
		write(stmt, id, updateobj);
	}

	/**
* Called by thje StorageManager to delete the object with the given id.
*
* @param stmt  The database statement
* @param id    The database id of the ObservationDescription object
*/
	
	public void delete(Statement stmt, long id)  throws SQLException {
		String sqlText = "DELETE FROM obs_descriptions WHERE od_id = " + id;
		stmt.executeUpdate(sqlText);
		// The boolean tells TemplateSigDBIO that the signatures belong to an
		// ObservationDescription.
		TemplateSigDBIO.delete(stmt,id, false); // false means ObservationDescription
	}

	// ---------------------------------------------------------------
	// utilities
	// ---------------------------------------------------------------

	/** Loads the named class; unless isArray is set, returns its component class */

	static Class loadClass(String klassName, boolean isArray) {
		Class klass = null;
		try {
			klass = Class.forName(klassName);
			// With isArray false the element class of the named array type is returned.
			if (!isArray) { // If the caller does not want an array class
				klass = klass.getComponentType(); // but only an instance of the class,
			} // return the component class.
		}
		catch (ClassNotFoundException ex) {
			String m = ex.getMessage();
			throw new NoClassDefFoundError(m);
		}
		return klass;
	}
}
