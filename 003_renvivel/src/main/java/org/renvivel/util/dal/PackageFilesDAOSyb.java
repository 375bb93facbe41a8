/*
 * Stores and looks up package file records (package id, dates, path, name, file id and a
 * one-letter type code) in one table. SQL is built as text and run through
 * SybaseConnectionService. Reads map each row into a PackageFile, converting the type column with
 * PackageFile.Type.get; writes turn each PackageFile into its own statement and send the list as
 * one batch. insertIfNotFound chains the chunked find with insert, so only files not already
 * stored get written. addHotflyData reads tracking columns over a second connection that only the
 * four-argument constructor sets.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of PackageFilesDAO for Sybase relational database.
 * 
 */
public class PackageFilesDAOSyb implements PackageFilesDAO  {

   // Here are the logger
   static final Logger logger = Logger.getLogger(PackageFilesDAOSyb.class);
   private static final String classLogName = "PackageFilesDAOSyb";

   // Here are the keywords
   public static final String PACKAGEID_KW = "pkg_id";
   public static final String INGESTIONDATE_KW = "ingestion_date";
   public static final String ACQUISITIONDATE_KW = "acquisition_date";
   public static final String FILENAME_KW = "file_name";
   public static final String FILEID_KW = "file_id";
   public static final String FILEPATH_KW = "file_path";
   public static final String FILETYPE_KW = "file_type";
   public static final String LASTMODDATE_KW = "last_mod_date";
   public static final String QUALITYFLAG_KW = "quality_flag";
   public static final String DPID_KW = "dp_id";

   private Connection d_connection = null;
   private String d_dbTable = null;
   
   /**
    * Used only by addHotflyData; it stays null when the two-argument constructor is used.
    */
   private Connection d_dbcmConnection = null;
   private String d_dbcmDbTable = null;
   
   public PackageFilesDAOSyb(Connection conn, String dbTable) throws DAOException {
      d_connection = conn; 
      d_dbTable = dbTable;
   }
   
   public PackageFilesDAOSyb(Connection conn, String dbTable, Connection dbcmConn, String dbcmDbTable) throws DAOException {
      this(conn,dbTable);
      d_dbcmConnection = dbcmConn;
      d_dbcmDbTable = dbcmDbTable;
   }
   
