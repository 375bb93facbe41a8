package org.renvivel.ohs.persistence.dbase.phase2;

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
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;

/**
 * This  utility  class  has  been  developed  to  handle  the insertion, update query generation
 * involving instrument dependent constraints
 */
public class ProcessExtraConstraints {

    /**
     * Cache a hash to hold constraints values that associated with the base line have their own
     * columns.
     */
    private static HashMap compulsoryConstraints = new HashMap();
    static {
        // Only the keys of this map are consulted, by write, read and update, and the values are
        // never read here. Matching is an exact, case-sensitive comparison with
        // InstrumentConstraintConfig.getName(), so a configured name differing only in case is not
        // skipped.
        compulsoryConstraints.put("Airmass", "Airmass");
        compulsoryConstraints.put("Seeing", "Seeing");
        compulsoryConstraints.put("SkyTransparency", "SkyTransparency");
        compulsoryConstraints.put("FractionalLunarIllumination",
                                  "FractionalLunarIllumimation");
        compulsoryConstraints.put("MoonAngularDistance", "MoonAngularDistance");
        compulsoryConstraints.put("StrehlRatio", "StrehlRatio");
    }

    /**
     * Cache the database name of the observation block repository
     */
    private static String obrepDbName =
        Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * Get the base lines in the system
     */
    public static String[] getBaseLines() throws SQLException {

        // Getting the connection to perform the query
        Config cfg = Config.getCfg();
        // The URL is chosen by the observation block suffix so that the query runs against the
        // same repository as obrepDbName.
        String suffix = BusinessObject.getSuffix(ObservationBlock.class);
        String url = cfg.getUrl(suffix);
        String user = cfg.getDbUserName();
        String pwd = cfg.getDbPassword();
        Vector vec = new Vector();
        // The pooled connection is owned by this method until the finally block below hands it
        // back; returning early from the try block still releases it.
        Connection con =
            ConnectionPool.getPool().acquireConnection(url, user, pwd);
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            // The db..table form qualifies the table with the repository database name and leaves
            // the owner to the server default, as in obrep..baselines for a database named obrep.
            String sql = new StringBuffer().append("SELECT baseline_name from ")
                .append(obrepDbName).append("..baselines").toString();
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {

                // Names are trimmed before being kept, so padding stored around a name never
                // reaches callers.
                vec.addElement(rs.getString("baseline_name").trim());
            }
            // An empty baselines table yields a zero-length array, never null.
            String[] baselines = new String[vec.size()];
            vec.copyInto(baselines);
            return baselines;
        } finally {
            // The nested finally releases the connection even when closing the Statement throws.
            // Closing the Statement also closes the ResultSet opened on it.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } finally {
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }

