package org.renvivel.ohs.dbase.phase2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;

/**
 * This helper class processes the extra constraints defined in the InstrumentConstraintConfig.
 * There are two cases for extra constraints:
 *
 *  a) Extra constraints local to a particular insturument package. These are read directly from the constraint
 *  set i.e. the column is set on the used table with the value set from the constraintset object i.e.
 *  obs_blocks | user comment
 */
public class ProcessExtraConstraints {

	/**
	 * Compulsory constraints for an o/b that complies with the general
	 * specification
	 */
	private static HashMap compulsoryConstraints = new HashMap();

	static {
		// Names kept here are handled elsewhere; write, read and update skip them and process
		// every other constraint of the instrument.
		compulsoryConstraints.put("Airmass", "Airmass");
		compulsoryConstraints.put("Seeing", "Seeing");
		compulsoryConstraints.put("SkyTransparency", "SkyTransparency");
		// Only the keys are checked with containsKey, so the spelling of the mapped value has no
		// effect.
		compulsoryConstraints.put(
			"FractionalLunarIllumination",
			"FractionalLunarIllumimation");
		compulsoryConstraints.put(
			"MoonAngularDistance",
			"MoonAngularDistance");
		compulsoryConstraints.put("StrehlRatio", "StrehlRatio");
	}

	/**
	 * Value obtained from Config.properties that tells us where the obs_blocks database is
	 */
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

	/**
	 * Query the source database to find the known baline configurations
	 * @return String[]
	 * @throws SQLException
	 */
	public static String[] getBaseLines() throws SQLException {
		Config cfg = Config.getCfg();
		String url = cfg.getUrl(BusinessObject.getSuffix(ObservationBlock.class));
		String uName = cfg.getDbUserName();
		String uPass = cfg.getDbPassword();
		Vector result = new Vector();
		// The connection uses the obs_blocks URL and the database credentials from Config, not the
		// per-user connection that DbaseMgr provides.
		Connection conn = ConnectionPool.getPool().acquireConnection(url, uName, uPass);
		Statement st = null;
		try {
			st = conn.createStatement();
			ResultSet rs =
				st.executeQuery(
					"SELECT baseline_name from " + obrepDbName_ + "..baselines");
			while (rs.next()) {
				// Names are trimmed, so padding stored in fixed-width columns does not reach callers.
				result.addElement(rs.getString("baseline_name").trim());
			}
			String[] output = new String[result.size()];
			result.copyInto(output);
			return output;
		} finally {
			// The statement (and its result set) is closed and the connection is returned to the
			// pool whether or not the query succeeds.
			try {
				if (st != null) {
					st.close();
				}
			} finally {
				ConnectionPool.getPool().releaseConnection(conn);
			}
		}
	}