   @Override
   public void delete(List<PackageFile> files) throws DAOException {

      List<String> statements = new ArrayList<String>();

      for (PackageFile file:files) {
         // Rows are identified by package id, file path and file name; the file id and type play
         // no part in the match.
         String query = "DELETE FROM " + d_dbTable + 
               " WHERE " + PACKAGEID_KW + "=" + file.getPackageId() +
               " AND " + FILEPATH_KW + "='" + escapeLiteral(file.getFilePath()) + "' AND " + FILENAME_KW + "='" + escapeLiteral(file.getFileName()) + "'";
         statements.add(query);
      }

      try {
         SybaseConnectionService.executeBatchedStatement(d_connection,statements);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public List<PackageFile> find(Integer pkg_id, Timestamp start, Timestamp stop) throws DAOException {

      String query = "SELECT * FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + " = " + pkg_id;
      // Converts milliseconds to whole seconds and adds them to the 1970 epoch on the server side;
      // 1500 ms becomes 1 second, since the long cast truncates. BETWEEN includes both ends.
      query += " AND " + ACQUISITIONDATE_KW + " BETWEEN dateadd(ss, " + (long)(start.getTime()*0.001) + ", '01 Jan 1970') ";
      query += " AND dateadd(ss, " + (long)(stop.getTime()*0.001) + ", '01 Jan 1970') ";     
      try {
         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);
         List<PackageFile> files = new ArrayList<PackageFile>();
         while (rs.next()) {
            PackageFile file = new PackageFile();
            // Per JDBC, getInt returns 0 for a NULL pkg_id.
            file.setPackageId(rs.getInt(PACKAGEID_KW));
            file.setIngestionDate(rs.getTimestamp(INGESTIONDATE_KW));
            file.setAcquisitionDate(rs.getTimestamp(ACQUISITIONDATE_KW));
            file.setFileName(rs.getString(FILENAME_KW));
            file.setFileId(rs.getString(FILEID_KW));
            file.setFilePath(rs.getString(FILEPATH_KW));          
            // Type.get looks up the type code in a map, so an unknown or NULL code leaves the file
            // type null.
            file.setFileType(PackageFile.Type.get(rs.getString(FILETYPE_KW)));
            files.add(file);
         }
         return files;
      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public List<PackageFile> find(List<PackageFile> files) throws DAOException {

      // Here are the results
      List<PackageFile> res = new ArrayList<PackageFile>();

      // Query in chunks of at most 100 files
      for (int i=0; i<=files.size()/100; i++) {
         // With 250 files the loop runs i = 0, 1, 2 over [0,100), [100,200) and [200,250); with
         // exactly 200 files a third pass has start == stop == 200 and is skipped below.
         int start = i*100;
         int stop = Math.min((i+1)*100, files.size());
         // Prevents an empty chunk from reaching the private find, whose trailing-OR trim needs at
         // least one condition; an empty input list therefore sends no query.
         if (start!= stop) {
            res.addAll(find(files,start,stop));
         }
      }

      return res;
   }

   private List<PackageFile> find(List<PackageFile> files, int startIdx, int stopIdx) throws DAOException {

      String query = "SELECT * FROM " + d_dbTable + " WHERE "; 
      for (int i=startIdx; i<stopIdx; i++) {
         PackageFile file = files.get(i);
         query += " ( " + PACKAGEID_KW + " =  " + file.getPackageId();
         // The + operators are string concatenation in the SQL, so the stored path-plus-name is
         // compared with the given path-plus-name as one string, not column by column.
         query += " AND " + FILEPATH_KW + " + " + FILENAME_KW + " = '" + escapeLiteral(file.getFilePath()) + "' + '" + escapeLiteral(file.getFileName()) + "') OR ";
      }         
      // Removes the trailing " OR " (four characters) left after the last condition.
      query = query.substring(0,query.length()-4);

      try {
         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);

         List<PackageFile> res = new ArrayList<PackageFile>();
         while (rs.next()) {
            PackageFile file = new PackageFile();
            file.setPackageId(rs.getInt(PACKAGEID_KW));
            file.setIngestionDate(rs.getTimestamp(INGESTIONDATE_KW));
            file.setAcquisitionDate(rs.getTimestamp(ACQUISITIONDATE_KW));
            file.setFileName(rs.getString(FILENAME_KW));
            file.setFileId(rs.getString(FILEID_KW));
            file.setFilePath(rs.getString(FILEPATH_KW));
            file.setFileType(PackageFile.Type.get(rs.getString(FILETYPE_KW)));

            res.add(file);
         }
         return res;
      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public void insert(List<PackageFile> files) throws DAOException {

      List<String> statements = new ArrayList<String>();

      for (PackageFile file:files) {
         String columns = "(" + PACKAGEID_KW + "," + INGESTIONDATE_KW + "," + ACQUISITIONDATE_KW + "," + FILENAME_KW + ","+ FILEID_KW + "," + FILETYPE_KW + "," + FILEPATH_KW +")";
         // The dates go in as Timestamp.toString text between quotes, while the type is written as
         // the one-letter code from PackageFile.Type.toString, so a file type must be set.
         String values = "(" + file.getPackageId() + ",'" + 
               file.getIngestionDate() + "','" + 
               file.getAcquisitionDate() + "','" + 
               escapeLiteral(file.getFileName()) + "','" + 
               escapeLiteral(file.getFileId()) + "','" +
               file.getFileType().toString() + "','" +
               escapeLiteral(file.getFilePath()) + "')";

         // Each file produces its own INSERT, and all of them are sent as a single batch below.
         String query = "INSERT INTO " + d_dbTable + " " + columns + " VALUES " + values;  
         statements.add(query);
      }

      try {
         SybaseConnectionService.executeBatchedStatement(d_connection,statements);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public void insertIfNotFound(List<PackageFile> files) throws DAOException {

      // There is always the possibility a package has been already
      // in the database so we check before-hand
      List<PackageFile> notToInsert = find(files);
      // Deciding what to insert takes a single chunked lookup for the whole list, not one query
      // per file.
      List<PackageFile> toInsert = new ArrayList<PackageFile>();
      for (PackageFile f:files) {
         // contains relies on PackageFile.equals, which compares only file path and file name, so
         // a stored row with the same path and name blocks the insert regardless of package id.
         if (!notToInsert.contains(f)) {
            // Logs path and name joined with the platform's file separator property.
            logger.info("Inserting [" + f.getFilePath() + System.getProperty("file.separator") + f.getFileName() + "]");
            toInsert.add(f);
         }
      }
      insert(toInsert);
   }

   @Override
   public boolean findByQCFilename(Integer pkgId, String filePath, String qcFilename) throws DAOException {
      
      String query = "SELECT * FROM " + d_dbTable + " WHERE ";
      query += PACKAGEID_KW + " =  " + pkgId;
      query += " AND " + FILEPATH_KW + " = " + " '" + escapeLiteral(filePath) +"'" ;
      query += " AND " + FILENAME_KW + " =  " + "'" + escapeLiteral(qcFilename) + "'";
      try
      {
         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);
         // True when at least one row matches package id, path and name.
         if (!rs.next())
            return false;
         else
            return true;
      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
      
   }
   
   
   @Override
   public int addHotflyData(PackageFile file) throws DAOException {
      int retStatus = -1;
      // Queries a fixed tracking table over the second connection, matching dp_id against the
      // file's file id.
      String query = "select dp_id,ingestion_date,last_mod_date,quality_flag from dbcm.dp_tracking where dp_id='"+escapeLiteral(file.getFileId())+"'";
      try {
         ResultSet rs = SybaseConnectionService.executeStatement(d_dbcmConnection,query);
         // When several rows match, each overwrites the previous values, so the last row's dates
         // and flag remain on the file.
         while (rs.next()) {
            file.setKeyRepIngestionDate(rs.getDate("ingestion_date"));
            file.setKeyRepLastModificationDate(rs.getDate("last_mod_date"));
            file.setKeyRepQualityFlag(rs.getInt("quality_flag"));
            retStatus = 0;
         }
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } 
      // 0 means at least one tracking row was copied into the file; -1 means none matched and the
      // file was left unchanged.
      return retStatus;
   }

   private static String escapeLiteral(String value) {
      // Doubles single quotes for use inside a quoted literal; a null argument becomes the text
      // null.
      return String.valueOf(value).replace("'", "''");
   }

}
