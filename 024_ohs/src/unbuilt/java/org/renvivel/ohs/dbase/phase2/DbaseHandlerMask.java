package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/** DbaseIOHandler implementation for masks.
 */
public class DbaseHandlerMask extends DbaseIOHandler {
   /**
    * Database name resolved once at class load; every statement in this class qualifies the masks
    * table with it.
    */
   private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
   
   static Class maskClass;
   
    public Class getManagedClass() {
        return maskClass == null ? (maskClass = loadClass("org.renvivel.ohs.dfs.Mask")) : maskClass;
    }
   
   //--------------------------------------------- Methods -------------------
   
   /** Reads an object from the database
    * @param id Unique object id
    * @return the UnpackedStorableObject corresponding to the new object
    * @throws ObjectNotFoundException - the object can't be found
    * @throws IOException - For file I/O errors
    * @throws SQLException - For SQL errors
    */
   
    public StorageManager.UnpackedStorableObject read( Statement stmt, long id) throws ObjectNotFoundException, 
   IOException, SQLException 
   {
      Mask mask = null;
      ResultSet t_resultset = null;
      String sqlString = null;
      mask = (Mask) ((Mask)newInstance());   
      StorageManager.UnpackedStorableObject unpObj = new StorageManager.UnpackedStorableObject(mask);		 
   
     
      // The length of TEXT data returned by a SELECT must be set explicitly,
      // because the default length is not adequate for the large ADM XML files.
    stmt.execute("set TEXTSIZE 1000000");

      sqlString = "SELECT * FROM " + obrepDbName_ + "..masks"  + " WHERE mask_id = " + id;
      System.out.println("CLASS DbaseHandlerMask - read: id = " + id);
      System.out.println("CLASS DbaseHandlerMask - read: sql = " + sqlString);
      t_resultset = stmt.executeQuery(sqlString);
      
      
      if (t_resultset.next()) {
      
         // The id comes from the method argument, not from the row, converted into a unique id for
         // the Mask class.
         mask.setId( Config.getCfg().tableToUniqueId(id, maskClass == null ? (maskClass = loadClass("org.renvivel.ohs.dfs.Mask")) : maskClass));
         mask.setMaskNAID(t_resultset.getString("mask_naid"));
         mask.setMaskId( (t_resultset.getString("bar_code")));		
         mask.setSlotNum(t_resultset.getInt("mask_slot_num"));
         mask.setADMFile ( (t_resultset.getString("adm_file")));
         mask.setStatus( (t_resultset.getString("mask_status")) );
         mask.setName( (t_resultset.getString("mask_name")) );
            	
      } else {
         throw new ObjectNotFoundException("Object not found in database");
      }
            
      t_resultset.close();
      
      return unpObj;        
   }
   
   
   /** Writes an object.
    * @param id Unique database identifier for the object.
    * @param unpObj The UnpackedStorableObject to be inserted in the table.
    * @throws SQLException - if a DB error occours
    */
   
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException
   {
      Mask mask =  (Mask)unpObj.getObject();
   
      System.out.println("CLASS DbaseHandlerMask - write:");
      
      StringBuffer sb1 = new StringBuffer ();
      // Values are appended in the same order as the column list in the INSERT; the slot number is
      // the only unquoted value after the id.
      sb1.append (id).append (",");
      sb1.append (SqlUtils.sqlEscapedString (mask.getMaskNAID())).append (",");		
      sb1.append (SqlUtils.sqlEscapedString (mask.getMaskId())).append (",");		
      sb1.append( mask.getSlotNum() ).append(",");                  
      sb1.append (SqlUtils.sqlEscapedString (mask.getADMFile())).append (",");		
      sb1.append (SqlUtils.sqlEscapedString (mask.getStatus())).append (",");	
      sb1.append (SqlUtils.sqlEscapedString (mask.getName()));
   
      String sqlText = "INSERT INTO "+ obrepDbName_+"..masks"
         +"(mask_id,mask_naid,bar_code, mask_slot_num,adm_file,mask_status,mask_name)"				
         +" VALUES ("+sb1+")";
   
      System.out.println("CLASS DbaseHandlerMask - write: sqlText = " + sqlText);
   
      stmt.executeUpdate(sqlText);
   } 		
   
   
   
   /** Updates the masks table with supplied data.
    * @param id Unique identifier of the object
    * @param unpObj The storable object to be updated
    * @throws SQLException - If a DB error occours.
    */
   
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject unpObj) throws SQLException 
   {
      Mask mask =  (Mask)unpObj.getObject();
      
      String sqlString= null;
      
      StringBuffer sb1 = new StringBuffer ();   
      
      sb1.append(" mask_naid = ").append (SqlUtils.sqlEscapedString(mask.getMaskNAID()));		
      sb1.append(", bar_code = ").append (SqlUtils.sqlEscapedString(mask.getMaskId()));	
      sb1.append(", mask_slot_num = ").append (mask.getSlotNum());		
      sb1.append(", adm_file = ").append (SqlUtils.sqlEscapedString(mask.getADMFile()));	
      sb1.append(", mask_status = ").append (SqlUtils.sqlEscapedString (mask.getStatus()));	
      sb1.append(", mask_name = ").append (SqlUtils.sqlEscapedString (mask.getName()));
      
              
      // The update is keyed on mask_id alone, with no owner check, and succeeds silently when no
      // row matches.
      sqlString = "UPDATE "+obrepDbName_+"..masks SET " + sb1 
   + " WHERE mask_id = " + id; 	
   
      stmt.executeUpdate(sqlString);
   }
   
   
   /** Deleting masks is not supported.
    * @param id Unique identifier of the object in the DB
    * @throws ObjectIOException - always.
    */
   
    public void delete(Statement stmt, long id) throws ObjectIOException 
   {
      // Masks cannot be deleted through this handler; every call fails.
      throw new ObjectIOException("Operation not supported for this object");
   }
   
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError( ex.getMessage());
      }
   }
}
