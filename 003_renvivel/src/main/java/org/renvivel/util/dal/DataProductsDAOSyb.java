package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The implementation of the {@link org.renvivel.util.dal.DataProductsDAO} interface, 
 * based on Sybase tables.
 *  
 */

public class DataProductsDAOSyb implements DataProductsDAO {
	
	static final Logger logger = Logger.getLogger(DataProductsDAOSyb.class);
	private static final String classLogName = "DataProductsDAOSyb";
	
	// Columns of data_products
	public static final String CDBFILE_KW = "cdbfile";
	public static final String DPID_KW = "dp_id";
	
	private String d_dbUrl = null;
	private String d_dbUsername = null;
	private String d_dbPassword = null;
	private String d_dbTable = null;
	
	/**
	 * Creates an {@link org.renvivel.util.dal.DataProductsDAOSyb} for the given database 
	 * connection parameters, interpreted as a Sybase data products table.
	 * 
	 * @param dbUrl Url of the db
	 * @param dbUsername Username for the db
	 * @param dbPassword Password for the db
	 * @param dbTable The table that contains data_products
	 */
	public DataProductsDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable) {
		
		this.d_dbUrl = dbUrl;
		this.d_dbUsername = dbUsername;
		this.d_dbPassword = dbPassword;
		this.d_dbTable = dbTable;

	}
	
	@Override
	public String getCdbFile(String dpId) throws DAOException {
		
		// Only the first matching row's cdbfile is returned, or null when none matches.
		String query = 
			"SELECT "+CDBFILE_KW+ 
			" FROM "+this.d_dbTable+
			" WHERE "+DPID_KW+
			"=?";
		
		return this.executeQuery(query, CDBFILE_KW, dpId);
	}
	
	@Override
	public String getDpId(String cdbfile) throws DAOException {
		
		String query = 
			"SELECT "+DPID_KW+ 
			" FROM "+this.d_dbTable+
			" WHERE "+CDBFILE_KW+
			"=?";
		
		return this.executeQuery(query, DPID_KW, cdbfile);
	
	}
	
	@Override
	public boolean findDpId(String dpId) throws DAOException {
		
		String query = 
			"SELECT "+DPID_KW+ 
			" FROM "+this.d_dbTable+
			" WHERE "+DPID_KW+
			"=?";
		
		// True when a row exists and its dp_id is not null.
		return this.executeQuery(query, DPID_KW, dpId) != null;
		
	}
	
	/**
	 * Runs a query with exactly one placeholder, bound to value, and returns the named column of
	 * the first row or null when no row matches.
	 */
	private String executeQuery(String query, String field, String value) throws DAOException {
		
		try {

			Connection conn = SybaseConnectionService.getConnection(this.d_dbUrl, this.d_dbUsername, this.d_dbPassword);
			try {
				PreparedStatement statement = conn.prepareStatement(query);
				statement.setString(1, value);
				ResultSet rs = statement.executeQuery();

				String result = null;
				if(rs.next()) {
					result = rs.getString(field);
				}

				return result;
			} finally {
				// Also reached when the query throws, so the connection is closed on every path.
				SybaseConnectionService.closeConnection(conn);
			}

		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
		
	}
	
	
	public static void main(String[] args) {
		
	}
	
}
