/*
 * Maps EsoUser objects to rows of a users table, an affiliations table joined with a cycles table,
 * and a roles table, by building SQL text and running it on a JDBC Statement the caller supplies.
 * Reads first select the user rows, copy their columns into new EsoUser objects through
 * setUserFields, then run one more query per user through loadAffiliations on the same Statement.
 * Inserts and updates build a single text holding several statements: the users INSERT or UPDATE,
 * then affiliation rows (deleted first on update), then role delete/insert pairs, all sent with
 * one executeUpdate. Delete always throws, and getDbaseHandlerEsoUser hands out one shared
 * instance.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Saves, updates and loads an EsoUser object to/from the users table,
 * and its affiliations to the affiliations table.
 */
public class DbaseHandlerEsoUser extends DbaseIOHandler {

   /**
    * Logger for the SQL debug traces and for the write errors.
    */
   private static Category stdlog_
         = Category.getInstance(DbaseHandlerEsoUser.class);

   
   //Singleton
   private static DbaseHandlerEsoUser singleton_ = null;

  
   //Properties of ESOUser 
   public static final String ID = "id";
   public static final String ITEM_NAME = "item_name";
   public static final String SURNAME = "surname";
   public static final String SURNAME_DL = "surname_dl";
   public static final String IGNORED = "ignored";
   public static final String PASSWD = "item_password";
   //obsolete
   public static final String REF_ACRONYM = "referee_acronym";
   public static final String EMAIL = "email";
   public static final String PANEL = "panel";
   public static final String CHAIR = "chair";
   //Properties of ESOUser Affiliation objects
   public static final String USER_ID = "user_id";
   public static final String PERIOD = "period";
   public static final String CYCLE_ID = "cycle_id";
   public static final String CYCLE_LABEL = "label";
   public static final String COUNTRY = "country_code";
   public static final String AFFILIATION = "affiliation";
   public static final String ACCESSED_LETTER = "accessed_letter";
   //Properties of Roles
   public static final String ROLE = "letters_role";
   public static final String LOGIN = "login";
   
   
   /** ESO users fields to query/save */
   protected static final String user_fields = Phase1SelectStmt.usersTable.get()
         + "." + ID
         + "," + Phase1SelectStmt.usersTable.get() + "." + ITEM_NAME
         + "," + Phase1SelectStmt.usersTable.get() + "." + SURNAME
         + "," + Phase1SelectStmt.usersTable.get() + "." + SURNAME_DL
         + "," + Phase1SelectStmt.usersTable.get() + "." + PASSWD
         + "," + Phase1SelectStmt.usersTable.get() + "." + IGNORED
         + "," + Phase1SelectStmt.usersTable.get() + "." + EMAIL;

   /** ESO users obsolete fields to query/save */
   protected static final String user_obsolete_fields = 
         Phase1SelectStmt.usersTable.get() + "." + REF_ACRONYM
         + "," + Phase1SelectStmt.usersTable.get() + "." + PANEL
         + "," + Phase1SelectStmt.usersTable.get() + "." + CHAIR;
         

   /** select clause for the users table */
   protected final String user_select_sql = 
      "SELECT DISTINCT " + user_fields;

   
   /** The query to load user objects */
   protected final String user_sql = user_select_sql 
      + "\n FROM " + Phase1SelectStmt.usersTable.get() + " ";

  
   /** Table and query string for roles */
   protected  static final String roles_fields = Phase1SelectStmt.esoUsersRolesTable.get() 
      + "." + LOGIN +
         "," + Phase1SelectStmt.esoUsersRolesTable.get() + "." + ROLE;
      
         
   /** affiliation fields to update/query */
   protected  static final String aff_fields = Phase1SelectStmt.affiliationsTable.get() 
         + "." + USER_ID +
         "," + Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID +
         "," + Phase1SelectStmt.affiliationsTable.get() + "." + ACCESSED_LETTER +
         "," + Phase1SelectStmt.affiliationsTable.get() + "." + PERIOD +
         "," + Phase1SelectStmt.affiliationsTable.get() + "." + COUNTRY +
         "," + Phase1SelectStmt.affiliationsTable.get() + "." + AFFILIATION;

   /** affiliation object fields (joined with cycles)*/
   protected final String aff_obj_fields = aff_fields
         + "," + Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;

