/*
 * Maps EsoUser objects to and from a users table and two side tables, one holding roles per login
 * and one holding affiliations per cycle. It builds SQL text and runs it on a JDBC Statement that
 * the caller supplies. Reads select user rows and fill the object's fields; unless the static
 * switch is off, they then run more queries on the same Statement for roles and for affiliations
 * joined with cycle labels. Inserts and updates each build one SQL text: the user INSERT or
 * UPDATE, then a DELETE and re-INSERT of every role, and for updates also of every affiliation.
 * Ids are converted between table ids and unique ids through Config.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * This class handles all SQL issues with the EsoUser object.
 * 
 */
public class DbaseHandlerEsoUser extends DbaseIOHandler {
    /**
     * Every generated SELECT is logged at debug level. INSERT and UPDATE are logged only by their
     * user id, so passwords in the SQL text stay out of the log.
     */
    private static Logger stdlog_ = Logger.getLogger( DbaseHandlerEsoUser.class );

    /**
     * Created on the first call to getDbaseHandlerEsoUser and returned on every later call.
     */
    private static DbaseHandlerEsoUser singleton_ = null;

    // field names for users table
    public static final String ID = "id";

    public static final String ITEM_NAME = "item_name";

    public static final String SURNAME = "surname";

    public static final String SURNAME_DL = "surname_dl";

    public static final String IGNORED = "ignored";

    public static final String PASSWD = "item_password";

    public static final String REF_ACRONYM = "referee_acronym";

    public static final String EMAIL = "email";

    public static final String PANEL = "panel";

    public static final String CHAIR = "chair";

    public static final String USER_ID = "user_id";

    public static final String PERIOD = "period";

    public static final String CYCLE_ID = "cycle_id";

    public static final String CYCLE_LABEL = "label";

    public static final String COUNTRY = "country_code";

    public static final String AFFILIATION = "affiliation";

    public static final String ACCESSED_LETTER = "accessed_letter";

    public static final String ROLE = "letters_role";

    public static final String LOGIN = "login";

    // Fields for SELECT statements of users, affiliations and roles
    protected static final String user_fields = Phase1SelectStmt.usersTable.get() + "."
            + ID + "," + Phase1SelectStmt.usersTable.get() + "." + ITEM_NAME + ","
            + Phase1SelectStmt.usersTable.get() + "." + SURNAME + ","
            + Phase1SelectStmt.usersTable.get() + "." + SURNAME_DL + ","
            + Phase1SelectStmt.usersTable.get() + "." + PASSWD + ","
            + Phase1SelectStmt.usersTable.get() + "." + IGNORED + ","
            + Phase1SelectStmt.usersTable.get() + "." + EMAIL;

    /**
     * Columns that reads never select. buildInsertStmt fills them, in this order, with '', '' and
     * 0 to match this list, and buildUpdateStmt leaves them out.
     */
    protected static final String user_obsolete_fields = Phase1SelectStmt.usersTable.get()
            + "." + REF_ACRONYM + "," + Phase1SelectStmt.usersTable.get() + "." + PANEL
            + "," + Phase1SelectStmt.usersTable.get() + "." + CHAIR;

    protected static final String user_select_sql = "SELECT DISTINCT " + user_fields;

    /**
     * The trailing space lets buildSqlQuery append extra tables directly after the users table. An
     * otherTables value must therefore begin with its own separator, such as ", other".
     */
    protected static final String user_sql = user_select_sql + "\n FROM "
            + Phase1SelectStmt.usersTable.get() + " ";

    protected static final String roles_fields = Phase1SelectStmt.esoUsersRolesTable.get()
            + "." + LOGIN + "," + Phase1SelectStmt.esoUsersRolesTable.get() + "." + ROLE;

    /**
     * This column order fixes the VALUES order in both affiliation INSERT builders: user id, cycle
     * id, accessed letter, period, country code, institution.
     */
    protected static final String aff_fields = Phase1SelectStmt.affiliationsTable.get()
            + "." + USER_ID + "," + Phase1SelectStmt.affiliationsTable.get() + "."
            + CYCLE_ID + "," + Phase1SelectStmt.affiliationsTable.get() + "."
            + ACCESSED_LETTER + "," + Phase1SelectStmt.affiliationsTable.get() + "."
            + PERIOD + "," + Phase1SelectStmt.affiliationsTable.get() + "." + COUNTRY
            + "," + Phase1SelectStmt.affiliationsTable.get() + "." + AFFILIATION;

