package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * IO handler for reading and writing OPC referee
 * records from the phase1 referees table.
 * Ids are a combination of the user_id
 * (id of the user referee in ESO_USER table) combined
 * with the cycle id:
 * <PRE>
 *   id = userId * MAX_PHASE1_CYCLES + cycleId;
 * </PRE>
 * A conversion function is used
 * to separate these out into two distinct integers.
 *
 * @see org.renvivel.ohs.persistence.IOHandler
 */
public class DbaseHandlerOpcReferee extends DbaseIOHandler {

    //This is the maximum number of phase1 cycles
    //assumed. It is used in conjunction with the ESO_USER id
    //to create a unique id for an OpcReferee object
    private static final int MAX_PHASE1_CYCLES=100000;
    DbaseHandlerEsoUser  esoUserHandler=null;
    
    
    private static Logger stdlog_ =
    Logger.getLogger(
        org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee.class);

  private static DbaseHandlerOpcReferee singleton_=
          new DbaseHandlerOpcReferee();
  
  /**
   * Treat these as private. Field names.
   */
  public static final String CYCLE_LABEL      =  "label";
  public static final String CYCLE_ID         =  "cycle_id";
  public static final String USER_ID          =  "user_id";
  public static final String PANEL            =  "panel";
  public static final String EMAIL            =  "email";
  public static final String CHAIR            =  "chair";
  public static final String OPC_MEMBER        =  "opc_member";
  public static final String SUBPANEL         =  "opc_subpanel";
  public static final String ACRONYM          =  "acronym";
  
    /**
     * ref_fields is both the SELECT list and the INSERT column list in write, so its column order
     * must match the order of values appended there.
     */
    protected static final String ref_fields =
            Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID + "," +
            Phase1SelectStmt.refereesTable.get() + "." + USER_ID + "," +
            Phase1SelectStmt.refereesTable.get() + "." + PANEL    + "," +
            Phase1SelectStmt.refereesTable.get() + "." + SUBPANEL + "," +
            Phase1SelectStmt.refereesTable.get() + "." + EMAIL + "," +
            Phase1SelectStmt.refereesTable.get() + "." + ACRONYM + "," +
            Phase1SelectStmt.refereesTable.get() + "." + OPC_MEMBER + "," +
            Phase1SelectStmt.refereesTable.get() + "." + CHAIR ;

    /**
     * The label column needs the cycles table in FROM, which referee_sql supplies.
     */
    protected static final String ref_select_sql =
            "SELECT DISTINCT " + ref_fields + "," +
            Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL;

    protected static final String cycle_join =
            Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID + " = " +
            Phase1SelectStmt.cyclesTable.get() + ".id ";
  
  protected static final String referee_sql =
          ref_select_sql + " FROM " + Phase1SelectStmt.refereesTable.get() +
          ", " + Phase1SelectStmt.cyclesTable.get() + " ";

  
  public DbaseHandlerOpcReferee() {
    esoUserHandler=new DbaseHandlerEsoUser();
  }


  /**
   * Converts an id of an OpcReferee to a cycleId table index.
   * Uses the constant MAX_PHASE1_CYCLES as the denominator for
   * the modulo function used to separate cycle_id and user_id.
   * @param The id of type long
   * @return The cycle table index.
   */
  public static int cycleIndexFromId(long id){
      // The low part of the id is the cycle, e.g. 4200012 % 100000 = 12. Cycle ids must stay below
      // 100000 to round-trip.
      return (int)(id % MAX_PHASE1_CYCLES);
  }
   