   /** The query to load Affiliation objects */
   protected final String aff_sql = "SELECT DISTINCT " +  aff_obj_fields
         + " FROM " + Phase1SelectStmt.affiliationsTable.get() 
         + ", " + Phase1SelectStmt.cyclesTable.get() + " ";
         


   /** @return EsoUser.class */
   public Class getManagedClass() {
      return EsoUser.class;
   }



   /** 
    * Loads the EsoUser with the request persistance id.
    * @param stmt the database statement
    * @param id the table id of the EsoUser
    * @throws ObjectNotFoundException EsoUser not in  database
    * @throws SQLException unexpected from JDBC
    */
   public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
         throws ObjectIOException, ObjectNotFoundException, SQLException {

      // The row is looked up by its table id, while the id set on the object is the unique id that
      // Config derives from that table id and the class.
      EsoUser user = (EsoUser) newInstance();
      StorageManager.UnpackedStorableObject obj = new StorageManager.UnpackedStorableObject(user);

      //query data
      String sql = user_sql
         + " WHERE " + ID + " = " + id;
      stdlog_.debug(sql);
      ResultSet rset = stmt.executeQuery(sql);
      // Only the first matching row is used; with no row, ObjectNotFoundException is thrown before
      // any affiliation query runs.
      if (rset.next()) {
         user.setId(Config.getCfg().tableToUniqueId(id, EsoUser.class));
         setUserFields(user, rset);
         // Closed before loadAffiliations, which reuses the same Statement; running a new query on
         // a Statement closes its open ResultSet anyway.
         rset.close();
         rset = null;
      } else {
         throw new ObjectNotFoundException("Object not found in database");
      }
    
      //load users affiliations
      loadAffiliations(stmt, user, id);
      


      // The returned wrapper holds the user with the affiliations loaded just above.
      return new StorageManager.UnpackedStorableObject(user);
   }




   /** 
    * Loads a list of EsoUser objects from database. 
    * 
    * @param stmt the database statement
    * @param condition the sql condition for selecting objects
    * @param join additional sql placed after the FROM clause
    * @throws SQLException unexpected from JDBC
    */
   public StorageManager.UnpackedStorableObject[] read(Statement stmt, String condition, String join)
         throws ObjectIOException, ObjectNotFoundException, SQLException {

      // A null join becomes empty; otherwise string concatenation would put the text "null" into
      // the SQL.
      if (join == null) {
         join = "";
      }
      EsoUser[] users = null;
      StorageManager.UnpackedStorableObject[] objs = null;

      //query data
      ResultSet rset;
      EsoUser user = null;
      // join goes between FROM and WHERE, so it can add tables that condition refers to; condition
      // is appended unchanged and must be a complete SQL predicate.
      String sql = user_sql + join
         + "\n WHERE " + condition;
      stdlog_.debug(sql);
      rset = stmt.executeQuery(sql);
      try {
         // Keeps users in the order the query returned them; with no rows the result is a
         // zero-length array.
         Set<EsoUser> uset = new LinkedHashSet<EsoUser>();
         while (rset.next()) {
            user = (EsoUser) newInstance();
            // The table id is read as an int and widened to long.
            long id = rset.getInt(DbaseHandlerEsoUser.ID);
            user.setId(Config.getCfg().tableToUniqueId(id, EsoUser.class));
            setUserFields(user, rset);
            uset.add(user);
         }
         // Every user row is read and the result set closed before any affiliation query, because
         // each of those queries reuses stmt.
         rset.close();
         users = uset.toArray(new EsoUser[uset.size()]);
         objs = new StorageManager.UnpackedStorableObject[users.length];
         for (int i=0; i<objs.length; i++) {
            user = users[i];

            //get affiliations
            loadAffiliations(stmt, user, Config.getCfg().uniqueToTableId(
                  user.getId()));

            objs[i] = new StorageManager.UnpackedStorableObject(user);
         }
         return objs;

      } catch (SQLException sqle) {
         // The trace is printed and the same exception rethrown, so the caller never gets a
         // partial array.
         sqle.printStackTrace();
         throw sqle;
      }

   }



