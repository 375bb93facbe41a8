/*
 * Loads and stores ESO staff user records through a caller-supplied JDBC Statement by building SQL
 * text by concatenation. Reads fetch the user row, then run further queries for roles and
 * cycle-labelled affiliations on the same Statement, unless a static flag turns that off. Writes
 * and updates produce one combined SQL string: the user INSERT or UPDATE, then affiliation
 * statements, then a role DELETE plus re-INSERTs. That string is run by a single executeUpdate.
 * The role and affiliation tables are keyed by the user's table id, while objects carry a unique
 * id, so Config converts between the two in both directions.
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
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Define the Sybase database interface for ESO Staff User
 *  */
public class DbaseHandlerEsoUser extends DbaseIOHandler {
    /**
     * standard logger
     */
    private static Logger stdlog_ = Logger.getLogger( DbaseHandlerEsoUser.class);

    public Class getManagedClass() { return EsoUser.class; }
    /**
     * Created on the first call to getDbaseHandlerEsoUser and returned on every later call.
     */
    private static DbaseHandlerEsoUser singleton_ = null;
    // Table Fields Constants
    public static final String ID             = "id";
    public static final String ITEM_NAME      = "item_name";
    public static final String SURNAME        = "surname";
    public static final String SURNAME_DL     = "surname_dl";
    public static final String IGNORED        = "ignored";
    public static final String PASSWD         = "item_password";
    public static final String REF_ACRONYM    = "referee_acronym";
    public static final String EMAIL          = "email";
    public static final String PANEL          = "panel";
    public static final String CHAIR          = "chair";
    public static final String USER_ID        = "user_id";
    public static final String PERIOD         = "period";
    public static final String CYCLE_ID       = "cycle_id";
    public static final String CYCLE_LABEL    = "label";
    public static final String COUNTRY        = "country_code";
    public static final String AFFILIATION    = "affiliation";
    public static final String ACCESSED_LETTER= "accessed_letter";
    public static final String ROLE           = "letters_role";
    public static final String LOGIN          = "login";

    /**
     * The column order here fixes the order of the VALUES list in buildInsertStmt: id, item name,
     * surname, surname_dl, password, ignored, email.
     */
    protected static final String user_fields =
            Phase1SelectStmt.usersTable.get() + "." + ID + "," +
            Phase1SelectStmt.usersTable.get() + "." + ITEM_NAME + "," +
            Phase1SelectStmt.usersTable.get() + "." + SURNAME + "," +
            Phase1SelectStmt.usersTable.get() + "." + SURNAME_DL + "," +
            Phase1SelectStmt.usersTable.get() + "." + PASSWD + "," +
            Phase1SelectStmt.usersTable.get() + "." + IGNORED + "," +
            Phase1SelectStmt.usersTable.get() + "." + EMAIL;
    /**
     * Listed in the INSERT column list only; buildInsertStmt fills them with '', '' and 0, and no
     * read selects them.
     */
    protected static final String user_obsolete_fields =
            Phase1SelectStmt.usersTable.get() + "." + REF_ACRONYM + "," +
            Phase1SelectStmt.usersTable.get() + "." + PANEL + "," +
            Phase1SelectStmt.usersTable.get() + "." + CHAIR;

    protected static final String user_select_sql = "SELECT DISTINCT " + user_fields;
    /**
     * The trailing space lets buildSqlQuery append extra tables or a WHERE clause directly.
     */
    protected static final String user_sql = user_select_sql + "\n FROM " + Phase1SelectStmt.usersTable.get() + " ";

    protected static final String roles_fields =
            Phase1SelectStmt.esoUsersRolesTable.get() + "." + LOGIN + "," +
            Phase1SelectStmt.esoUsersRolesTable.get() + "." + ROLE;

    /**
     * The order must match the VALUES order written by insertAffiliationsStmt and updateAffilStmt:
     * user id, cycle id, accessed letter, period, country, affiliation.
     */
    protected static final String aff_fields =
            Phase1SelectStmt.affiliationsTable.get() + "." + USER_ID + "," +
            Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID + "," +
            Phase1SelectStmt.affiliationsTable.get() + "." + ACCESSED_LETTER + "," +
            Phase1SelectStmt.affiliationsTable.get() + "." + PERIOD + "," +
            Phase1SelectStmt.affiliationsTable.get() + "." + COUNTRY + "," +
            Phase1SelectStmt.affiliationsTable.get() + "." + AFFILIATION;