  /**
   * Converts an id of an OpcReferee to a user identifier.
   * Uses the constant MAX_PHASE1_CYCLES as the dinominator for
   * the division used to separate cycle_id and user_id.
   * @param The id of type long
   * @return The USER_ID that corresponds to the referee.
   */
  public static long userIdFromId(long id){
      // The high part is the user, e.g. 4200012 / 100000 = 42.
      return id / MAX_PHASE1_CYCLES;
  }
   /**
   * Calculates the the id of a referee.
   * The OpcReferee id is determined based on the an
   * multiple of the userId and MAX_PHASE1_CYCLESS plus the cycleId.
   * @param The userId of type long
   * @param The cycle id of type int
   * @return The long id of an OpcReferee object.
   */
  public static long idForPhase1Referee(long userId,int cycleId){
      // Example: user 42, cycle 12 gives 42 * 100000 + 12 = 4200012. The arithmetic is done in
      // long, so user ids beyond int range do not wrap.
      return userId * (long)MAX_PHASE1_CYCLES + (long)cycleId;
  }
   
   /**
    *Get the Opc Referee object based on the id.
    *Uses the cycleindex and userid based on the id and then populates
    *the OpcReferee fields and sets the reesulting values of the
    *referee object fields.
   *@param The statement of type Statement.
   *@param The long id of the OpcReferee object to be retrieved.
   *@return An Unpacked Storable Object.
   *@exception ObjectIOException
   *@exception ObjectNotFoundException
   *@exception SQLException
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee
   */
  public UnpackedStorableObject read(Statement stmt, long objId) throws
          ObjectIOException,ObjectNotFoundException,SQLException {

       // Create the Opc Referee object:
      OpcReferee ref_user=(OpcReferee)newInstance();
      new UnpackedStorableObject(ref_user);

      
      
      // referee_sql lists both tables in FROM without a join condition. cycle_join must be in
      // every WHERE, or each referee row would pair with every cycle.
      String sql = referee_sql + " WHERE " +
              CYCLE_ID + " = " + cycleIndexFromId(objId) +
              " AND    " + cycle_join +
              " AND    " + USER_ID + "  = " + userIdFromId(objId);

      stdlog_.debug("read referee: "+sql);

      stdlog_.debug(sql);
      ResultSet rs=stmt.executeQuery(sql);

      //If the referee was found, set its id and
      //populate the referee object (using setRefFields).
      if (rs.next()) {
          // Unlike the array read, the id is set exactly as passed in, without tableToUniqueId.
          ref_user.setId(objId);
          setRefFields(ref_user,rs);

      } else {
          throw new ObjectNotFoundException("Object not found in database");
      }
      rs.close();
      return new UnpackedStorableObject(ref_user);
    }


  /**
   * Retrieves an array of OpcReferee objects using a given select statement
   * where the id is created by combining the cycle ID and the
   * user ID (see description of class).
   * The OpcReferee is populated with objects retrieved from the database
   * and returned as an array.
   * <P>
   *Creates an opc referee object, creates an vector of objectsof this type,(vector).
   *Loops through the reseult set  of objects, sets the opc referee fields and adds into
   *the vector. It then reads inthe values.For each, the referee id
   *is determined based on the cycleId and uderId.This is an array of objects
   * returned which is the unpacked opc referee array.
   * <P>
   *@param stmt the database statement used for the sql statement.
   * @param WhereClause is the where clause for the select statement of type String.
   * @param otherTables string, optional (can be null)
   *        string consisting of comma separated list of tables
   *        preceeded by comma. e.g. ",OPC_REFEREES" for
   *        joining the OPC_REFEREES table
   * @exception ObjectIOException.
   * @exception ObjectNotFoundException.
   * @exception SQLException.
   * @return An array of Unpacked Storage objects.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee
   */
  public UnpackedStorableObject[] read(Statement stmt,String whereClause,
                                     String otherTables) throws
          ObjectIOException,ObjectNotFoundException,SQLException {

      UnpackedStorableObject[] user_array=null;
      OpcReferee ref_user=null;

      if (otherTables==null) otherTables="";

      // whereClause follows " AND ", so it must be a non-empty condition. otherTables goes after
      // the cycles table and must start with a comma.
      String sql=referee_sql+ otherTables + " WHERE " + cycle_join + " AND " +
              whereClause;
      stdlog_.debug(sql);
      ResultSet rs=stmt.executeQuery(sql);

      try{
        Vector user_vector=new Vector();
        while (rs.next()){
            ref_user=(OpcReferee)newInstance();
            user_vector.addElement(ref_user);
            setRefFields(ref_user,rs);
            // The id is not a column. It is rebuilt from user_id and cycle_id and then made unique
            // for the OpcReferee class.
            long refId=idForPhase1Referee(rs.getLong(USER_ID),rs.getInt(CYCLE_ID));
            ref_user.setId(Config.getCfg().
                    tableToUniqueId(refId,
                    opcRefereeClass==null?
                    (opcRefereeClass=classForName("org.renvivel.ohs.dfs.OpcReferee")):opcRefereeClass));

        }
        rs.close();
        //Now convert it.
        user_array=new UnpackedStorableObject[user_vector.size()];
        for (int i=0;i<user_vector.size();i++){
            ref_user=(OpcReferee)user_vector.elementAt(i);
            user_array[i]=new UnpackedStorableObject(ref_user);
            //Each ref_user object is wrapped and
            //added into the user array.
        }
      }catch (SQLException e){
        e.printStackTrace();
        throw e;
      }
      //This array has been populated w/ ref_user objects.
      //Returned the user_array of unpacked object.
      return user_array;
    }


