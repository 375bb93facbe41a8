/*
 * Creates a per-instrument table of keyword columns keyed by dp_id and seeds it with rows for
 * given data products. create() gives every keyword the same nullable varchar type, builds a
 * CREATE TABLE statement from the inherited column list, runs it and registers the table with the
 * DbFitsMapper. insertEmptyRecords() then adds one row for each matching dp_id in data_products.
 */
package org.renvivel.oca.data;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class OCATableDAO extends TableDAO {


	private final static String dpIdField = "dp_id";

	private final static String dpIdType = "varchar(50)";

	/**
	 * Type given to every keyword column; the trailing null lets the rows added by
	 * insertEmptyRecords leave these columns empty.
	 */
	private String classColType = "varchar(50) null";

	private static Logger logger = Logger.getLogger(OCATableDAO.class);

	public OCATableDAO(String tableName) throws SQLException,
			JdbcConnectionException {
		super(tableName);
	}

	public void create(String instrument, Collection keywords)
			throws SQLException, JdbcConnectionException {

		// deleting the old metatable columns
		clearTableColumns();

		Iterator it = keywords.iterator();
		int i =0;
		while (it.hasNext()) {
			String keyword =(String)it.next();
			addTableColumn(keyword, classColType);
			i++;
		}
		PreparedStatement ps = null;

		StringBuffer _sql = null;

		_sql = new StringBuffer("create table ");
		_sql.append(getTableName());
		_sql.append(" ( ");

		_sql.append(dpIdField + "  " + dpIdType);
		_sql.append(",");

		Enumeration enumer = getColumns().keys();

		enumer = getColumns().keys();

		// Column order follows the Hashtable enumeration, which is unspecified. Example: keywords
		// [A.B] give "create table T ( dp_id  varchar(50),A_B  varchar(50) null, primary
		// key(dp_id)  ) ".
		while (enumer.hasMoreElements()) {
			String name = (String) enumer.nextElement();
			String type = (String) getColumns().get(name);
			_sql.append(name + "  " + type);
			_sql.append(",");
		}

		_sql.append(" primary key(dp_id) ");

		_sql.append(" ) ");
		ps = getConnection().prepareStatement(_sql.toString());

		ps.executeUpdate();
		logger.debug(_sql.toString());

		// Adding metadata for the created table
		this.getDbFitsMapper().addTable(getTableName(), instrument);
	}

	/**
	 * Insert empty metadata records into the OCA table. For each incoming
	 * dp_id, the matching dp_id of the data_products table is copied into
	 * the OCA table; no other column is filled.
	 * 
	 * @param dpIds
	 * @throws SQLException
	 * @throws JdbcConnectionException
	 */
	public void insertEmptyRecords(String[] dpIds) throws SQLException,
			JdbcConnectionException {
		PreparedStatement ps = null;
		for (int i = 0; i < dpIds.length; i++) {
			String dpId = dpIds[i];
			
			StringBuffer _sql = new StringBuffer();
			// The dp_id is copied from data_products rather than inserted from the parameter, so
			// an id missing there adds no row. Because of LIKE, % and _ in the id act as
			// wildcards.
			_sql.append("insert into " + getTableName() + " ("
					+ dpIdField + ") select " + dpIdField
					+ " from data_products where dp_id like ? ");
			ps = getConnection().prepareStatement(_sql.toString());
			try {
				ps.setString(1, dpId);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			logger.debug(_sql.toString());
		}

	}
}
