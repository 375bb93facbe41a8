package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/** DbaseIOHandler implementation for constraint sets.
 */
public class DbaseHandlerCS extends DbaseIOHandler {

   private static Logger stdlog_ = Logger.getLogger(DbaseHandlerCS.class);
   /**
    * Resolved once at class load from the observation block suffix; read() uses it to qualify the
    * table with the database name, while write, update and delete use the bare table name and rely
    * on the connection's current database.
    */
   private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    public Class getManagedClass() {
        return ConstraintSet.class;
    }
   
//--------------------------------------------- Methods -------------------

    /** Reads an object from the database
     * @param id Unique object id
     * @return the StorableObject containing the new object and pre-loaded OID of the new object
     * @throws ObjectNotFoundException - the object can't be found
     * @throws IOException - For file I/O errors
     * @throws SQLException - For SQL errors
     */
    public StorageManager.UnpackedStorableObject read( Statement stmt, long id) throws ObjectNotFoundException, 
               IOException, SQLException 
   {
      ConstraintSet cs = null;
      ResultSet resultSet = null;
      String sqlText = null;
      // The extra constraints are read into this fresh instance before the main row, so they are
      // filled in even though the constraint_sets query may still throw ObjectNotFoundException.
      cs = ((ConstraintSet)newInstance());   
      StorageManager.UnpackedStorableObject unpObj = new StorageManager.UnpackedStorableObject(cs);		 

      // Read the extra/alternative constraints.   
      ProcessExtraConstraints.read(stmt, id, cs);

      // Read constraint_set info within this object.
      sqlText = "SELECT * FROM  " + obrepDbName + "..constraint_sets" + " WHERE cs_id =" + id;
      // Outside the operations-mode user, the read is limited to rows owned by userId_, so another
      // user's constraint set reports as not found.
      if (!Config.getCfg().isOperationsModeId(userId_)) {
          sqlText = sqlText + " AND " + obrepDbName + "..constraint_sets.user_id = " + userId_;
      }
      stdlog_.debug("CLASS DbaseHandlerCS - read: sql = " + sqlText);
      resultSet = stmt.executeQuery(sqlText);
      if (resultSet.next()) {
         stdlog_.debug("CLASS DbaseHandlerCS - read: Name = " + resultSet.getString("item_name"));
         // The table key is turned into a unique id for the ConstraintSet class, so cs_id and the
         // object's id are different numbers.
         cs.setId(Config.getCfg().tableToUniqueId(resultSet.getLong("cs_id"), ConstraintSet.class));
         cs.setName(resultSet.getString("item_name"));
         cs.setCloneParentId(resultSet.getLong("local_storage_id"));
         cs.setOwnerId(resultSet.getInt("user_id"));
         // A null item_description leaves the description unset.
         String description = resultSet.getString("item_description");
         if (description != null) cs.setDescription(description.trim());
         cs.setSeeing ( resultSet.getFloat("seeing"));


         
         cs.setSkyTransparency(
                  ConstraintSet.fromDbSkyTransparency((resultSet.getString("sky_transparency"))));
         
         cs.setAirmass( resultSet.getFloat("airmass"));
         cs.setFractionalLunarIllumination( resultSet.getFloat("fli"));
         // The column is stored in units 3600000 times finer than the object's value, and integer
         // division drops the remainder: 10800000 reads as 3, 12599999 also reads as 3.
         cs.setMoonAngularDistance( resultSet.getInt("moon_distance") / 3600000);
         cs.setStrehlRatio(resultSet.getFloat("strehl_ratio"));
      } else {
         throw new ObjectNotFoundException("Object not found in database");
      }
      resultSet.close();
      return unpObj;        
   }


