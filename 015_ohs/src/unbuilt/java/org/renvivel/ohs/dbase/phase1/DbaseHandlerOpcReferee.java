package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * DbaseHandler for OPC referees, read from and written to the Phase I
 * referees table joined with the cycles table.
 * <p>
 * Object id's are as follows:
 * <br><code>
 *   id = user_id * MAX_PHASE1_CYCLES  +  cycle_index
 * </code><br>
 * using only static methods defined here.
 */
public class DbaseHandlerOpcReferee extends DbaseIOHandler {

  /**
   * The cycle index must stay below this value or it spills into the user part of the id; for
   * example cycle 100000 of user 7 encodes the same id as cycle 0 of user 8.
   */
  private static final int MAX_PHASE1_CYCLES = 100000;

  DbaseHandlerEsoUser esoUserHandler = new DbaseHandlerEsoUser();

  private static Category stdlog_ = Category.getInstance(DbaseHandlerOpcReferee.class);

  /**
   * Shared instance of this handler.
   */
  private static DbaseHandlerOpcReferee singleton_ = new DbaseHandlerOpcReferee();

  /**
   * These names are used both in the SQL text and as ResultSet column labels in setRefFields, so
   * changing one changes both uses.
   */
  public static final String CYCLE_LABEL = "label";
  public static final String CYCLE_ID = "cycle_id";
  public static final String USER_ID = "user_id";
  public static final String PANEL = "panel";
  public static final String EMAIL = "email";
  public static final String CHAIR = "chair";
  public static final String OPC_MEMBER = "opc_member";
  public static final String SUBPANEL = "opc_subpanel";
  public static final String ACRONYM = "acronym";