   /**
    * Reads columns by name, so rset must come from a select over user_fields.
    */
   protected void setUserFields(EsoUser user, ResultSet rset)
         throws SQLException {
      user.setItemName(rset.getString(DbaseHandlerEsoUser.ITEM_NAME));
      user.setSurname(rset.getString(DbaseHandlerEsoUser.SURNAME));
      user.setSurnameDL(rset.getString(DbaseHandlerEsoUser.SURNAME_DL));
      // Leading and trailing spaces are trimmed from the password; a SQL NULL here raises
      // NullPointerException.
      user.setPassword(rset.getString(DbaseHandlerEsoUser.PASSWD).trim());
      user.setTableId(rset.getInt(DbaseHandlerEsoUser.ID));
      user.setIgnored(rset.getBoolean(DbaseHandlerEsoUser.IGNORED));
      user.setEmail(rset.getString(DbaseHandlerEsoUser.EMAIL));
   }
   
   
   
   /** Sets the affiliation objects of the ESoUser */
   protected void loadAffiliations(Statement stmt, EsoUser user, long id) 
         throws ObjectIOException, ObjectNotFoundException, SQLException {
      
      //find users affiliations 
      Vector<Affiliation> v = new Vector<Affiliation>();
      // Joins each affiliation to its cycle to get the cycle label and sorts by cycle id, so the
      // array follows cycle order; affiliations whose cycle id has no row in the cycles table are
      // not returned.
      String sql = aff_sql + " WHERE " + USER_ID 
         + " = " + id 
         + " AND " + Phase1SelectStmt.affiliationsTable.get() + "." + CYCLE_ID
         + " = " + Phase1SelectStmt.cyclesTable.get() + ".id " 
         + " ORDER BY " + CYCLE_ID;
      stdlog_.debug(sql);
      ResultSet rset = stmt.executeQuery(sql);
      Affiliation[] a = null;
      Affiliation aff = null;
      while (rset.next()) {
         // Argument order is user id, period, cycle id, country code, affiliation text, accessed
         // letter.
         aff = new Affiliation(rset.getLong(USER_ID), rset.getInt(PERIOD),
            rset.getInt(CYCLE_ID), rset.getString(COUNTRY),
            rset.getString(AFFILIATION), rset.getLong(ACCESSED_LETTER));
         aff.setCycleLabel(rset.getString(CYCLE_LABEL));
         v.addElement(aff);
      }
      // With no rows, a stays null, so the user gets a null affiliation array rather than an empty
      // one.
      if (v.size() > 0) {
         a = new Affiliation[v.size()];
         v.copyInto(a);
      }
      rset.close();
      user.setAffiliationArray(a);
   }


   

   /** 
    * Inserts an ESOUser into DB.
    *  
    * @param stmt the database statement
    * @param docId the table id of the user
    * @param obj the unpackaged ESOUser object
    * @throws ObjectIOException error calling INSERT on database
    */
   public void write(Statement stmt, long docId,  StorageManager.UnpackedStorableObject obj)
         throws ObjectIOException {

      // obj wraps the EsoUser to insert.
      EsoUser pu = (EsoUser) obj.getObject();

      // docId becomes the id column value; the returned text also carries the affiliation and role
      // statements, so one executeUpdate sends them all.
      String sql = buildInsertStmt(docId, pu);
      try {
         stmt.executeUpdate(sql);
      } catch (SQLException sqle) {
         stdlog_.error("INSERT error", sqle);
         // The SQLException is logged and replaced by an ObjectIOException naming the id; the
         // cause is not attached.
         throw new ObjectIOException("Error executing write for user " + docId);
      }
   }

   /**
    * Builds the INSERT statement having the ESOUser passed to method.
    * @param docId the table id of the user
    * @param po the ESOUser object
    * @return the INSERT ... VALUES() statement
    */
   public static String buildInsertStmt(long docId, EsoUser po) {


      // Values follow user_fields order: id, item name, surname, surname_dl, password, ignored,
      // email, then the three obsolete columns.
      StringBuffer sb = new StringBuffer();
      sb.append(docId);
      sb.append(",'");
      sb.append(TextUtils.quoteSqlString(po.getItemName()));
      sb.append("','");
      sb.append(TextUtils.quoteSqlString(po.getSurname()));
      sb.append("','");
      sb.append(TextUtils.quoteSqlString(po.getSurnameDL()));
      sb.append("','");
      sb.append(TextUtils.quoteSqlString(po.getPassword()));
      sb.append("',");
      // ignored is written as 1 or 0.
      sb.append(po.getIgnored() ? 1 : 0);
      sb.append(",'");
      sb.append(TextUtils.quoteSqlString(po.getEmail()));
      // The obsolete referee_acronym, panel and chair columns get '', '' and 0; for docId 42 with
      // ignored true the list ends "...,1,'e','', '',0 ".
      sb.append("','', '',0 ");


      //add affiliations stmt 
      StringBuffer affsbf = insertAffiliationsStmt(po, docId);
     
      //update roles table
      StringBuffer rolesbf = updateRolesStmt(po, docId);

      //build statement
      String sql = 
         "  \n INSERT INTO " + Phase1SelectStmt.usersTable.get() 
         + " (" + user_fields + ", " + user_obsolete_fields + " ) "
         + " VALUES (" + sb.toString() + " ) "
         + affsbf.toString()
         + rolesbf.toString();

      // Only the id is logged, not the statement text, which holds the password.
      stdlog_.debug("INSERT user " + docId);
      return sql;
   }