    /**
     * Adds the cycle label, so only the read query, which also lists the cycles table, can use
     * this column list.
     */
    protected final String aff_obj_fields = aff_fields + "," +
	Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;


    /**
     * The two tables are listed without a join condition; loadAffiliationsAndRoles supplies the
     * cycle-id join in its WHERE clause.
     */
    protected final String aff_sql = "SELECT DISTINCT " + aff_obj_fields +
	" FROM " + Phase1SelectStmt.affiliationsTable.get() + ", " + Phase1SelectStmt.cyclesTable.get() + " ";
    protected final String role_sql = "SELECT DISTINCT " + roles_fields +
	" FROM " + Phase1SelectStmt.esoUsersRolesTable.get() + " ";
    /**
     * Static, so changing it affects reads through every instance; the default true loads roles
     * and affiliations.
     */
    private static boolean loadAffiliationAndRoles_ = true;

    public UnpackedStorableObject read(Statement stmt, long objId)
	throws ObjectIOException, ObjectNotFoundException, SQLException
    {

	// Get an instance and unpack the data we get
	EsoUser user = (EsoUser) newInstance();
	UnpackedStorableObject usObj = new UnpackedStorableObject(user);
	String sql = user_sql +
                     " WHERE " + ID + " = " + objId;
	stdlog_.debug(sql);
	// The id is concatenated into the SQL as a number, for example objId 12 gives "... WHERE id =
	// 12".
	ResultSet rs = stmt.executeQuery(sql);
	
	// A missing row ends the read with ObjectNotFoundException before any field is set.
	if (! rs.next()) {
	    throw new ObjectNotFoundException("Object not found in database");
	}

	// The object gets the unique id, while setUserFields separately stores the raw table id.
	user.setId(Config.getCfg().tableToUniqueId(objId, EsoUser.class ));
	setUserFields(user, rs);
  
	// Closed before the role and affiliation queries, which run on the same Statement.
	rs.close();
	// Get Roles and Affiliations
	if (isLoadAffiliationAndRoles()) {
	    loadAffiliationsAndRoles(stmt, user, objId);
	}
	return new UnpackedStorableObject(user);
    }

    public UnpackedStorableObject[] read(Statement stmt, String whereClause, String otherTables)
	throws ObjectIOException, ObjectNotFoundException, SQLException
    {

	// Without this, a null would be concatenated as the text "null" into the FROM clause.
	if (otherTables == null) otherTables = "";
	UnpackedStorableObject[] user_array = null;
	EsoUser user = null;
	String sql = buildSqlQuery(whereClause, otherTables);

	stdlog_.debug(sql);
	ResultSet rs = stmt.executeQuery(sql);
	
	try {
	    int userId;
	    // Keeps row order and drops users that EsoUser.equals reports as equal, on top of SELECT
	    // DISTINCT.
	    Set<EsoUser> users = new LinkedHashSet<EsoUser>();
	    while (rs.next()) {
		user= (EsoUser) newInstance();
		userId = rs.getInt(ID);
		user.setId(Config.getCfg().tableToUniqueId(
		    userId, EsoUser.class));
		setUserFields(user, rs);
		users.add(user);
	    }
	    // All rows are collected before any role query runs, because a new executeQuery on the
	    // same Statement closes the open ResultSet.
	    rs.close();
	    EsoUser[] userList = users.toArray(new EsoUser[users.size()]);
	    user_array = new UnpackedStorableObject[userList.length];
	    for (int i=0; i<user_array.length; i++) {
		user = userList[i];
		// Get Roles and Affiliations
		if (isLoadAffiliationAndRoles()) {
		    // The stored unique id is converted back to the table id, because the role and
		    // affiliation tables use the table id.
		    loadAffiliationsAndRoles(stmt, user, 
			Config.getCfg().uniqueToTableId(user.getId()));
		}
		user_array[i] = new UnpackedStorableObject(user);
	    }

	} catch (SQLException e) {
	    e.printStackTrace();
	    throw e;
	}
	return user_array;
    }