    /**
     * Adds the cycle label, which only the read query selects. It is qualified by the cycles table
     * because aff_sql lists two tables.
     */
    protected final String aff_obj_fields = aff_fields + ","
            + Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;

    /**
     * Lists both tables without a join condition. loadAffiliationsAndRoles supplies the join in
     * its WHERE clause.
     */
    protected final String aff_sql = "SELECT DISTINCT " + aff_obj_fields + " FROM "
            + Phase1SelectStmt.affiliationsTable.get() + ", "
            + Phase1SelectStmt.cyclesTable.get() + " ";

    protected final String role_sql = "SELECT DISTINCT " + roles_fields + " FROM "
            + Phase1SelectStmt.esoUsersRolesTable.get() + " ";

    /**
     * var to decide whether to load roles and affiliations on object read
     */
    private static boolean loadAffiliationAndRoles_ = true;

    /**
     * Return the Eso User Java object class.
     */
    public Class getManagedClass() {
        return EsoUser.class;
    }

    /**
     * @see org.renvivel.ohs.persistence.dbase.DbaseIOHandler#read(java.sql.Statement,
     *      long)
     */
    public StorageManager.UnpackedStorableObject read( final Statement stmt, final long objId ) throws ObjectIOException,
            ObjectNotFoundException, SQLException {
        final ResultSet rs;

        // The instance comes from the base handler, and its fields are all set from the row below.
        final EsoUser user = (EsoUser) newInstance();

        final StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject( user );

        // objId is the table id, not the unique id. The unique id is derived from it only once the
        // row is found.
        final String sql = user_sql + " WHERE " + ID + " = " + objId;

        stdlog_.debug( sql );

        rs = stmt.executeQuery( sql );

        if ( rs.next() ) {
            // Set the unique id
            user.setId( Config.getCfg().tableToUniqueId( objId, EsoUser.class ) );
            // Besides the plain columns, this also stores the row's table id on the object.
            setUserFields( user, rs );
        } else {
            // A missing row is reported as ObjectNotFoundException rather than returning an empty
            // result.
            throw new ObjectNotFoundException( "Object not found in database" );
        }
        // Closed before the role and affiliation queries, which reuse the same Statement.
        rs.close();

        // Deal with the Roles and Affiliations elements
        // for all the periods.
        // A separate SELECT for each is set, may be inefficient,
        // although, I don't expect large roles or affiliations arrays.

        if ( isLoadAffiliationAndRoles() ) {
            // Roles and affiliations are keyed by the table id, so objId is passed unchanged.
            loadAffiliationsAndRoles( stmt, user, objId );
        }
        // Encapsulate the Java object so that it can be persisted
        final StorageManager.UnpackedStorableObject usoRet = new StorageManager.UnpackedStorableObject( user );

        return usoRet;
    }

    /**
     * @see org.renvivel.ohs.persistence.dbase.DbaseIOHandler#read(java.sql.Statement,
     *      java.lang.String, java.lang.String)
     */
    public StorageManager.UnpackedStorableObject[] read( final Statement stmt, final String whereClause,
            String otherTables ) throws ObjectIOException, ObjectNotFoundException,
            SQLException {
        final ResultSet rs;
        long userId;

        // A null otherTables means no extra tables, so the FROM list holds only the users table.
        if ( otherTables == null ) {
            otherTables = "";
        }

        StorageManager.UnpackedStorableObject[] user_array = null;
        EsoUser user = null;

        // For example, whereClause "x = 1" with empty otherTables gives the user SELECT, then
        // "FROM <users table> ", then a newline and "WHERE x = 1".
        final String sql = buildSqlQuery( whereClause, otherTables );

        stdlog_.debug( sql );

        rs = stmt.executeQuery( sql );

        try {
            // Keeps the users in query order without duplicates
            final Set users = new LinkedHashSet();

            // All rows are read before any role or affiliation query runs. On the same Statement,
            // a new executeQuery would close this result set.
            while ( rs.next() ) {

                user = (EsoUser) newInstance();

                // The id column is read as int and widened to long. It is then mapped to the
                // unique id stored on the object.
                userId = rs.getInt( ID );
                user.setId( Config.getCfg().tableToUniqueId( userId, EsoUser.class ) );

                setUserFields( user, rs );
                // The order of first appearance is kept. Whether two rows collapse into one entry
                // depends on how EsoUser defines equality.
                users.add( user );
            }
            // Close the ResultSet
            rs.close();

            // Turn the set into an array we can navigate
            final EsoUser[] userList = (EsoUser[]) users
                    .toArray( new EsoUser[users.size()] );
            // Create an array of the response we are going to return
            user_array = new StorageManager.UnpackedStorableObject[userList.length];
            // A second pass, after rs is closed, loads each user's roles and affiliations with one
            // query of each kind per user.
            for ( int i = 0; i < user_array.length; i++ ) {
                user = userList[i];
                if ( isLoadAffiliationAndRoles() ) {
                    // The object holds the unique id, so it is mapped back to the table id that
                    // the side tables use.
                    loadAffiliationsAndRoles( stmt, user, Config.getCfg()
                            .uniqueToTableId( user.getId() ) );
                }
                user_array[i] = new StorageManager.UnpackedStorableObject( user );
            }
        } catch ( final SQLException e ) {
            // The trace goes to standard error, and the same exception is rethrown to the caller.
            e.printStackTrace();
            throw e;
        }

        return user_array;
    }