  /**
   *writes  an Object into the database using a the
   *given id to fill the CycleId and userId components.
   *@param The Statement of type stmt.
   *@param The object with the associated id.
   *@param The long id of the opcreferee object to be written.
   *@exception ObjectIOException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee
   */
  public void write(Statement stmt,long id,UnpackedStorableObject obj) throws
          ObjectIOException {
      OpcReferee user=(OpcReferee)obj.getObject();
      StringBuffer sb = new StringBuffer();

// Values follow ref_fields order: cycle_id, user_id, panel, opc_subpanel, email, acronym,
// opc_member, chair. Both key parts come from the id, not from the object.
sb.append(cycleIndexFromId(id));
    sb.append(",");
    sb.append(userIdFromId(id));
    sb.append(",");
    sb.append("'");
    // String fields are passed through quoteSqlString before being placed between single quotes;
    // numeric fields are written as they are.
    sb.append(TextUtils.quoteSqlString(user.getPanel()));
    sb.append("',");
    sb.append(user.getOpcSubpanel());
    sb.append(",'");
    sb.append(TextUtils.quoteSqlString(user.getEmail()));
    sb.append("','");
    sb.append(TextUtils.quoteSqlString(user.getRefereeAcronym()));
    sb.append("',");
    // Booleans are stored as 1/0; setRefFields reads them back with getBoolean.
    sb.append(user.getOpcMember() ? 1 : 0);
    sb.append(",");
    sb.append(user.getChair() ? 1 : 0);

    sb.append(" ");


    String sqlText = "  \n INSERT INTO " + Phase1SelectStmt.refereesTable.get() +
                      " (" + ref_fields + " ) " +
                      " VALUES (" + sb.toString() + " ) ";

    stdlog_.debug(sqlText);

    try {
        stmt.executeUpdate(sqlText);
    } catch (SQLException e) {
        stdlog_.error("update error", e);
        // The SQLException is logged with its cause and rethrown as ObjectIOException carrying the
        // SQL text.
        throw new ObjectIOException("Error executing write: " +
                                    sqlText);
    }
    }