    /**
     * Write out the instrument constraint values for the current OB.
     *
     * @param stmt  statement used to run the queries
     * @param cs  constraint set holding the values
     * @param instCode  instrument code
     * @param ipVersion  instrument package version
     * @param id  constraint set ID
     * @throws SQLException
     */
    public static void write(Statement stmt, ConstraintSet cs, String instCode,
                             float ipVersion, long id) throws SQLException {

        // Query the instrument
       
        if (instCode != null) {

            // The instrument is chosen by both code and package version, so two versions of one
            // instrument can list different constraint attributes.
            Instrument instObject = InstrumentList.getInstance().getInstrument(instCode,
                                                                                ipVersion);

            //
            // for each attribute get the getter method from the configuration object
            //
            InstrumentConstraintConfig[] instConfList =
                instObject.getCsConfList();

            for (int i = 0; i < instConfList.length; i++) {

                // Compulsory attributes are skipped because this class only deals with the
                // instrument-dependent extras.
                if (!compulsoryConstraints.containsKey(instConfList[i]
                    .getName())) {

                    //
                    // get the attributes value from the constraint set bean.
                    //
                    Class cls = cs.getClass();

                    try {
                        // The getter name is "get" followed by the configured name with no change
                        // of case, so a name Foo needs a public no-argument getFoo(); getMethod
                        // finds only public methods.
                        Method get =
                            cls.getMethod(new StringBuffer().append("get")
                                .append(instConfList[i].getName()).toString());

                        Object fieldValue = get.invoke(cs);

                        //
                        // Foreign Key Constraint exists
                        //
                        if (instConfList[i].hasFCConstraint()) {

                            // Foreign-key attributes go through insertFKConstraint, which can
                            // create a new row in the lookup table before pointing constraint_sets
                            // at it.
                            insertFKConstraint(stmt, id,
                                               instConfList[i].getMetaData()
                                               .getBaseType(),
                                               instConfList[i].getFkColumn(),
                                               instConfList[i].getFkTable(),
                                               instConfList[i].getDbColumn(),
                                               fieldValue.toString());

                        } else {

                            // This is an UPDATE only, so the constraint_sets row with cs_id equal
                            // to id must already exist, or the value is silently not stored.
                            updateColumn(stmt, id,
                                         instConfList[i].getMetaData()
                                         .getBaseType(),
                                         instConfList[i].getDbColumn(),
                                         fieldValue.toString());
                        }

                    } catch (SecurityException e) {
                        // Every reflection failure is rethrown as an SQLException that keeps only
                        // the message, so callers handle a single exception type. The original
                        // exception is not attached as the cause.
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
     * Query the value of a column in a foreign table referenced by the constraint set
     *
     * @param id  constraint set ID
     * @param type  base type of the value
     * @param foreignKey  foreign key column
     * @param foreignTableName  foreign table name
     * @param column  column name
     */
    private static String readFKConstraint(Statement stmt, long id, String type,
                                    String foreignKey,
                                    String foreignTableName,
                                    String column) throws SQLException {

        // Joins the lookup table to constraint_sets on the shared key column. With obrepDbName
        // obrep, table t, key k, column c and id 7, this builds: SELECT c from
        // obrep..t,obrep..constraint_sets where obrep..t.k = obrep..constraint_sets.k AND
        // obrep..constraint_sets.cs_id = 7.
        String sql = new StringBuffer().append("SELECT ").append(column)
            .append(" from ").append(obrepDbName).append("..").append(foreignTableName).append(",")
            .append(obrepDbName).append("..").append("constraint_sets")
            .append(" where ").append(obrepDbName).append("..").append(foreignTableName).append(".")
            .append(foreignKey).append(" = ").append(obrepDbName).append("..").append("constraint_sets.")
            .append(foreignKey).append(" AND ")
            .append(obrepDbName).append("..").append("constraint_sets.cs_id = ").append(id).toString();

        ResultSet rs = stmt.executeQuery(sql);
        String name = null;

        // When no row matches, null is returned and read falls back to the configured default.
        // When several rows match, the value of the last row read wins.
        while (rs.next()) {
            name = getValue(type, rs, name);
        }
        return name;
    }

    /**
     * read a ordinary col value.
     * @param stmt
     * @param id
     * @param column
     * @throws SQLException
     */
    private static String readColumn(Statement stmt, long id, String type,
            String column) throws SQLException {

        // The table name is not qualified with obrepDbName, so it resolves in the current database
        // of the connection behind stmt.
        String sql = new StringBuffer().append("SELECT ").append(column)
            .append(" from ").append(" constraint_sets")
            .append(" where ")
            .append(" constraint_sets.cs_id = ").append(id).toString();

        ResultSet rs = stmt.executeQuery(sql);
        String name = null;

        while (rs.next()) {
            name = getValue(type, rs, name);
        }
        return name;
    }

    /**
     * Converts column 1 to text according to the base type. For any type other than string,
     * integer or float, the incoming name (the previous row's value, or null) is returned
     * unchanged. SQL NULL yields null only for string; getInt and getFloat return 0, so NULL
     * becomes "0" or "0.0" and the default is never applied.
     */
    private static String getValue(String type, ResultSet rs, String name) throws
            SQLException {

        if (type.equals("string")) {

            name = rs.getString(1);

        } else if (type.equals("integer")) {

            name = new Integer(rs.getInt(1)).toString();

        } else if (type.equals("float")) {

            name = new Float(rs.getFloat(1)).toString();
        }
        return name;
    }

    /**
     * reads the instrument constraints of the constraint set from the database
     * @param stmt
     * @param cs
     * @throws SQLException
     */
    public static void read(Statement stmt, long id, ConstraintSet cs) throws
            SQLException {

        //get the instrument code for this OD
        String instCode = InstrumentPackageDBIO.getInstFromOd(stmt, id);
        // Code and version are taken from what is already stored for id, not from the bean. With a
        // null code, nothing is read and the bean keeps its current values.
        float ipVersion = InstrumentPackageDBIO.getIPVFromOd(stmt, id);

        // Query the instrument

        if (instCode != null) {

            Instrument instObject = InstrumentList.getInstance().getInstrument(
                    instCode, ipVersion);

            //
            // for each  attribute get the setter method from the configuration object
            //
            InstrumentConstraintConfig[] instConfList =
                                         instObject.getCsConfList();

            for (int i = 0; i < instConfList.length; i++) {

                if (!compulsoryConstraints.containsKey(instConfList[i].getName())) {

                    //
                    // set the attributes value on the constraint set bean.
                    //
                    Class cls = cs.getClass();

                    try {
                        // The setter must take exactly one String, so numeric columns arrive as
                        // text, for example an integer 3 becomes "3".
                        Method set =
                            cls.getMethod(new StringBuffer().append("set").
                                          append(instConfList[i].getName()).
                                          toString(),
                                          String.class);

                        //
                        // Foreign Key Constraint exists
                        //
                        if (instConfList[i].hasFCConstraint()) {

                            String value = readFKConstraint(stmt, id,
                                    instConfList[i].getMetaData().getBaseType(),
                                    instConfList[i].getFkColumn(),
                                    instConfList[i].getFkTable(),
                                    instConfList[i].getDbColumn());

                            if (value != null) {
                                // The value is trimmed before being set, matching the trimming
                                // done for baseline names.
                                set.invoke(cs, value.trim());

                            } else {
                                // The metadata default is used both when no row matched and when a
                                // string column was NULL.
                                set.invoke(cs,
                                           instConfList[i].getMetaData().
                                           getDefaultValue());
                            }

                        } else {  //not a fk constraint

                            String value = readColumn(stmt, id,
                                                      instConfList[i].
                                                      getMetaData().getBaseType(),
                                                      instConfList[i].getDbColumn());
                            if (value != null) {
                                set.invoke(cs, value.trim());
                            } else {
                                set.invoke(cs,
                                           instConfList[i].getMetaData().
                                           getDefaultValue());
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
     * update this  OB instrument attributes.
     */
    public static void update(Statement stmt, long id, ConstraintSet cs) throws
            SQLException {

        //get the instrument code for this OD
        String instCode = InstrumentPackageDBIO.getInstFromOd(stmt, id);
        // As in read, the instrument comes from the stored record, so the attributes updated are
        // those of the instrument already recorded for id.
        float ipVersion = InstrumentPackageDBIO.getIPVFromOd(stmt, id);

        // Query the instrument

        if (instCode != null) {

            Instrument instObject = InstrumentList.getInstance().getInstrument(
                    instCode, ipVersion);

            //
            // for each  attribute get the getter method from the configuration object
            //
            InstrumentConstraintConfig[] instConfList =
                                         instObject.getCsConfList();

            for (int i = 0; i < instConfList.length; i++) {

                if (!compulsoryConstraints.containsKey(instConfList[i].getName())) {

                    //
                    // get the attributes value from the constraint set bean.
                    //
                    Class cls = cs.getClass();

                    try {
                        Method get =
                            cls.getMethod(new StringBuffer().append("get").
                                          append(instConfList[i].getName()).
                                          toString());
                        Object fieldValue = get.invoke(cs);

                        //
                        // Foreign Key Constraint exists
                        //
                        if (instConfList[i].hasFCConstraint()) {

                            // Unlike write, the foreign-key path here never inserts:
                            // updateFKConstraint only relinks to a lookup row that already holds
                            // this value. The value is trimmed here but not in write.
                            updateFKConstraint(stmt, id,
                                               instConfList[i].getMetaData().
                                               getBaseType(),
                                               instConfList[i].getFkColumn(),
                                               instConfList[i].getFkTable(),
                                               instConfList[i].getDbColumn(),
                                               fieldValue.toString().trim());

                        } else {

                            updateColumn(stmt, id,
                                         instConfList[i].getMetaData().
                                         getBaseType(),
                                         instConfList[i].getDbColumn(),
                                         fieldValue.toString());

                        }

                    } catch (SecurityException e) {
                        // Only update prints the stack trace before wrapping, since the
                        // SQLException that replaces it carries just the message.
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
     * Finds the lookup row whose column equals the value, creating one if none exists, then stores
     * its key in the constraint_sets row. String values are quoted through
     * SqlUtils.sqlEscapedString; any other type must pass numericLiteral. The lookup table name is
     * used unqualified.
     */
    private static void insertFKConstraint(Statement stmt, long id, String type,
                                    String foreignKey,
                                    String foreignTableName,
                                    String column, String value) throws SQLException {

        boolean exists = false;
        // The value -1 marks that no matching lookup row was found, so a real key of -1 in the
        // table is handled the same as no match.
        long foreignId = -1l;
        String sql = null;
        if (type.equals("string")) {
            sql = new StringBuffer().append("SELECT * from ").append(
                    foreignTableName).
                  append(" where ").append(column).append(" = ").append(
                    SqlUtils.sqlEscapedString(value)).toString();
        } else {
            sql = new StringBuffer().append("SELECT * from ").append(
                    foreignTableName).
                  append(" where ").append(column).append(" = ").append(
                    numericLiteral(value)).toString();
        }

        ResultSet rs = stmt.executeQuery(sql);
        // If several lookup rows hold the same value, the key of the last row read is used.
        while (rs.next()) {

            foreignId = rs.getLong(foreignKey);

        }

        // Without a match, the constraint set id becomes the new lookup key. For id 42 and a value
        // not yet stored, a row with key 42 is inserted and constraint_sets row 42 then points to
        // key 42.
        if (foreignId == -1l) {

            foreignId = id;
            if (type.equals("string")) {

                sql = new StringBuffer().append("INSERT INTO ").append(
                        foreignTableName).append(" (").
                      append(foreignKey).append(",").append(column).append(")").
                      append(
                        " VALUES (").append(id).append(",").
                      append(SqlUtils.sqlEscapedString(value)).append(")").
                      toString();

                // The SELECT result above has been fully read, so running this INSERT on the same
                // Statement discards nothing still in use.
                stmt.execute(sql);

            } else {

                sql = new StringBuffer().append("INSERT INTO ").append(
                        foreignTableName).append(" (").
                      append(foreignKey).append(",").append(column).append(")").
                      append(
                        " VALUES (").append(id).append(",").
                      append(numericLiteral(value)).append(")").toString();

                stmt.execute(sql);

            }

        }

        //
        // update the constraint foreign key value
        //

        sql = new StringBuffer().append(
                "update constraint_sets set ").
              append(foreignKey).append(" = ").append(foreignId).append(
                " WHERE cs_id = ").
              append(
                id).toString();
        // This step runs whether the key was found or freshly inserted, so the constraint_sets row
        // always ends up linked to a lookup row holding the value.
        stmt.executeUpdate(sql);
    }

    /**
     * Writes a plain attribute straight into the constraint_sets row. The column name comes from
     * the instrument configuration and is placed in the SQL as given; only the value is quoted or
     * checked.
     */
    private static void updateColumn(Statement stmt, long id, String type,
                              String column,
                              String value) throws SQLException {

        String sql = null;
        if (type.equals("string")) {

            sql = new StringBuffer().append("UPDATE ").append(
                    "constraint_sets").
                  append(" set ")
                .append(column).append(" = ").
                  append(SqlUtils.sqlEscapedString(value)).append(" WHERE cs_id = ")
                .append(id).toString();

            // For the string type, the value is quoted by SqlUtils.sqlEscapedString, so it is
            // stored as a literal.
            stmt.execute(sql);

        } else {

            // Integer and float values, and any other base type, must look numeric, or
            // numericLiteral throws before any SQL runs.
            sql = new StringBuffer().append("UPDATE ").append(
                    "constraint_sets").
                  append(" set ").append(column).append(" = ")
                  .
                  append(numericLiteral(value)).append(" WHERE cs_id = ")
                  .append(id).toString();

            stmt.execute(sql);

        }
    }

    /**
     * Relinks the constraint_sets row to an existing lookup row that holds the value. The value is
     * checked and quoted the same way as in insertFKConstraint.
     */
    private static void updateFKConstraint(Statement stmt, long id, String type,
                              String foreignKey,
                              String foreignTableName,
                              String column,
                              String value) throws SQLException {

        boolean exists = false;
        long foreignId = -1l;

        String sql = null;
        if (type.equals("string")) {
            sql = new StringBuffer().append("SELECT * from ").append(
                    foreignTableName).
                  append(" where ").append(column).append(" = ").append(
                    SqlUtils.sqlEscapedString(value)).toString();
        } else {
            sql = new StringBuffer().append("SELECT * from ").append(
                    foreignTableName).
                  append(" where ").append(column).append(" = ").append(
                    numericLiteral(value)).toString();
        }

        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {

            //there should only be one row per id.
            foreignId = rs.getLong(foreignKey);
        }

        // When no lookup row holds the new value, nothing is written and the constraint set keeps
        // its previous key.
        if (foreignId != -1l) {

            sql = new StringBuffer().append(
                    "update constraint_sets set ").
                  append(foreignKey).append(" = ").append(foreignId).append(" WHERE cs_id = ")
                  .
                  append(id).toString();
            stmt.execute(sql);
        }
    }


    /**
     * Returns the trimmed text when it is a plain decimal number with an optional sign, fraction
     * and exponent, and throws SQLException otherwise. For example, " 12.5 " gives "12.5" and
     * "-.5e3" is accepted, while "1e", "abc" and an empty string are rejected. A null value throws
     * NullPointerException at the trim.
     */
    private static String numericLiteral(String value) throws SQLException {
        String literal = value.trim();
        // The pattern allows digits with an optional fractional part, or a fraction with a leading
        // dot, so both "5." and ".5" are accepted.
        if (!literal.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?")) {
            throw new SQLException("Not a numeric value: " + value);
        }
        return literal;
    }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        // The field is static, so the new name affects every later call from any caller, including
        // getBaseLines and readFKConstraint.
        obrepDbName = dbName;
    }
}
