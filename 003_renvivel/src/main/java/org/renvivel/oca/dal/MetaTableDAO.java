package org.renvivel.oca.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Access to table metadata.
 * 
 * @see MetaColumn
 * @see MetaTable 
 *
 */
public class MetaTableDAO {

	static Logger logger = Logger.getLogger(MetaTableDAO.class);
	
	/**
	 * The column order here fixes the indexes 1 to 6 read in loadAll; reorder both together.
	 */
	private static final String ALL_FIELDS = 
		"meta_tables.instrume,meta_tables.name," +
		"meta_columns.name,meta_columns.type," +
		"meta_columns.length,meta_columns.keyword";
	
	/**
	 * Retrieves all tables metadata from the database.
	 * 
	 * @param conn JDBC connection
	 * @return Metadata for all meta_tables with their associated columns.
	 * @throws SQLException
	 */
	public MetaTable[] loadAll(Connection conn) throws SQLException {
		
		String thisMethod = "MetaTableDAO::loadAll()";
		logger.trace("MetaTableDAO::loadAll()");
		
		if (conn == null) {
			throw new IllegalArgumentException(thisMethod + " - connection must not be null");
		}
		
		logger.debug(thisMethod + " - loading meta-data from database " + conn.getCatalog());
		StringBuffer query = new StringBuffer();
		query.append(" select " + ALL_FIELDS);
		query.append(" from meta_tables, meta_columns");
		query.append(" where meta_tables.name = meta_columns.tname");
		query.append(" order by meta_tables.instrume, meta_tables.name");
		logger.debug(query);
		
		PreparedStatement stmt = conn.prepareStatement(query.toString());
		
		ResultSet rs = stmt.executeQuery();
		
		// Rows are grouped into tables by consecutive equal instrume+name keys. The query orders
		// by instrume and name, so each table's rows arrive together.
		Vector metaTables = new Vector();
		Vector metaColumns = new Vector();
		MetaTable metaTable = new MetaTable();
		MetaColumn metaColumn = new MetaColumn();
		
		String oldUniqueKey = null;
		String uniqueKey = null;
		while (rs.next()) {
			String instrume = rs.getString(1);
			String tableName = rs.getString(2);
			String columnName = rs.getString(3);
			String columnType = rs.getString(4);
			int columnLength = rs.getInt(5);
			String keyword = rs.getString(6);
			uniqueKey = instrume + tableName;
			
			// The first row starts the first group without flushing the empty initial MetaTable.
			if (oldUniqueKey == null) {
				oldUniqueKey = uniqueKey;
			}
			
			// A key change closes the current table with the columns gathered so far and starts a
			// new one.
			if (!uniqueKey.equals(oldUniqueKey)) {
				metaTable.setMetaColumns((MetaColumn[])metaColumns.toArray(new MetaColumn[metaColumns.size()]));
				metaTables.add(metaTable);
				metaTable = new MetaTable();
				metaColumns = new Vector();
				oldUniqueKey = uniqueKey;
			}
			
			metaTable.setName(tableName);
			metaTable.setInstrume(instrume);
			metaColumn = new MetaColumn();
			metaColumn.setName(columnName);
			metaColumn.setType(columnType);
			metaColumn.setLength(columnLength);
			metaColumn.setKeyword(keyword);
			metaColumns.add(metaColumn);
		}
		
		// store the last table read
		if (oldUniqueKey != null) {
			// oldUniqueKey stays null only when no rows came back, so an empty result gives an
			// empty array, not one empty table.
			metaTable.setMetaColumns((MetaColumn[])metaColumns.toArray(new MetaColumn[metaColumns.size()]));
			metaTables.add(metaTable);
		}
		
		return (MetaTable[])metaTables.toArray(new MetaTable[metaTables.size()]);
	}
	
}