    /**
     * @param whereClause
     * @param otherTables
     * @return the constructed where clause, users and other tables sql strings
     *         returns
     */
    public static String buildSqlQuery( final String whereClause, final String otherTables ) {
        // The query always ends with a WHERE clause, so the caller must pass a non-empty
        // condition.
        final String query = user_sql + otherTables + "\n WHERE " + whereClause;
        return query;
    }

    /**
     * Set the user fields for the java object in parameter.
     * 
     * @param user
     *            object to set
     * @param rs
     *            result set from the table
     */
    protected void setUserFields( final EsoUser user, final ResultSet rs )
            throws SQLException {
        user.setItemName( rs.getString( ITEM_NAME ) );
        user.setSurname( rs.getString( SURNAME ) );
        user.setSurnameDL( rs.getString( SURNAME_DL ) );
        // Surrounding blanks, such as column padding, are removed from the stored password. A NULL
        // column makes trim throw NullPointerException.
        user.setPassword( rs.getString( PASSWD ).trim() );
        // Fills the table id from the same row's id column, separately from the unique id that
        // callers set.
        user.setTableId( rs.getInt( ID ) );
        // The flag column is read as a boolean, the inverse of the 1/0 written by insert and
        // update.
        user.setIgnored( rs.getBoolean( IGNORED ) );
        user.setEmail( rs.getString( EMAIL ) );
    }

    /**
     * Get roles and affiliations for this user.
     * 
     * @param stmt
     *            statement used for the queries
     * @param user
     *            object to set
     * @param userId
     *            table id of the user
     */
    protected void loadAffiliationsAndRoles( final Statement stmt, final EsoUser user,
            final long userId ) throws ObjectIOException, ObjectNotFoundException,
            SQLException {

        final ResultSet rsRoles;
        final Vector roles = new Vector();

        // Get the Roles from the database
        final String roles_sql = this.role_sql + " WHERE " + LOGIN + " = '" + userId
                + "'";

        stdlog_.debug( roles_sql );

        // The login column is compared with the table id written as a quoted string, the same form
        // updateRolesStmt inserts.
        rsRoles = stmt.executeQuery( roles_sql );
        while ( rsRoles.next() ) {
            roles.addElement( rsRoles.getString( ROLE ) );
        }

        // A user with no role rows gets an empty array, never null.
        final String[] rolesArray = (String[]) roles.toArray( new String[roles.size()] );
        user.setRoles( rolesArray );

        // Don't forget to close this result set !!!
        rsRoles.close();

        // Get the affiliations
        final Vector affiliation = new Vector();
        ResultSet rs;
        Affiliation affArray[] = null;

        // The WHERE clause supplies the join between affiliations and cycles that aff_sql lacks.
        // Sorting by cycle id gives an array in ascending cycle order.
        final String affiliation_sql = aff_sql + " WHERE " + USER_ID + " = " + userId
                + " AND " + Phase1SelectStmt.affiliationsTable.get() + "."
                + CYCLE_ID + " = "
                + Phase1SelectStmt.cyclesTable.get() + ".id " + " ORDER BY " + CYCLE_ID;

        stdlog_.debug( affiliation_sql );

        rs = stmt.executeQuery( affiliation_sql );

        Affiliation el = null;

        while ( rs.next() ) {
            // The arguments follow the Affiliation constructor's order: user id, period, cycle id,
            // country, institution, accessed letter.
            el = new Affiliation( rs.getLong( USER_ID ), rs.getInt( PERIOD ),
                    rs.getInt( CYCLE_ID ), rs.getString( COUNTRY ),
                    rs.getString( AFFILIATION ), rs.getLong( ACCESSED_LETTER ) );
            el.setCycleLabel( rs.getString( CYCLE_LABEL ) );
            affiliation.addElement( el );
        }
        // Do this only if there are some affiliations
        if ( affiliation.size() > 0 ) {
            affArray = new Affiliation[affiliation.size()];
            affiliation.copyInto( affArray );
        }
        rs.close();
        user.setAffiliationArray( affArray );
    }