   /**
    * Emits one INSERT per affiliation with id as user_id; an empty array adds no text.
    */
   private static StringBuffer insertAffiliationsStmt(EsoUser po, long id) {

      StringBuffer sb = new StringBuffer();
      Affiliation[] afs = po.getAffiliationArray();
      
      for (int i=0; i<afs.length; i++) {
         // An accessed letter of zero or less is stored as SQL NULL, e.g. 0 gives null and 17
         // gives 17.
         String al = "null";
         if (afs[i].getAccessedLetter()>0) {
            al = String.valueOf(afs[i].getAccessedLetter());
         }
         sb.append("\n ");
         sb.append(" INSERT INTO " + Phase1SelectStmt.affiliationsTable.get());
         sb.append(" (" + aff_fields + " ) ");
         // Values follow aff_fields order: user_id, cycle_id, accessed_letter, period,
         // country_code, affiliation; only the two text values are quoted.
         sb.append(" VALUES (" +  id  
               + ","  + afs[i].getCycleId() 
               + ","  + al 
               + ","  + afs[i].getPeriod() 
               + ",'"  + TextUtils.quoteSqlString(afs[i].getCountryCode())  
               + "','"  + TextUtils.quoteSqlString(afs[i].getInstitution()) + "'"  
               + " ) ");
      }


      return sb;

   }




   /** 
    * Updates an ESOUser object on the database.
    * 
    * @param stmt the database statement
    * @param docId not used, the id is taken from the object
    * @param obj the unpackaged ESOUser to update
    * @exception ObjectIOException table exception during update
    */
   public void update(Statement stmt, long docId, StorageManager.UnpackedStorableObject obj)
         throws ObjectIOException {
      // docId is ignored; the update takes its id from the object.
      update(stmt, (EsoUser) obj.getObject());
   }


   /** 
    * Updates an ESOUser into DB.
    *  
    * 
    * @param stmt the database statement
    * @param obj the ESOUser object
    * @throws ObjectIOException table exception during update
    */
   public void update(Statement stmt, StorableObject obj)
         throws ObjectIOException {

      EsoUser pu = (EsoUser) obj;

      // The text holds the users UPDATE plus the affiliation and role statements, all sent with
      // one executeUpdate.
      String sql = buildUpdateStmt(pu);
      try {
         stmt.executeUpdate(sql);
      } catch (SQLException sqle) {
         stdlog_.error("INSERT error", sqle);
         // The message gives the table id, converted back from the object's unique id.
         throw new ObjectIOException("Error executing write for user "
               + Config.getCfg().uniqueToTableId(pu.getId()));
      }

   }