    /**
     * otherTables is placed right after the users table in FROM, so it must begin with a comma.
     * For example, whereClause "surname = 'X'" with otherTables "" gives "SELECT DISTINCT <user
     * columns>\n FROM <users table> \n WHERE surname = 'X'".
     */
    public static String buildSqlQuery(String whereClause, String otherTables) {   
	
        String sql =   user_sql + otherTables +
        	           "\n WHERE " + whereClause;
        return sql;
    }
    
    protected void setUserFields(EsoUser user, ResultSet rs) 
    throws SQLException {

		user.setItemName(rs.getString(ITEM_NAME));
		user.setSurname(rs.getString(SURNAME));
		user.setSurnameDL(rs.getString(SURNAME_DL));
		// Trimmed before storing, so a null password column throws NullPointerException here.
		user.setPassword(rs.getString(PASSWD).trim());
		user.setTableId(rs.getInt(ID));
		user.setIgnored(rs.getBoolean(IGNORED));
		user.setEmail(rs.getString(EMAIL));
    }
    
    protected void loadAffiliationsAndRoles(
        Statement stmt, EsoUser user, long userId)
	throws ObjectIOException, ObjectNotFoundException, SQLException
    {
    	Vector<String> roles = new Vector<String>();
    	String[] rolesArray = null;
    	// Get Roles
		String roles_sql = role_sql +
				" WHERE " + LOGIN + " = '" + userId + "'";
		stdlog_.debug(roles_sql);
		ResultSet rsRoles = stmt.executeQuery(roles_sql);
		while (rsRoles.next()) {
			roles.addElement(rsRoles.getString(ROLE));
		}
		// With no role rows the user gets an empty array, not null.
		rolesArray = roles.toArray(new String[roles.size()]);
		user.setRoles(rolesArray);
		rsRoles.close();
		
		// Get Affiliations
		Vector<Affiliation> affiliation = new Vector<Affiliation>();
		Affiliation[] affArray = null;
			String affiliation_sql = aff_sql +
			   " WHERE " + USER_ID + " = " + userId +
			   " AND " + Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID + " = " +
                       Phase1SelectStmt.cyclesTable.get() + ".id " +
                       " ORDER BY " + CYCLE_ID;
			stdlog_.debug(affiliation_sql);
			ResultSet rs = stmt.executeQuery(affiliation_sql);
			Affiliation el = null;
			while (rs.next()) {
	    
	    		el = new Affiliation( 
					rs.getLong(USER_ID),
					rs.getInt(PERIOD), 
					rs.getInt(CYCLE_ID), 
					rs.getString(COUNTRY),
					rs.getString(AFFILIATION), 
					rs.getLong(ACCESSED_LETTER) );
				el.setCycleLabel(rs.getString("label"));
	    		affiliation.addElement(el);
			}
			// With no rows affArray stays null, so the user's affiliation array is null rather
			// than empty.
			if (affiliation.size() > 0) {
	    	affArray = new Affiliation[affiliation.size()];
				affiliation.copyInto(affArray);
			}
			rs.close();
    		user.setAffiliationArray(affArray);
    }

    public void write(Statement stmt, long id, 
	    UnpackedStorableObject obj) throws ObjectIOException 
    {
	EsoUser user = (EsoUser) obj.getObject();
	String sqlText = buildInsertStmt(id, user);
		
	try {
		// The whole combined string, including the affiliation and role statements, runs in one
		// call.
		stmt.executeUpdate(sqlText);
	} catch(SQLException e) {
	    stdlog_.error("INSERT error", e);
		// Any SQL failure is logged and surfaced as ObjectIOException that names the id.
		throw new ObjectIOException("Error executing write for user " + id);
	}
    }