    /**
     * @see org.renvivel.ohs.persistence.dbase.DbaseIOHandler#write(java.sql.Statement,
     *      long, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)
     */
    public void write( final Statement stmt, final long id, final StorageManager.UnpackedStorableObject obj )
            throws ObjectIOException {
        // The wrapped object must be an EsoUser, otherwise the cast throws ClassCastException.
        final EsoUser user = (EsoUser) obj.getObject();

        // Here id is the table id, written as is into the id column.
        final String sqlText = buildInsertStmt( id, user );

        try {
            stmt.executeUpdate( sqlText );
        } catch ( final SQLException e ) {
            stdlog_.error( "INSERT error", e );
            // The SQLException is logged with its stack, but only a message is carried in the
            // ObjectIOException.
            throw new ObjectIOException( "Error executing write for user " + id );
        }
    }

    /**
     * Build the insert statement for the user, its affiliations and roles.
     * 
     * @param id
     *            table id of the user
     * @param user
     *            object to insert
     * @return the sql statement
     */
    public static String buildInsertStmt( final long id, final EsoUser user ) {
        final StringBuffer sb = new StringBuffer();
        // The id of the object.
        sb.append( id );

        // For id 42, the values read as 42,'A','B','C','pw',1,'mail' before the obsolete fields
        // are appended. Text fields pass through quoteSqlString, and the boolean is written as 1
        // or 0.
        sb.append( ",'" );
        sb.append( TextUtils.quoteSqlString( user.getItemName() ) );
        sb.append( "','" );
        sb.append( TextUtils.quoteSqlString( user.getSurname() ) );
        sb.append( "','" );
        sb.append( TextUtils.quoteSqlString( user.getSurnameDL() ) );
        sb.append( "','" );
        sb.append( TextUtils.quoteSqlString( user.getPassword() ) );
        sb.append( "'," );
        sb.append( user.getIgnored() ? 1 : 0 );
        sb.append( ",'" );
        sb.append( TextUtils.quoteSqlString( user.getEmail() ) );
        // Fill the obsolete fields with a dummy value
        sb.append( "','', '',0 " );

        // The role SQL comes from updateRolesStmt, so an insert also deletes any role rows already
        // held under this login before inserting the user's roles.
        final StringBuffer affilStmt = insertAffiliationsStmt( user, id );
        final StringBuffer rolesStmt = updateRolesStmt( user, id );

        // The user INSERT, the affiliation INSERTs and the role DELETE and INSERTs form one text,
        // run by a single executeUpdate call in write.
        final String sqlText = "  \n INSERT INTO " + Phase1SelectStmt.usersTable.get()
                + " (" + user_fields + ", " + user_obsolete_fields + " ) "
                + " VALUES (" + sb.toString() + " ) " + affilStmt.toString()
                + rolesStmt.toString();

        stdlog_.debug( "INSERT user " + id );

        return sqlText;
    }

