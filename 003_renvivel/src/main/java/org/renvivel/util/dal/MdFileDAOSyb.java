/*
 * Deletes rows from a configured table by building a delete statement from a disk name and file id
 * and running it through SybaseConnectionService. Built from a URL and credentials, each call
 * opens and closes its own connection; built from a Connection, every statement runs on that one,
 * which this class never closes.
 */
package org.renvivel.util.dal;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class MdFileDAOSyb implements MdFileDAO {
  static final Logger logger = Logger.getLogger(MdFileDAOSyb.class);

  private String d_dbUrl = null;
  private String d_dbUsername = null;
  private String d_dbPassword = null;
  private String d_dbTable = null;
  private Connection d_connection = null;

  public MdFileDAOSyb(String dbUrl,
						String dbUsername,
						String dbPassword,
						String dbTable
						) {
	  d_dbUrl = dbUrl;
	  d_dbUsername = dbUsername;
	  d_dbPassword = dbPassword;
	  d_dbTable = dbTable;
  }

  public MdFileDAOSyb(Connection connection,
						String dbTable,
						String dbFilesTable
						) {
	  d_connection = connection;
	  d_dbTable = dbTable;
  }
  

  
  /**
   * Returns the row count from executeUpdateStatement; a file id ab'c becomes file_id = 'ab''c',
   * and a null argument becomes the text 'null'.
   */
  public int deleteByDiskNameAndFileId(String name, String fileId) throws DAOException {

	  String query = "delete from " + d_dbTable
	  + " where diskname='" + escape(name)
	  + "' and file_id = '" + escape(fileId) + "'";
	  return executeQuery(query);
	  
  }

  // Doubles single quotes so values cannot break out of SQL string literals
  private static String escape(String value) {
	  return value == null ? null : value.replace("'", "''");
  }
  
  private int executeQuery(String query) throws DAOException {
	  try {
		  int res = 0;
		  // The mode depends on whether a Connection was supplied at construction.
		  if (d_connection == null) {
			  // A fresh connection is used for this one statement and closed right after it, also
			  // when the statement fails.
			  Connection conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			  try {
				  res = SybaseConnectionService.executeUpdateStatement(conn, query);
			  } finally {
				  SybaseConnectionService.closeConnection(conn);
			  }
		  }
		  else res = SybaseConnectionService.executeUpdateStatement(d_connection, query);
		  return (res);
	  } catch (ConnectionServiceException e) {
		  // Only the message is kept; the cause and its stack trace are dropped.
		  throw new DAOException(e.getMessage());
	  }  
	}
	  
  
  // For test purposes
  public static void main(String[] args) {
	  
	  // Runs one delete through the interface type and prints any DAOException message.
	  MdFileDAO dao = new MdFileDAOSyb(
										"dbhost.example:6789",
										"dbuser",
										"<db-password>",
										"tempdb..mdfiles"  );
	  
	  try {
		  dao.deleteByDiskNameAndFileId("diskname",
										"file_id");
	  }  catch (DAOException e) {
		  System.out.println(e.getMessage());
	  }
  }
}
