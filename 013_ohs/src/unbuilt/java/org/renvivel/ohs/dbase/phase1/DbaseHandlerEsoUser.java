package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerEsoUser extends DbaseIOHandler {
	private static Logger stdlog_ = Logger.getLogger(DbaseHandlerEsoUser.class);
	private static DbaseHandlerEsoUser singleton_ = null;

	public static final String ID = "id";
	public static final String ITEM_NAME = "item_name";
	public static final String SURNAME = "surname";
	public static final String SURNAME_DL = "surname_dl";
	public static final String IGNORED = "ignored";
    public static final String PASSWD="item_password";

	public static final String REF_ACRONYM = "referee_acronym";
	public static final String EMAIL    = "email";
	public static final String PANEL    = "panel";
	public static final String CHAIR    = "chair";

    // columns of the affiliation, cycle and role tables

	public static final String USER_ID = "user_id";    
	public static final String PERIOD="period";
	public static final String CYCLE_ID="cycle_id";
	public static final String CYCLE_LABEL="label";
	public static final String COUNTRY = "country_code";
	public static final String AFFILIATION = "affiliation";
	public static final String ACCESSED_LETTER = "accessed_letter";
	public static final String ROLE = "letters_role";
    public static final String LOGIN="login";

	protected static final String user_fields  = 
	   Phase1SelectStmt.usersTable.get() + "." + ID + ","
	 + Phase1SelectStmt.usersTable.get() + "." + ITEM_NAME + ","
	 + Phase1SelectStmt.usersTable.get() + "." + SURNAME + ","
	 + Phase1SelectStmt.usersTable.get() + "." + SURNAME_DL + ","
	 + Phase1SelectStmt.usersTable.get() + "." + PASSWD + ","
	 + Phase1SelectStmt.usersTable.get() + "." + IGNORED + ","
	 + Phase1SelectStmt.usersTable.get() + "." + EMAIL;
		 
     protected static final String user_obsolete_fields =
         Phase1SelectStmt.usersTable.get() + "." + REF_ACRONYM + ","
	 + Phase1SelectStmt.usersTable.get() + "." + PANEL + ","
	 + Phase1SelectStmt.usersTable.get() + "." + CHAIR;

	protected static final String user_select_sql = "SELECT DISTINCT " 
        + user_fields;

	protected static final String user_sql = user_select_sql
        + "\n FROM " + Phase1SelectStmt.usersTable.get() + " "; 
	
    protected static final String roles_fields  =  
        Phase1SelectStmt.esoUsersRolesTable.get() + "." + LOGIN + ","
        + Phase1SelectStmt.esoUsersRolesTable.get() + "." + ROLE;

	protected static final String aff_fields  =  
        Phase1SelectStmt.affiliationsTable.get() + "." + USER_ID + ","
	 + Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID + ","
	 + Phase1SelectStmt.affiliationsTable.get() + "." + ACCESSED_LETTER + ","
	 + Phase1SelectStmt.affiliationsTable.get() + "." + PERIOD + ","
	 + Phase1SelectStmt.affiliationsTable.get() + "." + COUNTRY + ","
	 + Phase1SelectStmt.affiliationsTable.get() + "." + AFFILIATION;
	

    protected final String aff_obj_fields = 
		aff_fields + "," 
		+ Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;
		
	protected final String aff_sql = "SELECT DISTINCT " + aff_obj_fields +
      " FROM " + Phase1SelectStmt.affiliationsTable.get() + ", " + Phase1SelectStmt.cyclesTable.get() + " ";

    protected final String role_sql = "SELECT DISTINCT " + roles_fields +
      " FROM " + Phase1SelectStmt.esoUsersRolesTable.get() + " ";

		
	private static boolean loadAffiliationAndRoles_ = true;
	
	/** 
	 * Retrieves the class of the Storable object handled by this IO Handler.
	 *
	 * @return The class of the Storable object.
	 **/
	public Class getManagedClass() {
		return esoUserClass == null 
		       ? (esoUserClass = classForName("org.renvivel.ohs.dfs.EsoUser")) 
		       : esoUserClass;    		
	}

	/** 
	 * Retrieve an object with a given database ID.
	 *
	 * @param stmt A DB statement to execute queries.
	 * @param key_ The key to the data in the database.
	 *
	 * @return The retrieved object in the format needed by the StorageManager.
	 **/
	public StorageManager.UnpackedStorableObject read(Statement stmt, 
									   long key_) 
		throws ObjectIOException, ObjectNotFoundException, SQLException {

		//Get managed class, new instance and wrap up into an UnpackedStorableObject
		EsoUser obj = (EsoUser)newInstance();			
		StorageManager.UnpackedStorableObject result = new StorageManager.UnpackedStorableObject(obj);
		
		String sql = user_sql + " WHERE " + ID + " = " + key_;
		stdlog_.debug(sql);

		ResultSet set_ = stmt.executeQuery(sql);

		if (set_.next()) {
			obj.setId(Config.getCfg().tableToUniqueId(key_, 
			          esoUserClass == null 
			          ? (esoUserClass = classForName("org.renvivel.ohs.dfs.EsoUser")) 
			          : esoUserClass));
			setUserFields(obj, set_);
		}
		else {
			throw new ObjectNotFoundException("Object not found in database");
		}
        set_.close();

		if (isLoadAffiliationAndRoles()) {
			loadAffiliationsAndRoles(stmt, obj, key_);
		}
		return new StorageManager.UnpackedStorableObject(obj);
	}
	
	/** 
	 * Query the DB to extract data for a certain condition.
	 *
	 * @param stmt A DB statement to execute queries.
	 * @param condition The condition to be used in queries.
	 * @param joinTable The extra tables to be considered in the search condition.
	 *
	 * @return The array of objects satisfying the condition.
	 **/
	public StorageManager.UnpackedStorableObject[] read(Statement stmt, 
	                                     String condition,
	                                     String joinTable) 
		throws ObjectIOException, ObjectNotFoundException, SQLException {
		
		EsoUser[] mainObjects = null;

		if (joinTable == null) joinTable = "";

		StorageManager.UnpackedStorableObject[] resultTable = null;
				
		String sql = buildSqlQuery(condition, joinTable);
		stdlog_.debug(sql);
		ResultSet set_ = stmt.executeQuery(sql);
		
		try {
			Set userSet = new LinkedHashSet();
			while (set_.next()) {
				EsoUser tmpUser = (EsoUser) newInstance();
				long key_ = set_.getInt(ID);
				tmpUser.setId(Config.getCfg().tableToUniqueId(key_, 
				              esoUserClass == null 
				              ? (esoUserClass = classForName("org.renvivel.ohs.dfs.EsoUser")) 
				              : esoUserClass));
				setUserFields(tmpUser, set_);
				userSet.add(tmpUser);
			}
			set_.close();

			mainObjects = (EsoUser[])userSet.toArray(new EsoUser[userSet.size()]);
		
			resultTable = new StorageManager.UnpackedStorableObject[mainObjects.length];
		
			for (int i = 0; i < resultTable.length; i++) {
				EsoUser obj = mainObjects[i];
			
				if (isLoadAffiliationAndRoles()) {
					loadAffiliationsAndRoles(stmt, obj, Config.getCfg().uniqueToTableId(obj.getId()));
				}
				resultTable[i] = new StorageManager.UnpackedStorableObject(obj);
			}
		}
		catch (SQLException e) {
			stdlog_.error("SELECT error", e);
			throw e;
		}

		return resultTable;
	}
	
	/**
	 * Build a full sql query string given a condition and a 'join table', needed to 
	 * perform 'comma join' queries. 
	 *
	 * @param condition The condition to be satisfied by the returned objects.
	 * @param joinTable The extra tables to be considered in the search condition.
	 * This parameter can be used to add the appropriate 'join' clause.
	 * 
	 * @return An sql query string.
	 **/
	public static String buildSqlQuery(String condition, 
									   String joinTable) {
		String sql = user_sql + joinTable + "\n WHERE " + condition;
		return sql;
	}
	
	/**
	 * Set the data members of an EsoUserobject. All getXX() methods 
	 * must be invoked on a properly filled ResultSet.
	 *
	 * @param obj The EsoUser object to be completed.
	 * @param set The ResultSet containing data of interest.
	 **/
	protected void setUserFields(EsoUser obj, ResultSet set) 
		throws SQLException {
			
			obj.setItemName(set.getString(ITEM_NAME));
			obj.setSurname(set.getString(SURNAME));
			obj.setSurnameDL(set.getString(SURNAME_DL));
            obj.setPassword(set.getString(PASSWD).trim());
			obj.setTableId(set.getInt(ID));
			obj.setIgnored(set.getBoolean(IGNORED));
			obj.setEmail(set.getString(EMAIL));
	}
	
	/**
	 * Loads into the EsoUser object the affiliation data and the roles.
	 *
	 * @param stmt A DB statement to execute queries.
	 * @param user The EsoUser object to be completed.
	 * @param key The database id of the object.
	 *
	 * @exception ObjectIOException
	 * @exception SQLException 
	 **/
	protected void loadAffiliationsAndRoles(Statement stmt, 
											EsoUser user,
											long key) 
		throws ObjectIOException, ObjectNotFoundException, SQLException {

		// load roles.
		Vector roles = new Vector();
		String sql = role_sql + " WHERE "+ LOGIN +" = " + "'" + key + "'";
		stdlog_.debug(sql);
		ResultSet result = stmt.executeQuery(sql);
		while (result.next()) {
			roles.addElement(result.getString(ROLE));
		}
		user.setRoles((String[])roles.toArray(new String[roles.size()]));
		result.close();

        //load affiliations
		Vector affTable = new Vector();
		Affiliation affiliation[] = null;
		Affiliation tmpAffiliation;

		sql = aff_sql + " WHERE " + USER_ID + " = " + key + 
			  " AND " + Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID + 
			  " = " + Phase1SelectStmt.cyclesTable.get() + ".id " +
			  " ORDER BY " + CYCLE_ID;
		stdlog_.debug(sql);
		result = stmt.executeQuery(sql);

		while (result.next()) {
			tmpAffiliation = new Affiliation(result.getLong(USER_ID), 
							result.getInt(PERIOD),
							result.getInt(CYCLE_ID), 
							result.getString(COUNTRY),
							result.getString(AFFILIATION),
							result.getLong(ACCESSED_LETTER)
							);					
			tmpAffiliation.setCycleLabel(result.getString(CYCLE_LABEL));
			affTable.addElement(tmpAffiliation);
		}
		if (affTable.size() > 0) {
			affiliation = new Affiliation[(affTable.size())];
			affTable.copyInto(affiliation);
		}

		result.close();
			
		user.setAffiliationArray(affiliation);
		
	}
	
	/**
	 * Write a EsoUser object into the database. 
	 * The expected UnpackedStorableObject contains a EsoUser object 
	 * properly filled.
	 * @param stmt A DB statement to execute queries.
	 * @param key_ The DB id of the new record.
	 * @param uso The UnpackedStorableObject containing the EsoUser
	 *  object to be stored.
	 *
	 * @exception ObjectIOException
	 **/
	public void write(Statement stmt, 
	                  long key_,
					  StorageManager.UnpackedStorableObject uso) 
		throws ObjectIOException {

		String sql = buildInsertStmt(key_, (EsoUser)uso.getObject());

		try {
			stmt.executeUpdate(sql);	
		} catch (SQLException se) {
			stdlog_.error("INSERT error", se);
			throw new ObjectIOException("Error executing write for user " + key_);
		}
	}
	
	/**
	 * Build the sql insert statement for the EsoUser object.
	 *
	 * @param key The database id of the object to be inserted
	 * @param user The EsoUser object from which the insert statement 
	 *  is to be built.
	 *
	 * @return the insert statemnt.
	 **/
	static public String buildInsertStmt(long key, 
									  EsoUser user) {
		StringBuffer insert = new StringBuffer();
		insert.append(key);
		insert.append(",'");
		insert.append(
			TextUtils.quoteSqlString(
			   user.getItemName()));
		insert.append("','");
		insert.append(
			TextUtils.quoteSqlString(user.getSurname()));
		insert.append("','");
		insert.append(
			TextUtils.quoteSqlString(user.getSurnameDL()));
		insert.append("','");
		insert.append(
			TextUtils.quoteSqlString(user.getPassword()));
		insert.append("',");
		insert.append(user.getIgnored() ? 1 : 0);
		insert.append(",'");
		insert.append(
			TextUtils.quoteSqlString(user.getEmail()));
		insert.append("','', '',0 ");

		StringBuffer affIns = insertAffiliationsStmt(user, key);
		StringBuffer rolesIns = updateRolesStmt(user, key);

		String insSql = "  \n INSERT INTO " + Phase1SelectStmt.usersTable.get() + " ("
			+ user_fields + ", "
			+ user_obsolete_fields
			+ " ) "
			+ " VALUES ("
			+ insert.toString()
			+ " ) "
			+ affIns.toString()
			+ rolesIns.toString();
		stdlog_.debug("INSERT user " + key);
		return insSql;
	}
	
			
	private static StringBuffer insertAffiliationsStmt(EsoUser user,
												 long id) {
		StringBuffer insAffiliation = new StringBuffer();
		Affiliation[] listAffiliations = user.getAffiliationArray();
		for (int i = 0; i < listAffiliations.length; i++) {
			String accLetter = null;
			if (listAffiliations[i].getAccessedLetter() > 0) {
				accLetter = String.valueOf(listAffiliations[i].getAccessedLetter());
			}
			insAffiliation.append(
				"\n " + " INSERT INTO " + Phase1SelectStmt.affiliationsTable.get() +
				" (" + aff_fields	+ " ) " +
				" VALUES (" +
				 id + "," + 
				 listAffiliations[i].getCycleId() + "," +
				 accLetter + ","+
				 listAffiliations[i].getPeriod() + ",'" +
				TextUtils.quoteSqlString(listAffiliations[i].getCountryCode()) + 
				"','" +
				TextUtils.quoteSqlString(listAffiliations[i].getInstitution()) + 
				"'" +
				" ) "
				);
		}

		return insAffiliation;
	}
	
	/**
	 * Updates the specified record of the database with the given
	 * EsoUser object. 
	 * The expected UnpackedStorableObject contains a EsoUser object 
	 * properly filled.
	 * @param stmt A DB statement to execute queries.
	 * @param key  The database id of the record to be updated.
	 * @param uso The UnpackedStorableObject containing the EsoUser
	 * object to be stored.
	 *
	 * @exception ObjectIOException
	 **/
	public void update(Statement stmt, 
	                   long key,
	                   StorageManager.UnpackedStorableObject uso) 
			throws ObjectIOException {
			
		update(stmt, (EsoUser) uso.getObject());

	}
	
	/**
	 * Updates the specified record of the database with the given
	 * EsoUser object. 
	 * The expected StorableObject contains a EsoUser object 
	 * properly filled 
	 * @param stmt A DB statement to execute queries.
	 * @param so The StorableObject containing the EsoUser
	 * object to be stored.
	 *
	 * @exception ObjectIOException
	 **/
	public void update(Statement stmt,
					   StorableObject so) 
			throws ObjectIOException {
			

		EsoUser user = (EsoUser) so;
		String sql = buildUpdateStmt((EsoUser)user);
		try {
			stmt.executeUpdate(sql);
				
		} catch (SQLException se) {
			stdlog_.error("INSERT error", se);
			throw new ObjectIOException("Error executing write for user "
				+ Config.getCfg().uniqueToTableId(user.getId()));
		}
	}

	/**
	 * Build the sql update statement for the EsoUser object.
	 *
	 * @param user The EsoUser object from which the insert statement 
	 *  is to be built.
	 *
	 * @return the update statemnt.
	 **/
	public static String buildUpdateStmt(EsoUser user) {
		long key = Config.getCfg().uniqueToTableId(user.getId());	

		StringBuffer update = new StringBuffer();
		update.append(ITEM_NAME);
		update.append(" = '");
		update.append(
			TextUtils.quoteSqlString(user.getItemName()));
		update.append("',");
		update.append(SURNAME);
		update.append(" = '");
		update.append(
			TextUtils.quoteSqlString(user.getSurname()));
		update.append("',");
		update.append(SURNAME_DL);
		update.append(" = '");
		update.append(
			TextUtils.quoteSqlString(user.getSurnameDL()));
		update.append("',");

		update.append(PASSWD);
		update.append(" = '");
		update.append(
			TextUtils.quoteSqlString(user.getPassword()));
		update.append("',");

		update.append(EMAIL);
		update.append(" = '");
		update.append(
			TextUtils.quoteSqlString(user.getEmail()));
		update.append("',");
		update.append(IGNORED);
		update.append(" = ");
		update.append(user.getIgnored() ? 1 : 0);
		update.append(" ");

		StringBuffer updAffiatiation = updateAffilStmt(user, key);
		StringBuffer updRoles = updateRolesStmt(user, key);
		
		String updSql = "  \n UPDATE " + Phase1SelectStmt.usersTable.get() + " SET "
			+ update.toString()
			+ " WHERE " + ID + " = " + key
			+ updAffiatiation.toString()
			+ updRoles.toString();

		stdlog_.debug("UPDATE user " + key);
		return updSql;
	}
	
	
	/** 
	 * Deleting users is not supported.
	 *
	 * @param stmt A DB statement to execute queries.
	 * @param key_ The key of the record.
	 *
	 * @exception ObjectIOException always.
	 **/
    public void delete(Statement stmt, 
			long key_)	throws ObjectIOException {
		throw new ObjectIOException("Operation not supported for this object");
	}
	
	/**
	 * Build the sql update statement for the Affiliation fields of  
	 * the EsoUser object.
	 *
	 * @param user The EsoUser object from which the update statemnt 
	 *  is to be built.
	 * @param id The id of the EsoUser object (database id).
	 * @return the update statemnt.
	 **/
	private static StringBuffer updateAffilStmt(EsoUser user,
												long id) {

		Affiliation[] listAffiliations = user.getAffiliationArray();
		StringBuffer updAffiatiation = new StringBuffer();

		//one compact sql statement, the records will be removed and recreated again  
		updAffiatiation.append(" \n DELETE FROM ");
		updAffiatiation.append(Phase1SelectStmt.affiliationsTable.get());
		updAffiatiation.append( " WHERE user_id = ");
		updAffiatiation.append( id);

		for (int i = 0; i < listAffiliations.length; i++) {
			String accLetter = "null";
			if (listAffiliations[i].getAccessedLetter() > 0) {
				accLetter = String.valueOf(listAffiliations[i].getAccessedLetter());
			}
			updAffiatiation.append(
				" \n " + " INSERT INTO " + Phase1SelectStmt.affiliationsTable.get() +
				" (" + aff_fields	+ " ) " +
				" VALUES (" +
				 id + "," + 
				 listAffiliations[i].getCycleId() + "," +
				 accLetter + ","+
				 listAffiliations[i].getPeriod() + ",'" +
				TextUtils.quoteSqlString(listAffiliations[i].getCountryCode()) + 
				"','" +
				TextUtils.quoteSqlString(listAffiliations[i].getInstitution()) + 
				"'" +
				" ) "
				);
		}

		return updAffiatiation;
	}

	/**
	 * Build the sql update statement for the roles of  
	 * the EsoUser object.
	 *
	 * @param user The EsoUser object from which the update statemnt 
	 *  is to be built.
	 * @param id The id of the EsoUser object (database id).
	 * @return the update statemnt.
	 **/
	private static StringBuffer updateRolesStmt(EsoUser user,
												long id) {
		StringBuffer updRoles = new StringBuffer();
		String[] roles = user.getRoles();

		updRoles.append(" \n DELETE FROM ")
			.append(Phase1SelectStmt.esoUsersRolesTable.get())
			.append(" WHERE ").append(LOGIN).append(" = '" ).append(id)
			.append("'");
		for(int i=0; i < roles.length; i ++ )
		{
			updRoles.append( " \n ");
			updRoles.append( " INSERT INTO ")
				.append(Phase1SelectStmt.esoUsersRolesTable.get());
			updRoles.append( " (" + roles_fields	+ " ) " )
				.append(" VALUES (")
				.append("'" + String.valueOf(id)	+ "',")
				.append( "'" + TextUtils.quoteSqlString(roles[i]) + "'" )
				.append(")");		
		}
		return updRoles;
	}


	public Object accept(BusinessVisitor bv, Object obj) {
		return null;
	}

	public static DbaseHandlerEsoUser getDbaseHandlerEsoUser() {
		if (singleton_ == null) {
			singleton_ = new DbaseHandlerEsoUser();
		}
		return singleton_;
	}
	
	public static void setLoadAffiliationAndRoles(boolean loadIt) {
		loadAffiliationAndRoles_ = loadIt;
	}

	public static boolean isLoadAffiliationAndRoles() {
		return loadAffiliationAndRoles_;
	}

    static Class esoUserClass;
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} 
		catch (ClassNotFoundException ex){
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
