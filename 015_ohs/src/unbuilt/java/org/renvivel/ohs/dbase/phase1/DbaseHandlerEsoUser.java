package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This class implements read and write for EsoUser objects operating on a
 * common database running with and OPC schema.
 */

public class DbaseHandlerEsoUser extends DbaseIOHandler {

    /**
     * The log category is keyed on this class, which is loaded by name and cached in selfClass on
     * first use; loadClass turns a missing class into a NoClassDefFoundError.
     */
    private static Category stdlog_ = Category.getInstance((DbaseHandlerEsoUser.selfClass != null) ? DbaseHandlerEsoUser.selfClass
            : (selfClass = loadClass("org.renvivel.ohs.dbase.phase1.DbaseHandlerEsoUser")));

    private static DbaseHandlerEsoUser singleton_ = null;

    public static final String ID = "id";

    public static final String ITEM_NAME = "item_name";

    public static final String SURNAME = "surname";

    public static final String SURNAME_DL = "surname_dl";

    public static final String IGNORED = "ignored";

    public static final String PASSWD = "item_password";

    public static final String ACRONYM = "referee_acronym";

    public static final String USER_ID = "user_id";

    public static final String PERIOD = "period";

    public static final String CYCLE_ID = "cycle_id";

    public static final String CYCLE_LABEL = "label";

    public static final String COUNTRY = "country_code";

    public static final String AFFILIATION = "affiliation";

    /**
     * The column order here must match the VALUES order built in write(): id, item_name, surname,
     * surname_dl, password, ignored, then panel, email, acronym and chair.
     */
    protected static final String user_fields = ID + "," + ITEM_NAME + "," + SURNAME + "," + SURNAME_DL
            + "," + PASSWD + "," + IGNORED + ",panel,email," + ACRONYM + ",chair";

    protected static final String user_select_sql = "SELECT DISTINCT " + user_fields;

    /**
     * The trailing space lets callers append " WHERE ..." or the extra text passed as sel
     * directly.
     */
    protected static final String user_sql = user_select_sql + " FROM " + Phase1SelectStmt.usersTable.get()
            + " ";

    /**
     * Columns are qualified with the affiliations table name because aff_sql joins the cycles
     * table. The same list is the INSERT column list in write() and update(), so the VALUES order
     * there must be user id, cycle id, period, country, affiliation.
     */
    protected static final String aff_fields = Phase1SelectStmt.affiliationsTable.get() + "." + USER_ID
            + "," + Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID + ","
            + Phase1SelectStmt.affiliationsTable.get() + "." + PERIOD + ","
            + Phase1SelectStmt.affiliationsTable.get() + "." + COUNTRY + ","
            + Phase1SelectStmt.affiliationsTable.get() + "." + AFFILIATION;

    protected static final String aff_obj_fields = aff_fields + "," + Phase1SelectStmt.cyclesTable.get()
            + "." + CYCLE_LABEL;

    protected static final String aff_sql = "SELECT DISTINCT " + aff_obj_fields + " FROM "
            + Phase1SelectStmt.affiliationsTable.get() + ", " + Phase1SelectStmt.cyclesTable.get() + " ";

    /* Object defining the managed class the handler is reading */
    static Class selfClass;

    static Class esoUserClass;

    /**
     * Gets the class managed by this handler
     */
    public Class getManagedClass() {
        // The class is loaded once and cached in a static field.
        if (null != esoUserClass)
            return esoUserClass;
        return esoUserClass = loadClass("org.renvivel.ohs.dfs.EsoUser");
    }

    /* Specific Read/Write for each iteme */

    /**
     * Reads an EsoUser and its affiliations from the database.
     * 
     * @param stmt
     *            Connection to the relation database where data
     *            is stored.
     * @param objId
     *            Unique identifier for the data record.
     * @return An object containing the relevant data.
     * @exception ObjectIOException
     *                Thrown if there is a system I/O error.
     * @exception ObjectNotFoundException
     *                Thrown if a record corresponding to the
     *                Unique Identifier is not found in the database
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long objId)
            throws ObjectIOException, ObjectNotFoundException, java.sql.SQLException {

        EsoUser user = (EsoUser) newInstance();
        StorageManager.UnpackedStorableObject obj = new StorageManager.UnpackedStorableObject(user);

        ResultSet aResultSet = null;

        // objId is the table id. It becomes the object's unique id through tableToUniqueId below.
        String sqlStatement = user_sql + " WHERE " + ID + " = " + objId;
        stdlog_.info("read Sql: " + sqlStatement);

        aResultSet = stmt.executeQuery(sqlStatement);
        // Only the first row is used. No row means the id does not exist.
        if (!aResultSet.next()) {
            throw new ObjectNotFoundException("Object not found in database");
        }
        /* assign unique identifier */
        user.setId(Config.getCfg().tableToUniqueId(objId, (null != esoUserClass) ? esoUserClass
                : (esoUserClass = loadClass("org.renvivel.ohs.dfs.EsoUser"))));
        /* set all fields in PI object */
        setUserFields(user, aResultSet);