    /**
     * @param user
     *            object whose affiliations are inserted
     * @param userId
     *            table id of the user
     * @return the sql statement for the affiliations
     */
    private static StringBuffer insertAffiliationsStmt( final EsoUser user, final long userId ) {

        final StringBuffer affilStmt = new StringBuffer();

        final Affiliation[] affiliation = user.getAffiliationArray();

        for ( int i = 0; i < affiliation.length; i++ ) {
            // With an accessed letter of zero or less, the variable stays null, and
            // StringBuffer.append writes the text "null", which becomes SQL NULL.
            String accessedLetter = null;
            if ( affiliation[i].getAccessedLetter() > 0 ) {
                accessedLetter = String.valueOf( affiliation[i].getAccessedLetter() );
            }

            // One INSERT is emitted per affiliation, each separated by a newline, with values
            // ordered as in aff_fields.
            affilStmt.append( "\n " ).append(
                    " INSERT INTO " + Phase1SelectStmt.affiliationsTable.get() + " ("
                            + aff_fields + " ) " + " VALUES (" ).append( userId ).append(
                    "," ).append( affiliation[i].getCycleId() ).append( "," ).append(
                    accessedLetter ).append( "," ).append( affiliation[i].getPeriod() )
                    .append( ",'" ).append(
                            TextUtils.quoteSqlString( affiliation[i].getCountryCode() ) ).append(
                            "','" ).append(
                            TextUtils.quoteSqlString( affiliation[i].getInstitution() ) ).append(
                            "'" ).append( " ) " );
        }

        return affilStmt;
    }

    /**
     * Update the user held in the given object.
     */
    public void update( final Statement stmt, final long id, final StorageManager.UnpackedStorableObject obj )
            throws ObjectIOException {
        // The id argument is not used. The table id is derived again from the user's unique id.
        final EsoUser user = (EsoUser) obj.getObject();
        update( stmt, user );
    }

    /**
     * Update the given user, its affiliations and roles.
     */
    public void update( final Statement stmt, final StorableObject obj ) throws ObjectIOException {
        final EsoUser user = (EsoUser) obj;
        // Runs the UPDATE together with the role and affiliation replacement as one executeUpdate
        // call.
        final String sqlText = buildUpdateStmt( user );

        try {
            stmt.executeUpdate( sqlText );
        } catch ( final SQLException e ) {
            stdlog_.error( "INSERT error", e );
            throw new ObjectIOException( "Error executing write for user "
                    + Config.getCfg().uniqueToTableId( user.getId() ) );
        }
    }

    /**
     * @param user
     *            object to update
     * @return the sql statement
     */
    public static String buildUpdateStmt( final EsoUser user ) {
        // The object's unique id is mapped to the table id, which the user UPDATE and every
        // side-table statement use.
        final long userId = Config.getCfg().uniqueToTableId( user.getId() );
        final StringBuffer sb = new StringBuffer();

        // Set the fields

        sb.append( ITEM_NAME );
        sb.append( " = '" );
        sb.append( TextUtils.quoteSqlString( user.getItemName() ) );
        sb.append( "'," );
        sb.append( SURNAME );
        sb.append( " = '" );
        sb.append( TextUtils.quoteSqlString( user.getSurname() ) );
        sb.append( "'," );
        sb.append( SURNAME_DL );
        sb.append( " = '" );
        sb.append( TextUtils.quoteSqlString( user.getSurnameDL() ) );
        sb.append( "'," );
        sb.append( PASSWD );
        sb.append( " = '" );
        sb.append( TextUtils.quoteSqlString( user.getPassword() ) );
        sb.append( "'," );
        sb.append( EMAIL );
        sb.append( " = '" );
        sb.append( TextUtils.quoteSqlString( user.getEmail() ) );
        sb.append( "'," );
        sb.append( IGNORED );
        sb.append( " = " );
        // The flag is written as 1 or 0, matching how setUserFields reads it as a boolean.
        sb.append( user.getIgnored() ? 1 : 0 );

        // Leave the obsolete fields out for the time
        sb.append( " " );
        // Side tables are not updated in place. Each set is deleted by user id and then inserted
        // again from the object's current arrays.
        StringBuffer affilStmt = updateAffilStmt( user, userId );
        StringBuffer roleStmt = updateRolesStmt( user, userId );

        // Create the SQL statement to Update user
        final String sqlText = "  \n UPDATE "
                + Phase1SelectStmt.usersTable.get() + " SET " + sb.toString()
                + " WHERE " + ID + " = " + userId + affilStmt.toString()
                + roleStmt.toString();

        stdlog_.debug( "UPDATE user " + userId );
        return sqlText;
    }