  /**
   *Updates  an Object into the database using a the
   *given id to fill the CycleId and userId components.
   *@param The Statement of type stmt.
   *@param The object with the associated id.
   *@param The long id of the opcreferee object to be updated.
   *@exception ObjectIOException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee
   */
  public void update(Statement stmt,long id, UnpackedStorableObject obj) throws
          ObjectIOException  {
      OpcReferee user = (OpcReferee) obj.getObject();
      StringBuffer sb = new StringBuffer();

      sb.append(PANEL);
      sb.append(" = ");
      sb.append("'");
      sb.append(TextUtils.quoteSqlString(user.getPanel()));
      sb.append("',");
      sb.append(SUBPANEL);
      sb.append(" = ");
      sb.append(user.getOpcSubpanel());
      sb.append(",");
      sb.append(EMAIL);
      sb.append(" = ");
      sb.append("'");
      sb.append(TextUtils.quoteSqlString(user.getEmail()));
      sb.append("',");
      sb.append(ACRONYM);
      sb.append(" = ");
      sb.append("'");
      sb.append(TextUtils.quoteSqlString(user.getRefereeAcronym()));
      sb.append("',");
      sb.append(OPC_MEMBER);
      sb.append(" = ");
      sb.append(user.getOpcMember() ? 1 : 0);
      sb.append(",");
      sb.append(CHAIR );
      sb.append(" = ");
      sb.append(user.getChair() ? 1 : 0);

      sb.append(" ");

      // cycle_id and user_id are left out of SET because they are the key derived from id;
      // changing them would mean a different id.
      String sqlText="  \n UPDATE  " + Phase1SelectStmt.refereesTable.get()+
              " SET "+sb.toString()+" WHERE " +CYCLE_ID + " = " + cycleIndexFromId(id)+
              " AND    " + USER_ID + "  = " + userIdFromId(id);
      stdlog_.debug(sqlText);

      try {
          stmt.executeUpdate(sqlText);
      } catch (SQLException e) {
          stdlog_.error("update error", e);
          throw new ObjectIOException("Error executing write: " +
                                      sqlText);
      }
  }

  /**
   *Deletes an OpCReferee value from the table using a the
   *given id to fill the CycleId and userId components.
   *@param The Statement stmt.
   *@param The long id of the opcreferee object to be deleted.
   *@exception ObjectIOException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee
   */
  public void delete(Statement stmt,long id) throws
        ObjectIOException  {
    // Removes every row of this user in this cycle.
    String sqlText="  \n  \n DELETE  FROM " +
Phase1SelectStmt.refereesTable.get()+
              " WHERE " +CYCLE_ID + " = " + cycleIndexFromId(id)+
              " AND    " + USER_ID + "  = " + userIdFromId(id);
      stdlog_.debug(sqlText);
            try {
          stmt.executeUpdate(sqlText);
      } catch (SQLException e) {
          stdlog_.error("update error", e);
          throw new ObjectIOException("Error executing write: " +
                                      sqlText);
      }
  }



  /**
   *Sets the opcReferee  fields.
   *This retrieves subpanel, panel, email, acronym, chair, opc member,
   *user id, cycle id and cycle label.
   *@param The OpcReferee ref_user instance.
   *@param The result set rs
   *@exception SQLException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcReferee
   */
   protected void setRefFields(OpcReferee ref_user,ResultSet rs) throws
          SQLException {
     ref_user.setOpcSubpanel(rs.getInt(SUBPANEL));
     ref_user.setPanel(rs.getString(PANEL));
     ref_user.setEmail(rs.getString(EMAIL));
     ref_user.setRefereeAcronym(rs.getString(ACRONYM));
     ref_user.setChair(rs.getBoolean(CHAIR));
     ref_user.setOpcMember(rs.getBoolean(OPC_MEMBER));
     ref_user.setUserId(rs.getLong(USER_ID));
     ref_user.setCycleId(rs.getInt(CYCLE_ID));
     // The cycle label comes from the cycles table, so the result set must come from a query built
     // on ref_select_sql with the cycle join.
     ref_user.setCycleLabel(rs.getString(CYCLE_LABEL));
  }

    /**
     * Gets the object class this IO handler processes.
     * @return The class.
     */
    public Class getManagedClass() {
      // The class is looked up by name on first use and cached in the static field shared by all
      // instances.
      return opcRefereeClass==null? 
      (opcRefereeClass=classForName("org.renvivel.ohs.dfs.OpcReferee")):opcRefereeClass;
    }
    
    
    /**
     * Loads a class by name.
     */
    static Class classForName(String className){
    try{
    return Class.forName(className);
    }catch(ClassNotFoundException e){
     // A missing OpcReferee class is treated as fatal: the checked exception becomes an Error, so
     // callers need no catch.
     throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
    }


    /**
     * Cached class object for readability/performance.
     */
    static Class opcRefereeClass;
}
