/*
 * Builds and creates a metadata table whose columns come from FITS keywords, each with an SQL type
 * and an optional default value. Callers register defaults with add(), which fills a map shared by
 * all instances, and then call create() with a map from keyword to NUplet. create() rebuilds the
 * inherited column list, runs a CREATE TABLE statement on the connection and records the table
 * with the DbFitsMapper.
 */
package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.oca.fitsmapper.DbFitsMapper;

public class OCAMetaTableDAO extends TableDAO {


	/**
	 * Optional first column, written by create when withDpId is true and then used as the primary
	 * key.
	 */
	private final static String dpIdField = "dp_id";

	private final static String dpIdType = "varchar(50)";
	
	
	/**
	 * Encapsulates metadata for a table column consisting of a column type
	 * and a default value.
	 *
	 */
	public static class NUplet {

		String _rawType;
		String _defaultValue;

		public NUplet(String rawType, String defaultValue) {
			super();
			this._rawType = rawType;
			this._defaultValue = defaultValue;
		}

		public String rawType() {
			return _rawType;
		}

		public String defaultValue() {
			return _defaultValue;
		}

		/**
		 * Quotes the default only for char(1) and for any type starting with varchar. Example:
		 * varchar(20) with N/A gives " default 'N/A'", while int with 0 gives " default 0".
		 */
		private String getDefaultSql() {

			String res = null;

			if (_rawType.compareTo("char(1)") == 0 || _rawType.startsWith("varchar")) {
				res = " default '"+_defaultValue+"'";
			} else {
				// it remains to decide when quotes are to be introduced
				res = " default "+_defaultValue;
			}
			return res;
		}


	}

	
	private static Logger logger = Logger.getLogger(OCAMetaTableDAO.class);

	public OCAMetaTableDAO(String tableName, DbFitsMapper mapper, Connection connexion) 
	throws SQLException, JdbcConnectionException {
		super(tableName, mapper, connexion);
	}



	/*
	 * The Map < keyword, <type, default> > for metadata
	 */
	static Map _keywordsTypesMap = null;

	/**
	 * Empty the Map <keyword,type> 
	 */
	public void clearMap() {
		// The map is static, so clearing it here clears it for every instance.
		if (_keywordsTypesMap != null) {
			_keywordsTypesMap.clear();
		}
	}

	/**
	 * Retrieve the Map <keyword,type>
	 */
	public Map getMap() {
		return _keywordsTypesMap;
	}


	/**
	 * The keyword is normalized before it is stored, so the keys match the column names that
	 * create() looks up. A.B and A-B both map to A_B, and the later add replaces the earlier one.
	 */
	public void add(String keyword, String type, String defaultValue) {
		// keyword with normalized colum names
		String keywordNorm = keywordToColumn(keyword);
		NUplet nup = new NUplet(type,defaultValue);
		if (_keywordsTypesMap == null) {
			_keywordsTypesMap = new HashMap();
		}
		_keywordsTypesMap.put(keywordNorm,nup);
	}


	public void create(String instrument, Map keywordsTypesMap,
			boolean withDpId) throws SQLException, JdbcConnectionException {

		
		// deleting the old metatable columns
		clearTableColumns();

		// loop on the map passed as an argument
		Iterator it = keywordsTypesMap.entrySet().iterator();

		for (int i = 0; i < keywordsTypesMap.size(); i++) {
			Map.Entry entry = (Map.Entry)it.next();
			String keyword = (String)entry.getKey();        
			NUplet nup = (NUplet)entry.getValue();
			String type = nup.rawType();
			addTableColumn(keyword, type);
		}
		PreparedStatement ps = null;

		StringBuffer _sql = null;

		_sql = new StringBuffer("create table ");
		_sql.append(getTableName());
		_sql.append(" ( ");

		if (withDpId) {

			_sql.append(dpIdField + "  " + dpIdType);
			_sql.append(",");

		}

		Enumeration enumer = getColumns().keys();

		enumer = getColumns().keys();

		while (enumer.hasMoreElements()) {
			String name = (String) enumer.nextElement();
			String type =  (String) getColumns().get(name);

			// Defaults come from the static map filled by add(), keyed by column name, not from
			// the keywordsTypesMap argument. A column with no entry gets only its type; an entry
			// whose default is null adds an explicit NULL.
			NUplet nup = (NUplet) _keywordsTypesMap.get(name);

			_sql.append(name + "  " + type);

			if (nup != null) {

				String defaultValue = nup.defaultValue();

				if (defaultValue != null) {

					_sql.append(nup.getDefaultSql());

				} else {
					_sql.append(" NULL");
				}
			}

			_sql.append(",");
		}


		if (withDpId) {
			_sql.append(" primary key(dp_id) ");
		}

		_sql.append(" ) ");
		logger.debug(_sql);
		ps = getConnection().prepareStatement((_sql.toString()));

		ps.executeUpdate();
		logger.debug(_sql.toString());
		// Adding metadata for the created table
		this.getDbFitsMapper().addTable( getTableName(),
				instrument);
	}


	
}
