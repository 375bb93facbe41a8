/*
 * Reads and writes rows that tie a package id and a file id to auxiliary file names in one table.
 * Each SQL statement is built as text and run through SybaseConnectionService on the connection
 * given to the constructor. Reads group aux_file values into lists keyed by file_id. Multi-row
 * writes build one statement per (file id, file name) pair and send them as a single batch. Every
 * string value passes through escapeLiteral before it is placed between single quotes, while the
 * package id is concatenated unquoted, and database or connection-service failures are rethrown as
 * DAOException carrying only the message text.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of PackageAuxFilesDAO for Sybase relational database.
 * 
 */
public class PackageAuxFilesDAOSyb implements PackageAuxFilesDAO  {

   // Here are the logger
   static final Logger logger = Logger.getLogger(PackageAuxFilesDAOSyb.class);
   private static final String classLogName = "PackageAuxFilesDAOSyb";

   // Here are the keywords
   public static final String PACKAGEID_KW = "pkg_id";
   public static final String FILEID_KW = "file_id";
   public static final String AUXFILE_KW = "aux_file";

   /**
    * Every method uses this connection, and no method in this class opens or closes it.
    */
   private Connection d_connection = null;
   /**
    * The table name goes into every statement verbatim, without escaping or quoting.
    */
   private String d_dbTable = null;

   public PackageAuxFilesDAOSyb(Connection conn, String dbTable) {

      d_connection = conn; 
      d_dbTable = dbTable;
   }