   /** Writes an object.
    * @param id Unique database identifier for the object.
    * @param unpObj The object to be inserted in the table.
    * @throws SQLException - if a DB error occours
    */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException
   {

      ConstraintSet cs = (ConstraintSet)unpObj.getObject();
      stdlog_.debug("CLASS DbaseHandlerCS - write:");
      String sqlText = null;
   
      // Find instrument to insert a default of 0 if appropriate.
      ResultSet rsltSt = null;
      // Starts at zero and is only ever set to zero again, so the lookup loop does not change it
      // and it is not used in the INSERT.
      float strehl_ratio_default = 0.0f;
      String instrumentName = null;
      float ipVersion = 0;
      StringBuffer sqlBuff = new StringBuffer ();
      // The query is keyed on obs_descriptions.od_id using the constraint set id; each row it
      // returns is only read, never written.
      sqlBuff.append("SELECT instrument,ipversion from obs_descriptions where od_id = " + id);
      rsltSt = stmt.executeQuery(sqlBuff.toString());   
      while(rsltSt.next()) {
         ipVersion = rsltSt.getFloat("ipversion");
         instrumentName = rsltSt.getString("instrument");
         if (ipVersion < 0) {
             strehl_ratio_default = 0.0f;
         }
      }
   
      // Values are appended in the same order as the column list below; adding or moving a column
      // means changing both.
      StringBuffer sb1 = new StringBuffer ();
      sb1.append (id).append (",");
      sb1.append (cs.getOwnerId()).append (",");						// user_id
      sb1.append (SqlUtils.sqlEscapedString (cs.getName())).append (",");							// item_name
      sb1.append (SqlUtils.sqlEscapedString (cs.getDescription())).append (",");							// item_description
      
      sb1.append (cs.getSeeing()).append (",");							// seeing
      
      sb1.append (SqlUtils.sqlEscapedString (cs.toDbSkyTransparency(cs.getSkyTransparency()))).append (",");
      sb1.append (cs.getAirmass()).append (",");							// airmass
      sb1.append (cs.getFractionalLunarIllumination()).append (",");
      // Multiplied by 3600000 to match the column's units, the reverse of the division in read();
      // 3 is written as 10800000.
      sb1.append (cs.getMoonAngularDistance()*3600000).append (",");
      // The clone parent id is written quoted, as a string literal, in both write and update.
      sb1.append ("'").append (cs.getCloneParentId()).append ("'").append(",");					// local_storage_id
      sb1.append(cs.getStrehlRatio());			// strehl_ratio
    
      sqlText = "INSERT INTO constraint_sets "				
         +" (cs_id, user_id, item_name, item_description," 
         +"  seeing, sky_transparency, airmass, fli," 
         +"  moon_distance, local_storage_id, strehl_ratio" 
         +" ) VALUES ("+sb1+")";
   
      stdlog_.debug("CLASS DbaseHandlerCS - write: sqlText = " + sqlText);
      
      stmt.executeUpdate(sqlText);

      // Write the extra/alternative constraints.
      ProcessExtraConstraints.write(stmt, cs, instrumentName, ipVersion, id);
   }
   /** Writes an object.
    * @param id Unique database identifier for the object.
    * @param unpObj The object to be inserted in the table.
    * @throws SQLException - if a DB error occours
    */

    public void write(Connection conn, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException
   {
      // The statement made here is closed after the write.
      Statement stmt = conn.createStatement();
      try {
         write(stmt, id, unpObj);
      } finally {
         stmt.close();
      }
   }

   /** Updates the constraint_sets table with supplied data.
    * @param id Unique identifier of the object
    * @param unpObj The storable object to be updated
    * @throws SQLException - If a DB error occours.
    */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException  
   {
      ConstraintSet cs = (ConstraintSet)unpObj.getObject();
      
      StringBuffer sb1 = new StringBuffer ();
   
      sb1.append("cs_id = ").append (id);
      // For users other than the operations-mode user, the update also sets user_id to the current
      // user; the WHERE clause below restricts it to rows already owned by that user.
      if (!Config.getCfg().isOperationsModeId(userId_)) {
        sb1.append (", user_id = ").append (userId_);
      }
      sb1.append (", item_name = ").append (SqlUtils.sqlEscapedString(cs.getName()));
      sb1.append (", item_description = ").append (SqlUtils.sqlEscapedString(cs.getDescription()));
      sb1.append (", seeing = ").append (cs.getSeeing());							// seeing
                       
      sb1.append (", sky_transparency = ").append (SqlUtils.sqlEscapedString(cs.toDbSkyTransparency(cs.getSkyTransparency())));
      sb1.append (", airmass = ").append (cs.getAirmass());
      sb1.append (", fli = ").append(cs.getFractionalLunarIllumination());
      sb1.append (", moon_distance = ").append(cs.getMoonAngularDistance()*3600000);
      sb1.append (", local_storage_id = ").append ("'").append(cs.getCloneParentId()).append("'");
      sb1.append(", strehl_ratio = ").append(cs.getStrehlRatio());
               
      String sqlText = null;
      // For the operations-mode user the update is keyed on cs_id alone and can change any owner's
      // row; otherwise a row owned by someone else is left untouched without an error.
      if (!Config.getCfg().isOperationsModeId(userId_))
         sqlText ="UPDATE constraint_sets SET " + sb1 + " WHERE cs_id = " + id
                  + " AND user_id = " + userId_ ;
      else 
         sqlText = "UPDATE constraint_sets SET " + sb1 + " WHERE cs_id = " + id;
    
    stdlog_.debug("CLASS DbaseHandlerCS - update: sql = " + sqlText);
    stmt.executeUpdate(sqlText);
    
    // Update the extra/alternative constraints.
    ProcessExtraConstraints.update(stmt, id, cs);

   }
   /** Deletes an object from the table.
    * @param id Unique identifier of the object in the DB
    * @throws SQLException - If a DB error occours.
    */

    public void delete(Statement stmt, long id) throws SQLException  
   {

      // Delete is always limited to the current user, even in operations mode, unlike read and
      // update; the extra constraints are not deleted here.
      String sqlText = "DELETE FROM constraint_sets WHERE cs_id = " + id
                  + " AND user_id = " + userId_ ;
      stdlog_.debug("CLASS DbaseHandlerCS - delete: sqlText = " + sqlText);
      stmt.executeUpdate(sqlText);
   }
}