  // qualified column list of the referees table
  protected static final String ref_fields =
     new StringBuffer( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( CYCLE_ID ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( USER_ID ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( PANEL ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( SUBPANEL ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( EMAIL ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( ACRONYM ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( OPC_MEMBER ) .append( "," ) .append( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( CHAIR ) .toString();

  /**
   * The select clause: the referee columns plus the cycle label.
   */
  protected static final String ref_select_sql =
    new StringBuffer( "SELECT DISTINCT " ) .append( ref_fields ) .append( "," ) .append( Phase1SelectStmt.cyclesTable.get() ) .append( "." ) .append( CYCLE_LABEL ) .toString();

    /**
     * The join condition between the referees and the cycles tables.
     */
    protected static final String cycle_join =
      new StringBuffer( Phase1SelectStmt.refereesTable.get() ) .append( "." ) .append( CYCLE_ID ) .append( " = " ) .append( Phase1SelectStmt.cyclesTable.get() ) .append( ".id " ) .toString();


      /**
        * Select of all the needed information from the referees and cycles tables.
        */
      protected static final String referee_sql = new StringBuffer( ref_select_sql ) .append( " FROM " ) .append( Phase1SelectStmt.refereesTable.get() ) .append( ", " ) .append( Phase1SelectStmt.cyclesTable.get() ) .append( " " ) .toString();

  public Class getManagedClass()
  {
    return org.renvivel.ohs.dfs.OpcReferee.class;
  }

  /**
   * Takes the remainder of the packed id; for example 700042 gives cycle index 42. Java's % keeps
   * the sign, so a negative id gives a negative index.
   */
  public static int cycleIndexFromId(long id)
  {
    return (int)( id % MAX_PHASE1_CYCLES );
  }


  /**
   * Integer division drops the cycle part; for example 700042 gives user id 7.
   */
  public static long userIdFromId(long id)
  {
    return id / MAX_PHASE1_CYCLES;
  }


  /**
   * Creates an id from the passed arguments.  The cycle index
   * must be below MAX_PHASE1_CYCLES.
   */
  public static long idForPhase1Referee(long userId, int cycleIndex)
  {
    // For example user 7 and cycle 42 give 7 * 100000 + 42 = 700042. No range check is made, and a
    // user id above Long.MAX_VALUE / 100000 overflows the long.
    return userId * MAX_PHASE1_CYCLES  +  cycleIndex;
  }


  /**
   * Reads the referee with the given id.
   */
  public UnpackedStorableObject read(
           Statement statement,
           long id)
           throws
           ObjectIOException,
           ObjectNotFoundException,
           SQLException {
    // Create the object
    OpcReferee referee = (OpcReferee)newInstance();
    UnpackedStorableObject unpackedObject = new UnpackedStorableObject(referee);

    // Filters on both parts decoded from the id, and adds the join condition so the label comes
    // from the matching cycle row.
    String sqlQuery =
          new StringBuffer( referee_sql ) .append( " WHERE " ) .append( CYCLE_ID ) .append( " = " ) .append( cycleIndexFromId(id) ) .append( " AND    " ) .append( cycle_join ) .append( " AND    " ) .append( USER_ID ) .append( "  = " ) .append( userIdFromId(id) ) .toString();

    stdlog_.debug( new StringBuffer( "read referee: " ) .append( sqlQuery ) .toString() );

    ResultSet resultSet = statement.executeQuery(sqlQuery);
    // if there was no match, throw an exception
    if (!resultSet.next()) {
      throw new ObjectNotFoundException("Object not found in database");
    }
    // set the id.
    referee.setId(id);

    setRefFields(referee, resultSet);

    // The result set is closed only after setRefFields has copied the current row.
    resultSet.close();
    return new UnpackedStorableObject(referee);
  }


  /**
   * Returns every referee that matches the caller's condition. whereClause is appended after AND,
   * so it must be a complete SQL condition; a null value would be appended as the text null.
   */
  public UnpackedStorableObject[] read(
           Statement statement,
           String whereClause,
           String orderByClause)
      throws ObjectIOException,
      ObjectNotFoundException,
      SQLException {
     UnpackedStorableObject[] unpackedArray = null;
     ResultSet resultSet = null;

     // A null ordering clause is replaced by an empty string so that nothing extra is appended.
     if (orderByClause == null)
       orderByClause = "";
     String sqlQuery = new StringBuffer( referee_sql ).append( orderByClause ) .append( " WHERE " ) .append( cycle_join ) .append( " AND " ) .append( whereClause ) .toString();

      stdlog_.debug( new StringBuffer( "read with whereClause SELECT: " ) .append( sqlQuery ) .toString() );
      resultSet = statement.executeQuery(sqlQuery);

     try {

         Vector referees = new Vector();
         long refereeId = 0;
         // Each row becomes one referee, in the order the database returns the rows.
         while (resultSet.next()) {
           OpcReferee referee = (OpcReferee)newInstance();
           referees.addElement(referee);

           setRefFields(referee, resultSet);
           // the id is built from the user and the cycle of each row
           refereeId = idForPhase1Referee(
	       resultSet.getLong(USER_ID),
	       resultSet.getInt(CYCLE_ID));
	   // The id is rebuilt from the row's user_id and cycle_id columns and then mapped through
	   // Config.tableToUniqueId for the OpcReferee class; for example user 7 and cycle 42 give
	   // table id 700042 before that mapping.
	   referee.setId(Config.getCfg()
                                   .tableToUniqueId(
						   refereeId,
						   org.renvivel.ohs.dfs.OpcReferee.class));

         }
         // end of result set
         resultSet.close();

         // An empty result gives a zero-length array, not an ObjectNotFoundException as in the
         // single-id read.
         unpackedArray = new UnpackedStorableObject[referees.size()];
         for (int i = 0; i < referees.size(); ++i) {
           OpcReferee mRef = (OpcReferee)referees.elementAt(i);
           unpackedArray[i] = new UnpackedStorableObject(mRef);
         }
         return unpackedArray;
     }

     catch (SQLException  e)
     { stdlog_.error("read error", e);
       // The exception is logged and rethrown unchanged; it is caught only around the row loop,
       // not around executeQuery.
       throw e; }

   } // end of read( whereclause )


  /**
   * Insert an object into the referees table.
   */
  public void write(Statement statement,
                    long id,
                    UnpackedStorableObject unpackedObject) throws ObjectIOException {
    OpcReferee referee = (OpcReferee)unpackedObject.getObject();
    StringBuffer valuesBuffer = new StringBuffer();
    String sqlText;

    // The values must follow the column order of ref_fields: cycle_id, user_id, panel,
    // opc_subpanel, email, acronym, opc_member, chair. Both key values come from the id, not from
    // the referee object.
    valuesBuffer.append(cycleIndexFromId(id));
    valuesBuffer.append(",");
    valuesBuffer.append(userIdFromId(id));
    valuesBuffer.append(",'");
    // Text values are passed through TextUtils.quoteSqlString and wrapped in single quotes.
    valuesBuffer.append(TextUtils.quoteSqlString(referee.getPanel()));
    valuesBuffer.append("',");

    // The subpanel is numeric, so it is appended without quotes.
    valuesBuffer.append(referee.getOpcSubpanel());
    valuesBuffer.append(",'");
    valuesBuffer.append(TextUtils.quoteSqlString(referee.getEmail()));
    valuesBuffer.append("','");
    valuesBuffer.append(TextUtils.quoteSqlString(referee.getRefereeAcronym()));
    valuesBuffer.append("',");

    // Booleans are stored as 1 or 0; setRefFields reads them back with getBoolean.
    valuesBuffer.append(referee.getOpcMember()?1:0);
    valuesBuffer.append(",");
    valuesBuffer.append(referee.getChair()?1:0);
    valuesBuffer.append(" ");

    // The column list reuses the qualified ref_fields, which does not include the cycle label, so
    // the cycles table is never written.
    sqlText = new StringBuffer( "  \n"                                  +
	" INSERT INTO " ) .append( Phase1SelectStmt.refereesTable.get() ) .append( " ("             ) .append( ref_fields ) .append( " ) "     +
	" VALUES (" ) .append( valuesBuffer.toString() ) .append( " ) " ) .toString();

    stdlog_.debug( sqlText );

    try {
    statement.executeUpdate(sqlText);
    }
    catch (SQLException  e)
    {
        stdlog_.error( "update error", e );
        // Only the SQL text goes into the new exception; the original SQLException is only logged.
        throw new ObjectIOException( new StringBuffer( "Error executing write: " ) .append( sqlText ) .toString() );
    }
 }

  /**
   * Update an object writing to the referees table.
   */
  public void update(Statement statement,
                     long id,
                     UnpackedStorableObject unpackedObject) throws ObjectIOException {
    OpcReferee referee = (OpcReferee)unpackedObject.getObject();
    StringBuffer valuesBuffer = new StringBuffer();
    String sqlText;
    // Every column except the two key columns is rewritten. The key values come from the id, so
    // the object's own userId and cycleId are not used.
    valuesBuffer.append(PANEL);
    valuesBuffer.append(" = '");
    valuesBuffer.append(TextUtils.quoteSqlString(referee.getPanel()));
    valuesBuffer.append("',");

    valuesBuffer.append(SUBPANEL);
    valuesBuffer.append(" = ");
    valuesBuffer.append(referee.getOpcSubpanel());
    valuesBuffer.append(",");

    valuesBuffer.append(EMAIL);
    valuesBuffer.append(" = '");
    valuesBuffer.append(TextUtils.quoteSqlString(referee.getEmail()));
    valuesBuffer.append("',");

    valuesBuffer.append(ACRONYM);
    valuesBuffer.append(" = '");

    valuesBuffer.append(TextUtils.quoteSqlString(referee.getRefereeAcronym()));
    valuesBuffer.append("',");

    valuesBuffer.append(OPC_MEMBER);
    valuesBuffer.append(" = ");
    valuesBuffer.append(referee.getOpcMember()?1:0);
    valuesBuffer.append(",");
    valuesBuffer.append(CHAIR);
    valuesBuffer.append(" = ");
    valuesBuffer.append(referee.getChair()?1:0);
    valuesBuffer.append(" ");


  // The row is selected by both decoded parts of the id, so only the referee for that user in that
  // cycle changes.
  sqlText = new StringBuffer( "  \n"                                   +
	                            " UPDATE  " ) .append( Phase1SelectStmt.refereesTable.get() ) .append( " SET "           ) .append( valuesBuffer.toString() ) .append( " WHERE "                   ) .append( CYCLE_ID ) .append( " = " ) .append( cycleIndexFromId(id) ) .append( " AND    " ) .append( USER_ID ) .append( "  = " ) .append( userIdFromId(id) ) .toString();


     stdlog_.debug( new StringBuffer( String.valueOf( id ) ) .append( " the id " ) .append( sqlText ) .toString() );
     stdlog_.debug( new StringBuffer( " the id  " ) .append( id ) .append( " the user id " ) .append( userIdFromId(id) ) .toString() );

    try {
    statement.executeUpdate(sqlText);
    }
    catch (SQLException  e)
    {
    stdlog_.error( "update error", e );
    throw new ObjectIOException( new StringBuffer( "Error executing write: " ) .append( sqlText ) .toString() );
    }
 }


  public void delete(Statement statement,
                      long id) throws ObjectIOException {

  // Removes the rows that match both decoded parts of the id. The count returned by executeUpdate
  // is ignored, so deleting a row that does not exist raises no error here.
  String sqlText = new StringBuffer( "  \n"         +
                  "  \n"                               + " DELETE  FROM " ) .append( Phase1SelectStmt.refereesTable.get() ) .append( " WHERE "             ) .append( CYCLE_ID ) .append( " = " ) .append( cycleIndexFromId(id) ) .append( " AND    " ) .append( USER_ID ) .append( "  = " ) .append( userIdFromId(id) ) .toString();

    stdlog_.debug(sqlText);

  try {
   statement.executeUpdate(sqlText);
 }
 catch (SQLException  e)
 {
  stdlog_.error( "update error", e );
   throw new ObjectIOException( new StringBuffer( "Error executing write: " ) .append( sqlText ) .toString() );
 }
  }


  /**
   * Helper method used by the read(s) methods to set the standard fields
   * of a referee.
   */
  protected void setRefFields(
                   OpcReferee referee,
                   ResultSet resultSet)
                   throws SQLException {
  // Columns are read by label. The cycle label exists only in queries built on ref_select_sql, so
  // the result set must come from one of the two read methods.
  referee.setPanel(resultSet.getString(PANEL));
  referee.setOpcSubpanel(resultSet.getInt(SUBPANEL));
  referee.setEmail(resultSet.getString(EMAIL));
  referee.setRefereeAcronym(resultSet.getString(ACRONYM));
  referee.setChair(resultSet.getBoolean(CHAIR));
  referee.setOpcMember(resultSet.getBoolean(OPC_MEMBER));
  // The user and cycle ids are taken from the row itself, independently of the id assigned by the
  // caller.
  referee.setUserId(resultSet.getLong(USER_ID));
  referee.setCycleId(resultSet.getInt(CYCLE_ID));
  referee.setCycleLabel(resultSet.getString(CYCLE_LABEL));

  }


}