   /**
    * Call:
    * SELECT * FROM table WHERE file_id='...'
    * @throws DAOException 
    */
   @Override
   public List<String> getAuxFiles(String fileId) throws DAOException {

      // Returns the aux_file of each matching row in the order the result set yields them, or an
      // empty list when no row has this file id.
      String query = "SELECT * FROM " + d_dbTable + " WHERE " + 
            FILEID_KW + "='" + escapeLiteral(fileId) + "'";

      try {

         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);
         List<String> result = new ArrayList<String>();
         while (rs.next()) {
            result.add(rs.getString(AUXFILE_KW));
         }
         return result;

      } catch (SQLException e) {
         // Covers failures from rs.next and rs.getString while walking the rows, as distinct from
         // failures running the statement itself.
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }   
   }

   /**
    * Call:
    * SELECT * FROM table WHERE pkg_id = ...
    * @throws DAOException 
    */
   @Override
   public Map<String,List<String>> getAuxFiles(Integer pkgId) throws DAOException {

      // All rows of the package are fetched in one query and grouped by file_id below.
      String query = "SELECT * FROM " + d_dbTable + " WHERE " + 
            PACKAGEID_KW + "=" + pkgId;

      try {

         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);
         Map<String, List<String>> result = new HashMap<String, List<String>>();

         while (rs.next()) {
            String fileId = rs.getString(FILEID_KW);
            // The first row for a file_id creates its list and later rows append to it, so a file
            // id with three rows maps to a three-element list; repeated aux_file values are kept,
            // not merged.
            if (!result.containsKey(fileId)) {
               result.put(fileId,new ArrayList<String>());
            }

            List<String> files = result.get(fileId);
            files.add(rs.getString(AUXFILE_KW));
         }
         return result;

      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }  
   }

   /**
    * Call:
    * SELECT * FROM table WHERE pkg_id = ... and file_id IN (...)
    * @throws DAOException 
    */
   @Override
   public Map<String, List<String>> getAuxFiles(Integer pkgId, List<String> fileIds) throws DAOException {
      // Here are the results
      Map<String,List<String>> res = new HashMap<String,List<String>>();

      // Query in chunks of at most 100 file ids
      int numberOfIterations = (fileIds.size()+99)/100;
      // Chunk count is the ceiling of size/100: 250 ids give (250+99)/100 = 3 chunks, [0,100),
      // [100,200) and [200,250); an empty list gives 0 chunks and an empty map.
      for (int i=0; i<numberOfIterations; i++) {
         int start = i*100;
         int stop = Math.min((i+1)*100, fileIds.size());
         // Requested ids that have no rows in the table get no key in the merged map.
         res.putAll(getAuxFiles(pkgId,fileIds,start,stop));
      }

      return res;
   }   

   /**
    * Requires start < stop, because the trim at the end of the IN list assumes at least one quoted
    * id followed by a comma was appended.
    */
   private Map<String, List<String>> getAuxFiles(Integer pkgId, List<String> fileIds, int start, int stop) throws DAOException {

      String query = "SELECT * FROM " + d_dbTable + " WHERE " + 
            PACKAGEID_KW + "=" + pkgId + " AND " + 
            FILEID_KW + " IN (";
      for (int i=start; i<stop; i++) {
         query += "'" + escapeLiteral(fileIds.get(i)) + "'" + ",";
      }
      // Drops the trailing comma and closes the list: "IN ('a','b'," becomes "IN ('a','b')".
      query = query.substring(0,query.length()-1) + ")";

      try {

         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);
         Map<String, List<String>> result = new HashMap<String, List<String>>();            

         while (rs.next()) {
            String fileId = rs.getString(FILEID_KW);
            if (!result.containsKey(fileId)) {
               result.put(fileId,new ArrayList<String>());
            }

            List<String> files = result.get(fileId);
            files.add(rs.getString(AUXFILE_KW));
         }
         return result;

      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }     
   }

   @Override
   public void insertPackageAuxFile(Integer pkgId, String fileId, String filename)
         throws DAOException {
      String query = "INSERT INTO " + d_dbTable + " ("+PACKAGEID_KW+","+FILEID_KW+","+AUXFILE_KW+") ";
      // The package id is unquoted, while the file id and file name are escaped and quoted.
      query += " VALUES (" + pkgId + ",'" + escapeLiteral(fileId) + "','" + escapeLiteral(filename) + "')";

      try {
         SybaseConnectionService.executeStatement(d_connection,query);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public void insertPackageAuxFiles(Integer pkgId, Map<String,List<String>> packageFiles) throws DAOException {

      // One INSERT per file name under each file id; a file id mapped to an empty list adds no
      // statement.
      List<String> statements = new ArrayList<String>();
      for (String fileId:packageFiles.keySet()) {
         for (String filename:packageFiles.get(fileId)) {
            String query = "INSERT INTO " + d_dbTable + " ("+PACKAGEID_KW+","+FILEID_KW+","+AUXFILE_KW+") ";
            query += " VALUES (" + pkgId + ",'" + escapeLiteral(fileId) + "','" + escapeLiteral(filename) + "')";
            statements.add(query);
         }
      }

      try {
         // All statements go to the connection service in one batched call instead of one round
         // trip each.
         SybaseConnectionService.executeBatchedStatement(d_connection,statements);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public void insertPackageAuxFilesIfNotFound(Integer pkgId,
         Map<String,List<String>> packageFiles) throws DAOException {

      // There is always the possibility a package has been already
      // in the database so we check before-hand
      Map<String,List<String>> toInsert = new HashMap<String,List<String>>();
      // Each file name costs one findPackageAuxFile query, so n names mean n round trips before
      // the batched insert.
      for (String fileId:packageFiles.keySet()) {
         List<String> temp = new ArrayList<String>();
         for (String filename:packageFiles.get(fileId)) {
            if (!findPackageAuxFile(pkgId,fileId,filename)) {
               temp.add(filename);
            }
         }
         // A file id whose names all already exist still gets an entry, but its empty list yields
         // no INSERT.
         toInsert.put(fileId, temp);
      }
      insertPackageAuxFiles(pkgId,toInsert);
   }

   @Override
   public boolean findPackageAuxFile(Integer pkgId, String fileId, String filename) throws DAOException {
      // Matches on all three columns, so a row counts as found only when package, file id and file
      // name are all equal.
      String query = "SELECT * FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + " = " + pkgId;
      query += " AND " + FILEID_KW + " = '" + escapeLiteral(fileId) + "'";
      query += " AND " + AUXFILE_KW + " = '" + escapeLiteral(filename) + "'";

      boolean res;
      try {
         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);
         // True as soon as one row exists; the row's contents are never read.
         res = rs.next();
         return res;

      } catch (SQLException e) {

         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {

         throw new DAOException(e.getMessage());
      }      
   }

   @Override
   public void deletePackageAuxFile(Integer pkgId, String fileId, String filename) throws DAOException {

      // Deletes every row matching the full triple; matching no row is not treated as an error
      // here.
      String query = "DELETE FROM " + d_dbTable + " WHERE " + 
            PACKAGEID_KW + "=" + pkgId + " AND " + 
            FILEID_KW + "='" + escapeLiteral(fileId) + "' AND " + AUXFILE_KW + "='" + escapeLiteral(filename) + "'";

      try {
         SybaseConnectionService.executeStatement(d_connection,query);
      } catch (ConnectionServiceException e) {

         throw new DAOException(e.getMessage());
      } 
   }

   @Override
   public void deletePackageAuxFiles(Integer pkgId, Map<String,List<String>> packageFiles) throws DAOException {

      // Builds one DELETE per (file id, file name) pair, mirroring insertPackageAuxFiles, and runs
      // them as one batch.
      List<String> statements = new ArrayList<String>();
      for (String fileId:packageFiles.keySet()) {
         for (String filename:packageFiles.get(fileId)) {
            String query = "DELETE FROM " + d_dbTable + " WHERE " + 
                  PACKAGEID_KW + "=" + pkgId + " AND " + 
                  FILEID_KW + "='" + escapeLiteral(fileId) + "' AND " + AUXFILE_KW + "='" + escapeLiteral(filename) + "'";
            statements.add(query);
         }
      }

      try {
         SybaseConnectionService.executeBatchedStatement(d_connection,statements);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   private static String escapeLiteral(String value) {
      // Doubles each single quote so that O'Neil becomes O''Neil inside a quoted literal; a null
      // argument becomes the text null, since String.valueOf(Object) returns "null".
      return String.valueOf(value).replace("'", "''");
   }

}