   /**
    * Builds an UPDATE keyed by the table id derived from the object's unique id, then appends the
    * affiliation replacement and role statements.
    */
   public static String buildUpdateStmt(EsoUser po) {

      long docId = Config.getCfg().uniqueToTableId(po.getId());

      //update basic user info
      StringBuffer sb = new StringBuffer();

      sb.append(ITEM_NAME);
      sb.append(" = '");
      sb.append(TextUtils.quoteSqlString(po.getItemName()));
      sb.append("',");

      sb.append(SURNAME);
      sb.append(" = '");
      sb.append(TextUtils.quoteSqlString(po.getSurname()));
      sb.append("',");

      sb.append(SURNAME_DL);
      sb.append(" = '");
      sb.append(TextUtils.quoteSqlString(po.getSurnameDL()));
      sb.append("',");

      sb.append(PASSWD);
      sb.append(" = '");
      sb.append(TextUtils.quoteSqlString(po.getPassword()));
      sb.append("',");

      sb.append(EMAIL);
      sb.append(" = '");
      sb.append(TextUtils.quoteSqlString(po.getEmail()));
      sb.append("',");

      sb.append(IGNORED);
      sb.append(" = ");
      sb.append(po.getIgnored() ? 1 : 0);
      // No comma after the last assignment; the trailing space keeps the value apart from the
      // WHERE that follows.
      sb.append(" ");


      //now update affiliations
      StringBuffer affsbf = updateAffilStmt(po, docId);
     
      //update roles table
      StringBuffer rolesbf = updateRolesStmt(po, docId);

      //build statement
      String sql = 
         "  \n UPDATE " + Phase1SelectStmt.usersTable.get()
         + " SET " + sb.toString() + " WHERE "
         + DbaseHandlerEsoUser.ID + " = " + docId 
         + affsbf.toString()
         + rolesbf.toString();
      stdlog_.debug("UPDATE user " + docId);
      return sql;
   }




   /**
    * Replaces all affiliations: the DELETE removes every row for the user, then the current ones
    * are inserted again, so affiliations dropped from the object disappear from the table; with an
    * empty array only the DELETE is emitted.
    */
   private static StringBuffer updateAffilStmt(EsoUser po, long id) {

      Affiliation[] afs = po.getAffiliationArray();

      //first delete current affiliations in db
      StringBuffer sb = new StringBuffer();
      sb.append(" \n " + "DELETE FROM ");
      sb.append(Phase1SelectStmt.affiliationsTable.get());
      sb.append(" WHERE ");
      sb.append(USER_ID + " = " + id);

      //re-insert all affiliations
      for (int i=0; i<afs.length; i++) {
         // Same rule as on insert: an accessed letter of zero or less becomes NULL.
         String al = "null";
         if (afs[i].getAccessedLetter()>0) {
            al = String.valueOf(afs[i].getAccessedLetter());
         }
         sb.append(" \n ");
         sb.append(" INSERT INTO " + Phase1SelectStmt.affiliationsTable.get());
         sb.append(" (" + aff_fields + " ) ");
         sb.append(" VALUES (" +  id 
               + ","  + afs[i].getCycleId() 
               + ","  + al 
               + ","  + afs[i].getPeriod() 
               + ",'"  + TextUtils.quoteSqlString(afs[i].getCountryCode())  
               + "','"  + TextUtils.quoteSqlString(afs[i].getInstitution()) + "'" 
               + " ) ");
      }


      return sb;

   }

   /**
    * For each role, any existing row with this login and role is deleted and then inserted again,
    * so repeated writes do not duplicate role rows; roles in the table that the object no longer
    * lists are left in place. For userid 42 the login value is '42'.
    */
   private static StringBuffer updateRolesStmt(EsoUser po, long userid) {

      StringBuffer sb = new StringBuffer();

      //get roles
      String[] roles = po.getRoles();

      //delete roles from DB
      for (int i=0; i<roles.length; i++) {
         // All deletes come before all inserts, so a role listed twice in the array ends up as two
         // rows.
         sb.append(" \n DELETE FROM " + Phase1SelectStmt.esoUsersRolesTable.get()
            + " WHERE login = '" + userid + "' AND letters_role = '"
            + TextUtils.quoteSqlString(roles[i]) +"'");
      }


      //add roles
      for (int j=0; j<roles.length; j++) {
         sb.append(" \n ");
         sb.append(" INSERT INTO " + Phase1SelectStmt.esoUsersRolesTable.get());
         sb.append(" (" + roles_fields + " ) ");
         sb.append(" VALUES ('" +  String.valueOf(userid) + "','"  
               + TextUtils.quoteSqlString(roles[j]) + "')");

      }

      return sb;

   }






   public void delete(Statement stmt, long docId)
         throws ObjectIOException {
      // Deletion is never carried out; every call throws.
      throw new ObjectIOException("Operation not supported for this object");
   }


   /**
    * Visitors are not dispatched; the result is always null.
    */
   public Object accept(BusinessVisitor v, Object arg) {
      return null;
   }



   /** @return the singleton dbase handler */
   public static DbaseHandlerEsoUser getDbaseHandlerEsoUser() {
      // Created on the first call and reused by later calls.
      if (singleton_ == null) {
         singleton_ = new DbaseHandlerEsoUser();
      }
      return singleton_;
   }


}