        // The result set is closed before loadAffiliations, which runs a new query on the same
        // Statement; JDBC allows only one open ResultSet per Statement.
        aResultSet.close();

        /* read affiliations */
        loadAffiliations(stmt, user);

        return new StorageManager.UnpackedStorableObject(user);
    }

    /**
     * Reads the EsoUser records matching the given where clause, together
     * with their affiliations.
     * 
     * @return The users found
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String sel)
            throws ObjectIOException, ObjectNotFoundException, java.sql.SQLException {

        // sel is inserted between the users table and WHERE, so it can add further FROM text. A
        // null sel adds nothing, but whereClause is always required.
        if (null == sel)
            sel = "";

        StorageManager.UnpackedStorableObject[] objs = null;
        EsoUser user = null;
        ResultSet aResultSet = null;

        aResultSet = stmt.executeQuery(user_sql + sel + " WHERE " + whereClause);

        try {
            Vector vec = new Vector();

            // All users are collected before any affiliations are loaded, because each
            // loadAffiliations query reuses stmt and would close this result set. No matching rows
            // gives an empty array.
            while (aResultSet.next()) {
                user = (EsoUser) newInstance();
                vec.addElement(user);

                /* assign unique identifier */
                user.setId(Config.getCfg().tableToUniqueId(aResultSet.getInt(ID), (null != esoUserClass) ? esoUserClass
                        : (esoUserClass = loadClass("org.renvivel.ohs.dfs.EsoUser"))));
                setUserFields(user, aResultSet);
            }

            aResultSet.close();

            objs = new StorageManager.UnpackedStorableObject[vec.size()];

            /* read affiliation */
            for (int i = 0; i < vec.size(); i++) {
                user = (EsoUser) vec.elementAt(i);
                loadAffiliations(stmt, user);
                objs[i] = new StorageManager.UnpackedStorableObject(user);
            }
        }
        catch (java.sql.SQLException e) {
            e.printStackTrace();
            throw e;
        }

        return objs;

    }

    /**
     * Creates the PI object from the result of the database query.
     * 
     * @param user -
     *            The user being loaded from database.
     * @param aResultSet -
     *            The JDBC recordset id the file pointer.
     * @exception java.sql.SQLException
     *                Thrown if a SQL Statement is not successfull.
     */

    protected void setUserFields(EsoUser user, ResultSet aResultSet) throws java.sql.SQLException {
        user.setItemName(aResultSet.getString(DbaseHandlerEsoUser.ITEM_NAME));
        user.setSurname(aResultSet.getString(DbaseHandlerEsoUser.SURNAME));
        user.setSurnameDL(aResultSet.getString(DbaseHandlerEsoUser.SURNAME_DL));
        user.setPassword(aResultSet.getString(DbaseHandlerEsoUser.PASSWD));
        // Stored as 1 or 0 by write() and update(), which getBoolean maps to true or false.
        user.setIgnored(aResultSet.getBoolean(DbaseHandlerEsoUser.IGNORED));
    }

    /**
     * Loads the affiliations of the user, ordered by cycle; the last one
     * becomes the current affiliation.
     */

    protected void loadAffiliations(Statement stmt, EsoUser user) throws ObjectIOException,
            ObjectNotFoundException, java.sql.SQLException {

        ResultSet aResultSet = null;
        Vector vec = new Vector();
        Affiliation aff = null;
        Affiliation[] array = null;

        // The join keeps only affiliations with a matching cycle. Ordering by cycle id ascending
        // makes the last row the highest cycle. For example, cycle ids 3, 5, 8 give an array in
        // that order, and current index 2.
        String sqlStatem = aff_sql + " WHERE " + DbaseHandlerEsoUser.USER_ID + " = "
                + Config.getCfg().uniqueToTableId(user.getId()) + " AND " + Phase1SelectStmt.affiliationsTable.get()
                + "." + CYCLE_ID + " = " + Phase1SelectStmt.cyclesTable.get() + ".id " + " ORDER BY "
                + DbaseHandlerEsoUser.CYCLE_ID;

        aResultSet = stmt.executeQuery(sqlStatem);

        while (aResultSet.next()) {
            // Columns are read by name. The constructor takes period before cycle id, the reverse
            // of the order in aff_fields.
            aff = new Affiliation(aResultSet.getLong(USER_ID), aResultSet.getInt(PERIOD), aResultSet
                    .getInt(CYCLE_ID), aResultSet.getString(COUNTRY), aResultSet.getString(AFFILIATION));
            aff.setCycleLabel(aResultSet.getString(CYCLE_LABEL));
            vec.addElement(aff);
        }

        /* select current affiliation from load array */
        if (vec.size() > 0) {
            user.setCurrAffiliation(vec.size() - 1);
            array = new Affiliation[vec.size()];
            vec.copyInto(array);
        }
        aResultSet.close();

        /* add array to EsoUser object */
        user.setAffiliation(array);

        return;
    }

    /**
     * Inserts the user and its affiliations into the database.
     * @param stmt Connection to the relation database where data
     *             is stored.
     * @param objId Unique identifier for the data record.
     * @param obj
     *            An object containing the relevant data.
     * @exception ObjectIOException Thrown if there is a system I/O error.
     */
    public void write(Statement stmt, long objId, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException {

        EsoUser user = (EsoUser) obj.getObject();
        StringBuffer aStringBuffer = new StringBuffer();
        /* name and surname*/
        aStringBuffer.append(Config.getCfg().uniqueToTableId(user.getId()));
        aStringBuffer.append(",'");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getItemName()));
        aStringBuffer.append("','");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getSurname()));
        aStringBuffer.append("','");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getSurnameDL()));
        aStringBuffer.append("','");
        /* Password and ignored flag; panel, email, acronym and chair left empty */
        aStringBuffer.append(TextUtils.quoteSqlString(user.getPassword()));
        aStringBuffer.append("',");
        aStringBuffer.append(user.getIgnored() ? 1 : 0);
        // These fill panel, email and acronym with empty strings and chair with 0, the last four
        // columns of user_fields.
        aStringBuffer.append(",'', '', '',0 ");

        StringBuffer sb = new StringBuffer();

        Affiliation[] aff = user.getAffiliation();
        // A null affiliation array writes the user row only.
        for (int i = 0; aff != null && i < aff.length; i++) {

            sb.append("\n ");
            sb.append(" INSERT INTO ");
            sb.append(Phase1SelectStmt.affiliationsTable.get());
            sb.append(" (");
            sb.append(aff_fields);
            sb.append(" ) ");
            sb.append(" VALUES (");
            // This value goes into the user_id column, the first of aff_fields.
            sb.append(aff[i].getId());
            sb.append(",");
            sb.append(aff[i].getCycleId());
            sb.append(",");
            sb.append(aff[i].getPeriod());
            sb.append(",'");
            sb.append(TextUtils.quoteSqlString(aff[i].getCountryCode()));
            sb.append("','");
            sb.append(TextUtils.quoteSqlString(aff[i].getInstitution()));
            sb.append("'");
            sb.append(" ) ");
        }

        // The user INSERT comes first, followed by every affiliation INSERT, all sent as one
        // string in a single executeUpdate.
        String aQueryString = "  \n INSERT INTO " + Phase1SelectStmt.usersTable.get() + " ("
                + user_fields + " ) " + " VALUES (" + aStringBuffer.toString() + " ) " + sb.toString();

        stdlog_.debug("INSERT user " + Config.getCfg().uniqueToTableId(user.getId()));

        try {
            stmt.executeUpdate(aQueryString);
        }
        catch (SQLException sqle) {
            stdlog_.error("INSERT error", sqle);
            // Any SQL failure is reported as ObjectIOException carrying the user's table id; the
            // query holds the password, so it is neither logged nor passed on.
            throw new ObjectIOException("Error executing write for user "
                    + Config.getCfg().uniqueToTableId(user.getId()));
        }
    }

    /**
     * Updates the user and replaces its affiliations in the database.
     * @param stmt Connection to the relation database where data
     *             is stored.
     * @param objId Unique identifier for the data record.
     * @param obj
     *            An object containing the relevant data.
     * @exception ObjectIOException Thrown if there is a system I/O error.
     */
    public void update(Statement stmt, long objId, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException {

        EsoUser user = (EsoUser) obj.getObject();

        StringBuffer aStringBuffer = new StringBuffer();

        /* name and surname*/
        aStringBuffer.append(DbaseHandlerEsoUser.ITEM_NAME);
        aStringBuffer.append(" = '");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getItemName()));
        aStringBuffer.append("',");
        aStringBuffer.append(DbaseHandlerEsoUser.SURNAME);
        aStringBuffer.append(" = '");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getSurname()));
        aStringBuffer.append("',");
        aStringBuffer.append(DbaseHandlerEsoUser.SURNAME_DL);
        aStringBuffer.append(" = '");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getSurnameDL()));
        aStringBuffer.append("',");
        /* Password and ignored flag*/
        aStringBuffer.append(DbaseHandlerEsoUser.PASSWD);
        aStringBuffer.append(" = '");
        aStringBuffer.append(TextUtils.quoteSqlString(user.getPassword()));
        aStringBuffer.append("',");

        aStringBuffer.append(DbaseHandlerEsoUser.IGNORED);
        aStringBuffer.append(" = ");
        aStringBuffer.append(user.getIgnored() ? 1 : 0);
        aStringBuffer.append(" ");

        Affiliation[] aff = user.getAffiliation();
        StringBuffer sb = new StringBuffer();

        /* delete previous affiliations */
        sb.append(" \n DELETE ");
        sb.append(" FROM ");
        sb.append(Phase1SelectStmt.affiliationsTable.get());
        sb.append(" WHERE ");
        sb.append(USER_ID);
        sb.append("  = ");
        sb.append(Config.getCfg().uniqueToTableId(user.getId()));

        /* insert all affiliations */
        for (int i = 0; aff != null && i < aff.length; i++) {

            sb.append(" \n ");
            sb.append(" INSERT INTO ");
            sb.append(Phase1SelectStmt.affiliationsTable.get());
            sb.append(" (");
            sb.append(aff_fields);
            sb.append(" ) ");
            sb.append(" VALUES (");
            sb.append(aff[i].getId());
            sb.append(",");
            sb.append(aff[i].getCycleId());
            sb.append(",");
            sb.append(aff[i].getPeriod());
            sb.append(",'");
            sb.append(TextUtils.quoteSqlString(aff[i].getCountryCode()));
            sb.append("','");
            sb.append(TextUtils.quoteSqlString(aff[i].getInstitution()));
            sb.append("'");
            sb.append(" ) ");
        }

        // The UPDATE's WHERE must come before sb, since sb starts the following DELETE and INSERT
        // statements in the same batch.
        String aQueryString = "  \n UPDATE " + Phase1SelectStmt.usersTable.get() + "  SET "
                + aStringBuffer.toString() + " WHERE " + DbaseHandlerEsoUser.ID + " = "
                + Config.getCfg().uniqueToTableId(user.getId()) + sb.toString();

        stdlog_.debug("UPDATE user " + Config.getCfg().uniqueToTableId(user.getId()));

        try {
            stmt.executeUpdate(aQueryString);
        }
        catch (SQLException sqle) {
            stdlog_.error("INSERT error", sqle);
            throw new ObjectIOException("Error executing write for user "
                    + Config.getCfg().uniqueToTableId(user.getId()));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void delete(Statement stmt, long objId) throws ObjectIOException {
        // Users cannot be deleted through this handler; the call always throws.
        throw new ObjectIOException("Operation not supported for this object");
    }

    /**
     * not implemented: Visitor pattern placeholder
     */
    public Object accept(BusinessVisitor visitor, Object obj) {
        return null;
    }

    /**
     * Returns the shared handler instance.
     */
    public static DbaseHandlerEsoUser getDbaseHandlerEsoUser() {
        if (null == singleton_) {
            singleton_ = new DbaseHandlerEsoUser();
        }
        return singleton_;
    }

    /**
     * ClassNotFoundException is checked, so it is rethrown as an unchecked error; static
     * initializers and getters can then call this without declaring it.
     */
    static Class loadClass(String name) {
        Class theClass;
        try {
            theClass = Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClass;
    }
}
