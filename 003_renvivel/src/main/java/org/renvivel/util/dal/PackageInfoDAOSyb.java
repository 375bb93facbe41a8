/*
 * Keeps one row per package, keyed by run id and instrument, holding its package id, status and
 * optional association data. getPackageId and insertIfNotFound both call find first and act only
 * when no row matches. getPackageId then draws a new id from the stored procedure named in the
 * constructor, and insertIfNotFound then inserts the row. Queries are plain SQL text run through
 * SybaseConnectionService with string values escaped by escapeLiteral, and failures surface as
 * DAOException.
 */
package org.renvivel.util.dal;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * Implementation of PackageInfoDAO for Sybase relational database.
 * 
 */
public class PackageInfoDAOSyb implements PackageInfoDAO  {

   // Here are the logger
   static final Logger logger = Logger.getLogger(PackageInfoDAOSyb.class);
   private static final String classLogName = "PackageInfoDAOSyb";

   // Here are the keywords
   public static final String PACKAGEID_KW = "pkg_id";
   public static final String RUNID_KW = "run_id";
   public static final String INSTRUMENT_KW = "instrume";
   public static final String ASSOCIATIONDATA_KW = "assoc_data";
   public static final String STATUS_KW = "pkg_status";

   private Connection d_connection = null;
   private String d_dbTable = null;
   /**
    * Name of the stored procedure called with a key and an integer output parameter to produce new
    * package ids.
    */
   private String d_idGenProcedure = null;

   public PackageInfoDAOSyb(Connection conn, String dbTable, String idGenProcedure) {

      d_connection = conn; 
      d_dbTable = dbTable;
      d_idGenProcedure = idGenProcedure;
   }

   @Override
   public Integer getPackageId(String runId, String instrument) throws DAOException {

      PackageInfo info;
      // An existing row for this run id and instrument returns its stored package id without
      // calling the procedure.
      if ((info = find(runId,instrument)) != null)
         return info.getPackageId();
      else {

         try {
            CallableStatement cstmt = null;
            // Switches the shared connection to auto-commit before the call; the setting stays in
            // effect for later statements on this connection.
            d_connection.setAutoCommit(true);
            cstmt = d_connection.prepareCall("{ call " + d_idGenProcedure + "(?,?)}");
            // The first argument is the fixed key "PI_PACK", and the second is registered as an
            // INTEGER output that receives the id.
            cstmt.setString(1, "PI_PACK");
            cstmt.registerOutParameter(2, Types.INTEGER);
            cstmt.execute();

            // Only the id is returned; no package row is written here.
            return cstmt.getInt(2);

         } catch (SQLException e) {
            throw new DAOException(e.getMessage());
         }
      }
   }

   @Override
   public void delete(PackageInfo pkg) throws DAOException {
      
      // Removes every row with this package id; the other fields of pkg are ignored.
      String query = "DELETE FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + " = " + pkg.getPackageId();     
      try {
         SybaseConnectionService.executeStatement(d_connection,query);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public PackageInfo find(String run_id, String instrument) throws DAOException {

      String query = "SELECT * FROM " + d_dbTable + " WHERE " + RUNID_KW + " = '" + escapeLiteral(run_id) + "' AND " + INSTRUMENT_KW + " = '" + escapeLiteral(instrument) + "'";
      try {
         ResultSet rs = SybaseConnectionService.executeStatement(d_connection,query);

         // No match gives null; with several matches only the first row is read.
         if (!rs.next())
            return null;

         PackageInfo result = new PackageInfo();
         result.setPackageId(rs.getInt(PACKAGEID_KW));
         result.setRunId(rs.getString(RUNID_KW));
         result.setInstrument(rs.getString(INSTRUMENT_KW));
         result.setAssocData(rs.getString(ASSOCIATIONDATA_KW));
         // Enum valueOf needs the exact constant name, so any other status text throws
         // IllegalArgumentException and a NULL one throws NullPointerException, neither of which
         // is wrapped in DAOException.
         result.setStatus(PackageInfo.Status.valueOf(rs.getString(STATUS_KW)));

         return result;

      } catch (SQLException e) {
         throw new DAOException(e.getMessage());
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public void insert(PackageInfo pkg) throws DAOException {

      String columns = "(";
      String values = "(";

      columns += PACKAGEID_KW+","+RUNID_KW + "," + INSTRUMENT_KW + "," + STATUS_KW;
      // The assoc_data column is named only when a value is present, so a null value leaves that
      // column to the table's default.
      if (pkg.getAssocData() != null)
         columns += "," + ASSOCIATIONDATA_KW;
      columns += ")";

      // pkg_id is written unquoted; run id, instrument and status are quoted, and only run id and
      // instrument pass through escapeLiteral.
      values += pkg.getPackageId() + ",'" + escapeLiteral(pkg.getRunId()) + "','" + escapeLiteral(pkg.getInstrument()) + "','" + pkg.getStatus().toString() + "'";
      if (pkg.getAssocData() != null)
         values += ",'" + escapeLiteral(pkg.getAssocData()) + "'";
      values += ")";

      String query = "INSERT INTO " + d_dbTable + " " + columns + " VALUES " + values; 

      try {
         SybaseConnectionService.executeStatement(d_connection,query);
      } catch (ConnectionServiceException e) {
         throw new DAOException(e.getMessage());
      }
   }

   @Override
   public void insertIfNotFound(PackageInfo pkg) throws DAOException 
   {
      // There is always the possibility a package has been already
      // in the database so we check before-hand
      if (find(pkg.getRunId(),pkg.getInstrument()) != null) 
         logger.info("Package information already in the database");
      else {
         // Existence is judged by run id and instrument alone, so a row with a different package
         // id still prevents this insert.
         logger.info("Ingesting package information"); 
         insert(pkg);
      }
   }

   private static String escapeLiteral(String value) {
      // Doubles single quotes, so the text a'b is written as 'a''b' inside the literal.
      return String.valueOf(value).replace("'", "''");
   }
}