    public static String buildInsertStmt(long id, EsoUser user) {
	StringBuffer sb = new StringBuffer();
	sb.append(id);
	sb.append(",'"); sb.append(TextUtils.quoteSqlString(user.getItemName()));
	sb.append("','");  sb.append(TextUtils.quoteSqlString(user.getSurname()));
	sb.append("','"); sb.append(TextUtils.quoteSqlString(user.getSurnameDL()));
	sb.append("','"); sb.append(TextUtils.quoteSqlString(user.getPassword()));
	// The boolean is written as 1 or 0.
	sb.append("',"); sb.append((user.getIgnored() ? 1 : 0));
	sb.append(",'"); sb.append(TextUtils.quoteSqlString(user.getEmail()));
	// Placeholders for the three obsolete columns, in the order referee acronym, panel, chair.
	sb.append("','', '',0 ");

	StringBuffer affilStmt = insertAffiliationsStmt(user, id);
    // For a new user the role part still starts with a DELETE for that login before the role
    // INSERTs.
    StringBuffer rolesStmt = updateRolesStmt(user, id);

	// The parts are joined with newlines into one SQL text, so each affiliation and role statement
	// needs the users row values built above.
	String sqlText = "  \n INSERT INTO " + Phase1SelectStmt.usersTable.get() +
		" (" + user_fields + ", " + user_obsolete_fields + " ) " +
		" VALUES (" + sb.toString() + " ) " +
		affilStmt.toString() +
		rolesStmt.toString();

	stdlog_.debug("INSERT user " + id);
	return sqlText;
    }

    private static StringBuffer insertAffiliationsStmt(
	    EsoUser user, long userId)
    {
		StringBuffer affilStmt = new StringBuffer();
		// An empty array adds no statements; the array itself must not be null.
		Affiliation[] affiliation = user.getAffiliationArray();
		for (int i=0; i<affiliation.length; i++) {
            String accessedLetter = null;
            if (affiliation[i].getAccessedLetter() > 0) {
                // An accessed letter of 0 or less leaves the string null, which
                // StringBuffer.append writes as the text null (SQL NULL); 7 is written as 7.
                accessedLetter = String.valueOf(affiliation[i].getAccessedLetter());
            }
	    affilStmt.append("\n ").append(" INSERT INTO ").
				append(Phase1SelectStmt.affiliationsTable.get()).
				append(" (").append(aff_fields).append(" ) ").
				append(" VALUES (").
                                append(userId).append(",").
				append(affiliation[i].getCycleId()).append(",").
			    append(accessedLetter).append(",").
				append(affiliation[i].getPeriod()).append(",'").
				append(TextUtils.quoteSqlString(affiliation[i].getCountryCode())).append("','").
				append(TextUtils.quoteSqlString(affiliation[i].getInstitution())).append("'").
				append(" ) ");
		}
		return(affilStmt);
    }
    
    public void update(Statement stmt, long id, 
	    UnpackedStorableObject obj) throws ObjectIOException 
    {
	EsoUser user = (EsoUser) obj.getObject();
	// The id argument is not used; the target row comes from the object's own unique id.
	update(stmt, user);
    }

    public void update(Statement stmt, StorableObject obj) throws ObjectIOException
    {
	    EsoUser user = (EsoUser) obj;
		String sqlText = buildUpdateStmt(user);
		try {
			stmt.executeUpdate(sqlText);
		} catch(SQLException e) {
			stdlog_.error("INSERT error", e);
			throw new ObjectIOException("Error executing write for user "
				+ Config.getCfg().uniqueToTableId(user.getId()));
		}
    }
    