    /**
     * @param user
     *            object whose affiliations are replaced
     * @param userId
     *            table id of the user
     * @return the sql statement for the affiliations
     */
    private static StringBuffer updateAffilStmt( final EsoUser user, final long userId ) {
        // Every affiliation is dropped before re-inserting, so one that is absent from the array
        // is removed from the table.
        final Affiliation[] affiliation = user.getAffiliationArray();

        // Affiliations
        // Kludge, delete and re-insert
        final StringBuffer affilStmt = new StringBuffer();

        // DELETE existing affiliations
        affilStmt.append( " \n DELETE FROM " ).append(
                Phase1SelectStmt.affiliationsTable.get() ).append( " WHERE " + USER_ID
                + " = " ).append( userId );

        for ( int i = 0; i < affiliation.length; i++ ) {
            // The literal text "null" becomes SQL NULL for a non-positive accessed letter, so it
            // is the same output as in insertAffiliationsStmt.
            String accessedLetter = "null";
            if ( affiliation[i].getAccessedLetter() > 0 ) {
                accessedLetter = String.valueOf( affiliation[i].getAccessedLetter() );
            }

            affilStmt.append( " \n " ).append(
                    " INSERT INTO " + Phase1SelectStmt.affiliationsTable.get() + " ("
                            + aff_fields + " ) " + " VALUES (" ).append( userId ).append(
                    "," ).append( affiliation[i].getCycleId() ).append( "," ).append(
                    accessedLetter ).append( "," ).append( affiliation[i].getPeriod() )
                    .append( ",'" ).append(
                            TextUtils.quoteSqlString( affiliation[i].getCountryCode() ) ).append(
                            "','" ).append(
                            TextUtils.quoteSqlString( affiliation[i].getInstitution() ) ).append(
                            "'" ).append( " ) " );
        }
        return affilStmt;
    }

    /**
     * 
     * Build the update statement for the roles
     * 
     * @param user
     *            object to update the roles for
     * @param userId
     * 
     * @return the sql statement for the roles
     */
    private static StringBuffer updateRolesStmt( final EsoUser user, final long userId ) {
        // Update the roles....
        // again another kludge, delete the user's roles and re-insert !

        final String[] roles = user.getRoles();
        StringBuffer roleStmt = new StringBuffer();

        // Removes every role for this login first, so the inserts below leave exactly the roles in
        // the array.
        roleStmt.append( " \n DELETE FROM " ).append(
                Phase1SelectStmt.esoUsersRolesTable.get() ).append( " WHERE " + LOGIN
                + " = '" ).append( userId ).append( "'" );
        // Each role becomes a separate INSERT. For table id 7 and role "x", the row values are
        // ('7','x').
        for ( int i = 0; i < roles.length; i++ ) {
            roleStmt.append( " \n " );
            roleStmt.append( " INSERT INTO " ).append(
                    Phase1SelectStmt.esoUsersRolesTable.get() );

            roleStmt.append( " (" ).append( roles_fields ).append( " ) " ).append(
                    " VALUES ('" ).append( String.valueOf( userId ) ).append( "','" )
                    .append( TextUtils.quoteSqlString( roles[i] ) ).append( "')" );

        }
        return roleStmt;

    }

    /**
     * @see org.renvivel.ohs.persistence.dbase.DbaseIOHandler#delete(java.sql.Statement,
     *      long)
     */
    public void delete( final Statement stmt, final long id ) throws ObjectIOException {
        // Deleting users is not available through this handler; every call throws.
        throw new ObjectIOException( "Operation not supported for this object" );

    }

    /**
     * @see org.renvivel.ohs.dfs.Visitable#accept(org.renvivel.ohs.dfs.BusinessVisitor,
     *      java.lang.Object)
     * 
     */
    public Object accept( final BusinessVisitor visitor, final Object arg ) {
        // No visitor method is called, and the result is always null.
        return null;
    }

    /**
     * @return the shared handler instance
     */
    public static DbaseHandlerEsoUser getDbaseHandlerEsoUser() {
        // Created on the first call; later calls return the same instance.
        if ( singleton_ == null ) {
            singleton_ = new DbaseHandlerEsoUser();
        }
        return singleton_;
    }

    /**
     * @param loadAffiliationAndRoles
     *            whether roles and affiliations are loaded on object read
     */
    public static void setLoadAffiliationAndRoles( final boolean loadAffiliationAndRoles ) {
        // The flag is static, so changing it affects every later read through any caller.
        DbaseHandlerEsoUser.loadAffiliationAndRoles_ = loadAffiliationAndRoles;
    }

    public static boolean isLoadAffiliationAndRoles() {
        return loadAffiliationAndRoles_;
    }

}