	/**
	 * Write the extra (non-compulsory) constraints to the database
	 * @param stmt
	 * @param constraintSet
	 * @param instName
	 * @param instVersion
	 * @param csId
	 * @throws SQLException
	 */
	public static void write(
		Statement stmt,
		ConstraintSet constraintSet,
		String instName,
		float instVersion,
		long csId) throws SQLException {
		// A null instrument name writes nothing; there is no instrument whose extra constraints
		// could be looked up.
		if (instName != null) {
			InstrumentConstraintConfig[] constraintDecls =
				InstrumentList
					.getInstance()
					.getInstrument(instName, instVersion)
					.getCsConfList();
			for (int i = 0; i < constraintDecls.length; i++) {
				if (!compulsoryConstraints.containsKey(
					constraintDecls[i].getName())) {
					Class constraintClass = constraintSet.getClass();
					try {
						// Each extra constraint is read through a no-argument getter named "get"
						// plus its declared name, so a declaration with no matching getter ends up
						// as an SQLException.
						Method cMethod =
							constraintClass.getMethod(
								"get" + constraintDecls[i].getName(),
								new Class[0]);
						Object constraintValue =
							cMethod.invoke(
								constraintSet,
								new Class[0]);
						// FK-backed constraints are stored in a lookup table and referenced by id;
						// all others go directly into a constraint_sets column.
						if (constraintDecls[i].hasFCConstraint()) {
							ProcessExtraConstraints.insertFKConstraint(
								stmt,
								csId,
								constraintDecls[i].getMetaData().getBaseType(),
								constraintDecls[i].getFkColumn(),
								constraintDecls[i].getFkTable(),
								constraintDecls[i].getDbColumn(),
								constraintValue.toString());
						} else {
							ProcessExtraConstraints.updateColumn(
								stmt,
								csId,
								constraintDecls[i].getMetaData().getBaseType(),
								constraintDecls[i].getDbColumn(),
								constraintValue.toString());
						}
					} catch (SecurityException e) {
						// All reflection failures are rethrown as SQLException with only the
						// message, so the original stack trace is lost.
						throw new SQLException(e.getMessage());
					} catch (NoSuchMethodException e) {
						throw new SQLException(e.getMessage());
					} catch (IllegalArgumentException e) {
						throw new SQLException(e.getMessage());
					} catch (IllegalAccessException e) {
						throw new SQLException(e.getMessage());
					} catch (InvocationTargetException e) {
						throw new SQLException(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * This reads a constraint value held in a foreign key table joined to the
	 * given constraint set
	 * @param stmt
	 * @param csId
	 * @param baseType
	 * @param fkColumn
	 * @param fkTable
	 * @param dbColumn
	 * @return String
	 * @throws SQLException
	 */
	private static String readFKConstraint(
		Statement stmt,
		long csId,
		String baseType,
		String fkColumn,
		String fkTable,
		String dbColumn)
		throws SQLException {
		ResultSet rs =
			stmt.executeQuery(
				"SELECT "
					+ dbColumn
					+ " from "
					+ obrepDbName_
					+ ".."
					+ fkTable
				    + ","
					+ obrepDbName_
					+ ".."
					+ "constraint_sets"
					+ " where "
					+ obrepDbName_
					+ ".."
					+ fkTable
					+ "."
					+ fkColumn
					+ " = "
					+ obrepDbName_
					+ ".."
					+ "constraint_sets."
					+ fkColumn
				    + " AND "
					+ obrepDbName_
					+ ".."
					+ "constraint_sets."
				    + "cs_id = "
				    + csId);
		String constraintValue = null;
		// If several rows match, the last one wins; with no rows the result stays null, and read
		// then falls back to the default value.
		while (rs.next()) {
			constraintValue =
				ProcessExtraConstraints.getValue(baseType, rs, constraintValue);
		}
		return constraintValue;
	}

	private static String readColumn(
		Statement stmt,
		long csId,
		String baseType,
		String dbColumn)
		throws SQLException {
		// Unlike readFKConstraint, the table name has no database prefix, so it resolves against
		// the connection's current database.
		ResultSet rs =
			stmt.executeQuery(
				"SELECT "
					+ dbColumn
					+ " from "
					+ " constraint_sets"
					+ " where "
					+ " constraint_sets."
				    + "cs_id = "
				    + csId);
		String constraintValue = null;
		while (rs.next()) {
			constraintValue =
				ProcessExtraConstraints.getValue(baseType, rs, constraintValue);
		}
		return constraintValue;
	}

	/**
	 * @param baseType
	 * @param rs
	 * @param constraintValue
	 * @return String
	 */
	private static String getValue(
		String baseType,
		ResultSet rs,
		String constraintValue)
		throws SQLException {
		// Any base type other than string, integer or float leaves the incoming value unchanged,
		// which is null on the first row.
		if (baseType.equals("string")) {
			constraintValue = rs.getString(1);
		} else if (baseType.equals("integer")) {
			// A SQL NULL in an integer or float column reads as 0, so the caller's null check does
			// not catch it.
			constraintValue = new Integer(rs.getInt(1)).toString();
		} else if (baseType.equals("float")) {
			constraintValue = new Float(rs.getFloat(1)).toString();
		}
		return constraintValue;
	}
	/**
	 * This method defines the way that the extra constraints defined in the InstrumentConstraintConfig are
	 * read from the database
	 * @param stmt
	 * @param csId
	 * @param cs
	 * @throws SQLException
	 */
	public static void read(Statement stmt, long csId, ConstraintSet cs)
		throws SQLException {
		// get instrument package via constraint set
		String instName =
			InstrumentPackageDBIO.getInstFromOd(stmt, csId);
		float instVersion =
			InstrumentPackageDBIO.getIPVFromOd(stmt, csId);
		if (instName != null) {
			InstrumentConstraintConfig[] constraintDecls =
				InstrumentList.getInstance().getInstrument(instName, instVersion).getCsConfList();
			for (int i = 0; i < constraintDecls.length; i++) {
				if (!ProcessExtraConstraints.compulsoryConstraints.containsKey(
					constraintDecls[i].getName())) {
					Class constraintClass = cs.getClass();
					try {
						// Setters are looked up with a single String argument, so every extra
						// constraint is passed as text whatever its base type.
						Method cMethod =
							constraintClass.getMethod(
								"set" + constraintDecls[i].getName(),
								new Class[] { String.class });
						if (constraintDecls[i].hasFCConstraint()) {
							String result = ProcessExtraConstraints.readFKConstraint(
								stmt,
								csId,
								constraintDecls[i].getMetaData().getBaseType(),
								constraintDecls[i].getFkColumn(),
								constraintDecls[i].getFkTable(),
								constraintDecls[i].getDbColumn());
							// A value is trimmed before it is set; if nothing is stored, the
							// declared default is used.
							if (result != null) {
								cMethod.invoke(
									cs,
									new Object[] { result.trim()});
							} else {
								cMethod.invoke(
									cs,
									new Object[] { constraintDecls[i]
										.getMetaData()
										.getDefaultValue()});
							}
						} else {
							String result = ProcessExtraConstraints.readColumn(
								stmt,
								csId,
								constraintDecls[i].getMetaData().getBaseType(),
								constraintDecls[i].getDbColumn());
							if (result != null) {
								cMethod.invoke(cs, new Object[] { result.trim()});
							} else {
								cMethod.invoke(
									cs,
									new Object[] { constraintDecls[i]
										.getMetaData()
										.getDefaultValue()});
							}
						}
					} catch (SecurityException e) {
						throw new SQLException(e.getMessage());
					} catch (NoSuchMethodException e) {
						throw new SQLException(e.getMessage());
					} catch (IllegalArgumentException e) {
						throw new SQLException(e.getMessage());
					} catch (IllegalAccessException e) {
						throw new SQLException(e.getMessage());
					} catch (InvocationTargetException e) {
						throw new SQLException(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Update the ConstraintSets extra constraints.
	 * @param stmt
	 * @param csId
	 * @param cs
	 * @throws SQLException
	 */
	public static void update(Statement stmt, long csId, ConstraintSet cs)
		throws SQLException {
		// Same lookup as write, but FK constraints here only re-point to entries that already
		// exist (see updateFKConstraint).
		String instName =
			InstrumentPackageDBIO.getInstFromOd(stmt, csId);
		float instVersion =
			InstrumentPackageDBIO.getIPVFromOd(stmt, csId);
		if (instName != null) {
			InstrumentConstraintConfig[] constraintDecls =
				InstrumentList.getInstance().getInstrument(instName, instVersion).getCsConfList();
			for (int i = 0; i < constraintDecls.length; i++) {
				if (!ProcessExtraConstraints.compulsoryConstraints.containsKey(
					constraintDecls[i].getName())) {
					Class constraintClass = cs.getClass();
					try {
						Method cMethod =
							constraintClass.getMethod(
								"get" + constraintDecls[i].getName(),
								new Class[0]);
						Object constraintValue =
							cMethod.invoke(
								cs,
								new Class[0]);
						if (constraintDecls[i].hasFCConstraint()) {
							ProcessExtraConstraints.updateFKConstraint(
								stmt,
								csId,
								constraintDecls[i].getMetaData().getBaseType(),
								constraintDecls[i].getFkColumn(),
								constraintDecls[i].getFkTable(),
								constraintDecls[i].getDbColumn(),
								constraintValue.toString().trim());
						} else {
							ProcessExtraConstraints.updateColumn(
								stmt,
								csId,
								constraintDecls[i].getMetaData().getBaseType(),
								constraintDecls[i].getDbColumn(),
								constraintValue.toString());
						}
					} catch (SecurityException e) {
						e.printStackTrace();
						throw new SQLException(e.getMessage());
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						throw new SQLException(e.getMessage());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						throw new SQLException(e.getMessage());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						throw new SQLException(e.getMessage());
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						throw new SQLException(e.getMessage());
					}
				}
			}
		}
	}
	/**
	 * This will insert a constraint value into the appropriate foreign key
	 * table. The value is checked against any currently present in the table and
	 * reused where possible
	 * @param stmt
	 * @param csId
	 * @param baseType
	 * @param fkColumn
	 * @param fkTable
	 * @param dbColumn
	 * @param constraintValue
	 */
	private static void insertFKConstraint(Statement stmt,
		long csId,
		String baseType,
		String fkColumn,
		String fkTable,
		String dbColumn,
		String constraintValue)
		throws SQLException {
			int result = 0;
			long fkColumnId = -1;
			ResultSet rs = null;
			String SQLQuery = null;
			// Strings go through sqlEscapedString; every other base type must pass numericLiteral
			// or the whole write fails.
			if (baseType.equals("string")) {
				SQLQuery =
					"SELECT * from "
						+ fkTable
						+ " where "
						+ dbColumn
						+ " = "
						+ SqlUtils.sqlEscapedString(constraintValue);
			} else {
				SQLQuery =
					"SELECT * from "
						+ fkTable
						+ " where "
						+ dbColumn
						+ " = "
						+ numericLiteral(constraintValue);
			}
			rs = stmt.executeQuery(SQLQuery);
			// If several entries hold the value, the id of the last row is used.
			while (rs.next()) {
				fkColumnId = rs.getLong(fkColumn);
			}
			// With no match, a new entry is created using the constraint set's own id as its key,
			// and constraint_sets is then pointed at it.
			if (fkColumnId == -1) {
				fkColumnId = csId;
				if (baseType.equals("string")) {
					SQLQuery = "INSERT INTO "+ fkTable + " (" + fkColumn + "," + dbColumn + ")" + " VALUES ("
						+ csId + "," + SqlUtils.sqlEscapedString(constraintValue) + ")";
				} else {
					SQLQuery = "INSERT INTO "+ fkTable + " (" + fkColumn + "," + dbColumn + ")" + " VALUES ("
						+ csId + "," + numericLiteral(constraintValue) + ")";
				}
				stmt.execute(SQLQuery);
			}
			SQLQuery =
				"update constraint_sets set "
					+ fkColumn
					+ " = "
					+ fkColumnId
					+ " WHERE cs_id = "
					+ csId;
			stmt.executeUpdate(SQLQuery);
	}
	private static void updateColumn(Statement stmt,
									 long csId,
									 String baseType,
									 String dbColumn,
									 String constraintValue)
		throws SQLException {
		ResultSet rs = null;
		String SQLQuery = null;
		if (baseType.equals("string")) {
			SQLQuery = "UPDATE constraint_sets set " + dbColumn
				+ " = " + SqlUtils.sqlEscapedString(constraintValue) + " WHERE cs_id = " + csId;
		} else {
			SQLQuery = "UPDATE constraint_sets set " + dbColumn
				+ " = " + numericLiteral(constraintValue) + " WHERE cs_id = " + csId;
		}
		stmt.execute(SQLQuery);
	}

	/**
	 * Renders a numeric constraint value as an SQL literal
	 * @param constraintValue
	 * @return String
	 * @throws SQLException
	 */
	private static String numericLiteral(String constraintValue)
		throws SQLException {
		// A null value becomes the text "null" and is rejected below.
		String text = String.valueOf(constraintValue).trim();
		try {
			// Integers are tried first so they stay free of a decimal point, for example "7" stays
			// "7" and not "7.0".
			return Long.toString(Long.parseLong(text));
		} catch (NumberFormatException e) {
			// not an integer, try a floating point value
		}
		try {
			double value = Double.parseDouble(text);
			// NaN and Infinity parse as doubles but are not valid SQL numbers, so they are
			// rejected.
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				throw new SQLException("Invalid numeric value: " + text);
			}
			// Double.toString may use exponent form, for example 1.0E-5 for 0.00001.
			return Double.toString(value);
		} catch (NumberFormatException e) {
			throw new SQLException("Invalid numeric value: " + text);
		}
	}
	/**
	 * Points the constraint set at an existing entry of the foreign key table
	 * that holds the given value; nothing is changed if no such entry exists
	 * @param stmt
	 * @param csId
	 * @param baseType
	 * @param fkColumn
	 * @param fkTable
	 * @param dbColumn
	 * @param constraintValue
	 * @throws SQLException
	 */
	private static void updateFKConstraint(Statement stmt,
		long csId,
		String baseType,
		String fkColumn,
		String fkTable,
		String dbColumn,
		String constraintValue)
		throws SQLException {
			int result = 0;
			long fkColumnId = -1;
			ResultSet rs = null;
			String SQLQuery = null;
			if (baseType.equals("string")) {
				SQLQuery =
					"SELECT * from "
						+ fkTable
						+ " where "
						+ dbColumn
						+ " = "
						+ SqlUtils.sqlEscapedString(constraintValue);
			} else {
				SQLQuery =
					"SELECT * from "
						+ fkTable
						+ " where "
						+ dbColumn
						+ " = "
						+ numericLiteral(constraintValue);
			}
			rs = stmt.executeQuery(SQLQuery);
			while (rs.next()) {
				fkColumnId = rs.getLong(fkColumn);
			}
			// If the value is not already in the lookup table, the constraint set keeps its
			// current reference and no new row is inserted.
			if (fkColumnId != -1) {
				SQLQuery =
					"update constraint_sets set "
						+ fkColumn
						+ " = "
						+ fkColumnId
						+ " WHERE cs_id = "
						+ csId;
				stmt.execute(SQLQuery);
			}
	}
}