    public static String buildUpdateStmt(EsoUser user) {
    // The unique id is converted to the table id used in the WHERE clause and by the affiliation
    // and role statements.
    long userId = Config.getCfg().uniqueToTableId(user.getId());
		StringBuffer sb = new StringBuffer();
		sb.append(ITEM_NAME);           		sb.append(" = '");	
		sb.append(TextUtils.quoteSqlString(user.getItemName())); 
		sb.append("',"); 
		sb.append(SURNAME);           			sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getSurname())); 
		sb.append("',"); 
		sb.append(SURNAME_DL);                  sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getSurnameDL()));
		sb.append("',"); 
		
		sb.append(PASSWD);              		sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getPassword()));
		sb.append("',"); 
		sb.append(EMAIL);              			sb.append(" = '");
		sb.append(TextUtils.quoteSqlString(user.getEmail()));
		sb.append("',"); 
		sb.append(IGNORED);             	    sb.append(" = ");
		sb.append((user.getIgnored() ? 1 : 0)); sb.append(" ");
		
		StringBuffer affilStmt = 
			updateAffilStmt(user, userId);
		StringBuffer roleStmt = updateRolesStmt(user, userId);
	   	// The user UPDATE is followed by the delete-and-reinsert statements for affiliations and
	   	// roles, all in one string.
	   	String sqlText = "  \n UPDATE " + Phase1SelectStmt.usersTable.get() + " SET " + sb.toString() + " WHERE " + ID + " = " + userId +
	   		affilStmt.toString() + roleStmt.toString();
		stdlog_.debug("UPDATE user " + userId);
		return sqlText;
    }

    /**
     * Replaces the whole affiliation set: every stored row for the user is deleted, then one row
     * is inserted per array element, so removed entries disappear.
     */
    private static StringBuffer updateAffilStmt(
	    EsoUser user, long userId)
    {
		Affiliation[] affiliation = user.getAffiliationArray();
	    StringBuffer affilStmt = new StringBuffer();
	    affilStmt.append(" \n DELETE FROM ");
		affilStmt.append(Phase1SelectStmt.affiliationsTable.get());
		affilStmt.append(" WHERE user_id = ");
		affilStmt.append(userId);
		for (int i=0; i<affiliation.length; i++) {
            // Here the SQL NULL is written explicitly; accessed letters above 0 are written as
            // numbers.
            String accessedLetter = "null";
            if (affiliation[i].getAccessedLetter() > 0) {
                accessedLetter = String.valueOf(affiliation[i].getAccessedLetter());
            }
		    affilStmt.append(" \n ").append(" INSERT INTO ").
				append(Phase1SelectStmt.affiliationsTable.get()).
				append(" (").append(aff_fields).append(" ) ").
				append(" VALUES (").
                append(userId).append(",").
				append(affiliation[i].getCycleId()).append(",").
                append(accessedLetter).append(",").
				append(affiliation[i].getPeriod()).append(",'").
				append(TextUtils.quoteSqlString(affiliation[i].getCountryCode())).append("','").
				append(TextUtils.quoteSqlString(affiliation[i].getInstitution())).append("'").
				append(" ) ");
		}
		return(affilStmt);
    }
    
    /**
     * Deletes all roles for the login, then inserts one row per role, so the stored roles always
     * equal the array. An empty array leaves the user with no roles.
     */
    private static StringBuffer updateRolesStmt(EsoUser user, long userId) {
    	String[] roles = user.getRoles();
		StringBuffer roleStmt = new StringBuffer();
	    	roleStmt.append(" \n DELETE FROM ").
					 append(Phase1SelectStmt.esoUsersRolesTable.get()).
					 append(" WHERE ").append(LOGIN).append(" = '").append(userId).append("'");
		for (int i=0; i<roles.length; i++) {
    		roleStmt.append(" \n ");
    		roleStmt.append(" INSERT INTO ").append(Phase1SelectStmt.esoUsersRolesTable.get()).
		    		  append(" (").append(roles_fields).append(" ) ").
					  append(" VALUES ('").append(String.valueOf(userId)).append("','").
		    		  append(TextUtils.quoteSqlString(roles[i])).append("')");
    	}
		return(roleStmt);
	}
    
    public void delete(Statement stmt, long id) throws ObjectIOException {
		// Deletion is refused for every id.
		throw new ObjectIOException("Operation not supported for this object");
    }
    
    public Object accept(BusinessVisitor v, Object arg) {
		// No visitor method is invoked; the result is always null.
		return null;
    }

    public static DbaseHandlerEsoUser getDbaseHandlerEsoUser() {
	if (singleton_ == null) {
	    singleton_ = new DbaseHandlerEsoUser();
	}
	return singleton_;
    }
    

    /**
     * Lets callers skip the extra role and affiliation queries on later reads; the user row alone
     * is then loaded.
     */
    public static void setLoadAffiliationAndRoles(boolean loadAffiliationAndRoles) {
        loadAffiliationAndRoles_ = loadAffiliationAndRoles;
    }

    /**
     * @return Returns the loadAffiliationAndRoles_.
     */
    public static boolean isLoadAffiliationAndRoles() {
        return loadAffiliationAndRoles_;
    }
}
