/*
 * Maps report cards onto two tables: a rated table holding nights and grade per run and user, and
 * a comments table holding the card's text. Each card is keyed by one table id that packs run id
 * and user id, and Config converts it to and from the unique id stored on the card. Reads query
 * the rated table first and then load the body, inserting an empty comment row if none exists. A
 * write inserts only a comment row, an update changes both tables in one SQL string, and a delete
 * removes only the comment row.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ReportCard;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 *  Handler for a Phase I Source Object represented as a set of rows in the 
 * comments table AND a grading from the rated table
 *
 */
public class DbaseHandlerReportCard extends DbaseIOHandler
{
	/**
	 * Base for packing run and user into one id; user ids must stay below it or they spill into
	 * the run part, e.g. run 7 and user 42 pack to 7000042.
	 */
	private final static int MAX_PHASE1_USER = 1000000;
  private static Category stdlog_ = Category.getInstance(DbaseHandlerReportCard.class);
  private static DbaseHandlerReportCard singleton_ = new DbaseHandlerReportCard();

  public static final String RUN_ID="run_id";
  public static final String USER_ID="user_id";
  public static final String COMMENT_SHORT="comment_short";
  public static final String COMMENT_LONG="comment_long";
  public static final String COMMENT_FLAG="comment_flag";

  public static final String NIGHTS="nights";
  public static final String GRADE="grade";

  /**
   * Columns are qualified by table because both tables carry run_id and user_id, so a two-table
   * select such as comment_sql needs the prefixes to tell them apart.
   */
  protected final static String comment_fields = 
    Phase1SelectStmt.commentsTable.get() + ".run_id," +
    Phase1SelectStmt.commentsTable.get() + ".user_id," +
    Phase1SelectStmt.commentsTable.get() + ".comment_flag," +
    Phase1SelectStmt.commentsTable.get() + ".comment_long," +
    Phase1SelectStmt.commentsTable.get() + ".comment_short," +
    Phase1SelectStmt.ratedTable.get() + ".nights," +
    Phase1SelectStmt.ratedTable.get() + ".grade";

  /**
   * insertCommentRow lists its VALUES in this column order, so the text lands in comment_long and
   * comment_short is set to NULL.
   */
  protected final static String comment_fields_only = 
    Phase1SelectStmt.commentsTable.get() + ".run_id," +
    Phase1SelectStmt.commentsTable.get() + ".user_id," +
    Phase1SelectStmt.commentsTable.get() + ".comment_flag," +
    Phase1SelectStmt.commentsTable.get() + ".comment_long," +
    Phase1SelectStmt.commentsTable.get() + ".comment_short";

  protected final static String rated_fields = 
    Phase1SelectStmt.ratedTable.get() + ".run_id," +
    Phase1SelectStmt.ratedTable.get() + ".user_id," +
    Phase1SelectStmt.ratedTable.get() + ".nights," +
    Phase1SelectStmt.ratedTable.get() + ".grade";

  protected final static String comment_sql = 
    "SELECT " + comment_fields + " FROM " 
    + Phase1SelectStmt.commentsTable.get() + ',' 
    + Phase1SelectStmt.ratedTable.get() + ' '
    ;// NB the last space 

  /**
   * The trailing space lets callers append extra tables or a WHERE clause directly after the rated
   * table name.
   */
  protected final static String rated_sql_ = 
    new StringBuffer().append("SELECT ").append(rated_fields).append(" FROM ").append(Phase1SelectStmt.ratedTable.get()).append(' ')
    .toString();// NB the last space 

  /**
   * Integer division and remainder undo idForPhase1Comment for non-negative ids, e.g. 7000042
   * gives run 7 and user 42.
   */
  static public long runIdFromId(long id)
  { return id / MAX_PHASE1_USER; }
  static public long userIdFromId(long id)
  { return id % MAX_PHASE1_USER; }
  static public long idForPhase1Comment( long run_id, long user_id)
  { return run_id * MAX_PHASE1_USER + user_id; }

/** Return the class object for the objects managed by this handler
 */
public Class getManagedClass ()
	{
	return org.renvivel.ohs.dfs.ReportCard.class;
	}

  /**
   * objid is a table id, used directly in the WHERE clause; a missing rated row throws
   * ObjectNotFoundException before any comment query runs.
   */
  public UnpackedStorableObject read(
    Statement stmt,
    long objid)
    throws
      ObjectIOException,
      ObjectNotFoundException,
      SQLException 
    {
    ReportCard rc = (ReportCard)newInstance();

    UnpackedStorableObject ret_val = new UnpackedStorableObject(rc);

    String sql = rated_sql_ + " WHERE " + splitRunIdUserIdWhereCondition(objid);
    stdlog_.debug(sql);

    ResultSet rs = stmt.executeQuery(sql);

    if(rs.next())
    {
      setRatedFields(rc, rs);
      Config cfg = Config.getCfg();
      // The card must hold its unique id before loadReportCardBody runs, since that method
      // converts the id back to a table id to find the comment row.
      rc.setId( cfg.tableToUniqueId(objid,org.renvivel.ohs.dfs.ReportCard.class) );
      rs.close();
    }
    else
    {
      rs.close();
      throw new ObjectNotFoundException("Cannot  retrieve report card");
    }

    // now retrieve the comments
    loadReportCardBody(stmt, rc);
    ret_val = new UnpackedStorableObject(rc);
    return ret_val;
  }
	
	/**
	 * Equates run_id and user_id across the rated and comments tables, the join condition for a
	 * query that reads both.
	 */
	private final String joinRatedComment()
		{
    return  Phase1SelectStmt.ratedTable.get() + 
      ".run_id = " + Phase1SelectStmt.commentsTable.get() + ".run_id AND " 
      + Phase1SelectStmt.ratedTable.get()+ ".user_id = " 
			+ Phase1SelectStmt.commentsTable.get() + ".user_id "; 
		}
	
  /**
   * tables is appended right after the rated table name, so it must begin with a separator such as
   * a comma; null becomes empty, giving "SELECT ... FROM rated  WHERE " followed by where.
   */
  public UnpackedStorableObject[] read(
    Statement stmt,
    String where,
    String tables)
    throws
      ObjectIOException,
      ObjectNotFoundException,
      SQLException 
    {
    String sql = null;

    UnpackedStorableObject[] ret_val = null;
    ResultSet rs = null;

    if(tables == null)
      tables = "";

    sql = rated_sql_ + tables + " WHERE " + where ;

    stdlog_.info(sql);
    rs = stmt.executeQuery(sql);

    Vector cards = new Vector();
    Vector users = new Vector();
    try
    {
      while (rs.next())
      {
        // Rows are keyed by packed id, so a where clause or extra tables that repeat a card's row
        // produce one card from the first row and a warning for each repeat; contains scans the
        // whole vector, so the check grows with the square of the row count.
        long u = idForPhase1Comment( rs.getLong("run_id"), rs.getLong("user_id") );

        Long key = new Long(u);
        if (! users.contains( key ))
        {
          users.addElement( key );
          ReportCard rc = (ReportCard)newInstance();
          cards.addElement( rc );
          setRatedFields(rc, rs);

          Config cfg = Config.getCfg();
          rc.setId(cfg.tableToUniqueId(u, org.renvivel.ohs.dfs.ReportCard.class));
        }
        else
        {
          stdlog_.warn("The report card " + u + " already retrieved. " +
            "The SQL '" + sql + "' returns duplicate rows.");
        }
      }
      // All rated rows are read and the result set closed before any body is loaded, because
      // loadReportCardBody runs new queries on the same Statement, and under JDBC that closes the
      // Statement's current result set.
      rs.close();

      // now retrieve the comments
      for (int i=0; i<cards.size(); ++i)
        loadReportCardBody(stmt, (ReportCard)cards.elementAt(i));

      //create and fill the array of UnpackedStorableObjects
      ret_val = new UnpackedStorableObject[cards.size()];

      for (int i = 0; i < cards.size(); i++)
      {
        ReportCard rc = (ReportCard) cards.elementAt(i);
        ret_val[i] = new UnpackedStorableObject(rc);
      }// for( all objects ) 
      return ret_val;
    }
    catch(SQLException x)
    {
      stdlog_.error("Error retrieving card list: ", x);
      throw x;
    }
  }

  /** load the comment text of the card; inserts an empty comment row if none exists
   */
  private final void loadReportCardBody (Statement stmt, ReportCard rc)
    	throws SQLException, ObjectIOException
    {
    
    Config cfg = Config.getCfg();
    long u = cfg.uniqueToTableId( rc.getId() );

    // Only the comment row with comment_flag 0 counts as the card's body, and the unqualified
    // column names work because a single table is queried.
    String sql = "SELECT comment_short,comment_long  FROM " + Phase1SelectStmt.commentsTable.get() 
      + " WHERE " + splitRunIdUserIdWhereCondition(u)
      + " AND comment_flag = 0";

    stdlog_.info(sql);
    ResultSet rs = stmt.executeQuery(sql);
    if (rs.next())
    {
      setCommentFieldsOnly(rc, rs);
      rs.close();
    }
    else
    {
      rs.close();
      // A read can therefore write: the new row has empty text, while the card's body is left as
      // newInstance created it.
      insertCommentRow(stmt, rc.getId(), "");
    }
  }

  /** this method writes the contents of the passed object to the database
   */
  public  void write(Statement stmt,
    long uniqueId,
    UnpackedStorableObject os)
    throws
      ObjectIOException 
    {
    // Only the comments table is written; nights and grade in the rated table are not touched, and
    // uniqueId is converted to a table id inside insertCommentRow.
    insertCommentRow(stmt, uniqueId, ((ReportCard)os.getObject()).getBody());
  }

  /** actually insert the fields into the database
  */
  private final void insertCommentRow (Statement stmt,
    long uniqueId,
    String txt)
    throws
      ObjectIOException 
    {
    // insert into the comments table the values as strings
    StringBuffer fieldvals = new StringBuffer();
    Config cfg = Config.getCfg();
    // The unique id is converted before splitting, so run and user come from the table id, not
    // from the unique id.
    uniqueId = cfg.uniqueToTableId(uniqueId);
    
    fieldvals.append( runIdFromId(uniqueId)) ;
    fieldvals.append(",");
    fieldvals.append( userIdFromId(uniqueId)) ;
    
    // Supplies comment_flag 0 and opens the quoted comment_long; the text passes through
    // TextUtils.quoteSqlString and comment_short gets NULL, e.g. table id 7000042 with text abc
    // yields VALUES (7,42,0,'abc', NULL ).
    fieldvals.append(",0,'");
    fieldvals.append(org.renvivel.ohs.utilities.TextUtils.quoteSqlString(txt));
    fieldvals.append("', NULL ");

    StringBuffer sql = new StringBuffer("  \n INSERT INTO ");
    sql.append(Phase1SelectStmt.commentsTable.get())
    	.append(" (")
    	.append(comment_fields_only)
    	.append(" )  VALUES (");
    sql.append(fieldvals.toString());
    sql.append(" ) ");
    
    stdlog_.debug(sql);

    try
    { //execute the write
      stmt.executeUpdate(sql.toString());
    }
    catch(SQLException x)
    {//generate error if a problem occurs
      stdlog_.error("update error", x);
      // The SQLException itself is only logged; callers receive an ObjectIOException carrying the
      // SQL text.
      throw new ObjectIOException("Error executing write: " + sql.toString());
    }
  } // insertCommentRow 

  /** write modifications of the comment, nights and grade into the database
  */
  public void update (Statement stmt,
   StorableObject obj_os)
    throws
      ObjectIOException,
			java.sql.SQLException 
    {
    // Here the card's unique id is converted to a table id, unlike the overload that takes the id
    // as an argument.
    ReportCard rc = (ReportCard) obj_os;
    StringBuffer fieldvals = new StringBuffer();
    long uniqueId = Config.getCfg().uniqueToTableId(rc.getId());
    
    // Setting comment_short to NULL makes later reads fall back to comment_long, which now holds
    // the body.
    fieldvals.append(COMMENT_LONG)
    	.append(" = '")
    	.append(org.renvivel.ohs.utilities.TextUtils.quoteSqlString(rc.getBody()))
    	.append("',")
   		.append(COMMENT_SHORT)
  		.append(" = NULL ");

    StringBuffer sql = new StringBuffer("  \n UPDATE  ");
    sql.append(Phase1SelectStmt.commentsTable.get())
    	.append(" SET ")
    	.append(fieldvals.toString())
    	.append(" WHERE ")
    	.append(splitRunIdUserIdWhereCondition(uniqueId))
    	.append(" AND ").append(COMMENT_FLAG).append(" = 0");

		// The rated-table UPDATE is appended to the same string with only a newline between, so
		// both statements go to one executeUpdate call and rely on the driver accepting several
		// statements at once; SQL errors here reach the caller unwrapped.
		sql.append(" \nUPDATE ")
			.append(Phase1SelectStmt.ratedTable.get())
			.append(" SET ")
			.append(NIGHTS).append(" = ").append(rc.getNights())
			.append(",").append(GRADE).append(" = ").append(rc.getGrade())
			.append( " WHERE ")
    	.append(splitRunIdUserIdWhereCondition(uniqueId));

    stdlog_.debug(sql);

    //execute the update
    stmt.executeUpdate(sql.toString());
  } 

  /** write modifications of the comment, nights and grade into the database
  */
  public void update (Statement stmt,
    long id, 
   UnpackedStorableObject obj_os)
    throws
      ObjectIOException 
    {
    // id is used as a table id as given, with no Config conversion.
    ReportCard rc = (ReportCard) obj_os.getObject();
    StringBuffer fieldvals = new StringBuffer();
    
    fieldvals.append(COMMENT_LONG)
    	.append(" = '")
    	.append(org.renvivel.ohs.utilities.TextUtils.quoteSqlString(rc.getBody()))
    	.append("',")
   		.append(COMMENT_SHORT)
  		.append(" = NULL ");

    StringBuffer sql = new StringBuffer("  \n UPDATE  ");
    sql.append(Phase1SelectStmt.commentsTable.get())
    	.append(" SET ")
    	.append(fieldvals.toString())
    	.append(" WHERE ")
    	.append(splitRunIdUserIdWhereCondition(id))
    	.append(" AND ").append(COMMENT_FLAG).append(" = 0");

		// The rated-table clause is written with unqualified column names, as for the comments
		// UPDATE above.
		sql.append(" \nUPDATE ")
			.append(Phase1SelectStmt.ratedTable.get())
			.append(" SET ")
			.append(NIGHTS).append(" = ").append(rc.getNights())
			.append(",").append(GRADE).append(" = ").append(rc.getGrade())
			.append( " WHERE ")
			.append(RUN_ID).append(" = ").append(runIdFromId(id))
			.append(" AND    ")
			.append(USER_ID).append("  = ").append(userIdFromId(id));

    stdlog_.debug(sql);

    try
    { //execute the update
      stmt.executeUpdate(sql.toString());
    }
    catch(SQLException x)
    {//generate error if a problem occurs
      stdlog_.error("update error", x);
      throw new ObjectIOException("Error executing write: " + sql.toString());
    }
  } 

  /** delete the fields previously inserted into the database
  */
  public void delete (Statement stmt,
    long id)
    throws
      ObjectIOException 
    {
    // Only the comment row with flag 0 is removed; the rated row remains, and id is taken as a
    // table id.
    StringBuffer sql = new StringBuffer();
    sql.append("  \n  \n DELETE  FROM ");
    sql.append( Phase1SelectStmt.commentsTable.get()) 
      .append( " WHERE ")
      .append(splitRunIdUserIdWhereCondition(id))
      .append(" AND ").append(COMMENT_FLAG).append(" = 0");
    stdlog_.debug(sql);
    try
    {
      stmt.executeUpdate(sql.toString());
    }
    catch(SQLException x)
    {
      stdlog_.error("update error", x);
      throw new ObjectIOException("Error executing write: " + sql.toString());
    }
  }

  /** Return the SQL condition fragment selecting the rated row and the comment row of the object
  */
  private final String splitObjIdWhereCondition (long id)
		{
	  // Qualifies each column by its table so the condition fits a query over both tables,
	  // alongside joinRatedComment, which links the rows.
	  StringBuffer sb = new StringBuffer()
			.append(Phase1SelectStmt.ratedTable.get()).append(".")
			.append(RUN_ID)
			.append(" = ").append(runIdFromId(id))
			.append(" AND    ")
			.append(Phase1SelectStmt.ratedTable.get()).append(".")
			.append(USER_ID)
			.append("  = ").append(userIdFromId(id))
			.append(" AND    ")
			.append(Phase1SelectStmt.commentsTable.get()).append(".")
			.append(COMMENT_FLAG)
			.append("  = 0 ");
	  return sb.toString();
  	}

  private final String splitRunIdUserIdWhereCondition (long _id)
		{
	  // Column names are unqualified, so the condition suits statements on a single table, either
	  // comments or rated.
	  StringBuffer sb = new StringBuffer()
			.append(RUN_ID)
			.append(" = ").append(runIdFromId(_id))
			.append(" AND    ") 
			.append(USER_ID)
			.append("  = ").append(userIdFromId(_id));
	  return sb.toString();
		}
		
    /** set the values of the SQL result set to fields in the passed report card
    */
  protected void setCommentFields(ReportCard rc,
    ResultSet rs)
    throws SQLException 
    {
    // Expects a row carrying both rated and comment columns, such as comment_sql returns; the body
    // prefers comment_short and falls back to comment_long when short is NULL.
    rc.setRunId( rs.getLong(RUN_ID) );
    rc.setUserId( rs.getLong(USER_ID) );
    rc.setNights( rs.getInt(NIGHTS) );
    rc.setGrade( rs.getInt(GRADE) );

    String txt = rs.getString(COMMENT_SHORT);
    if(txt == null)
      txt = rs.getString(COMMENT_LONG);

    rc.setBody(txt);
  }

  protected void setCommentFieldsOnly(ReportCard rc,
    ResultSet rs)
    throws SQLException
    {
    // Rows written by this handler have a NULL comment_short, so their text comes from
    // comment_long through this fallback.
    String txt = rs.getString(COMMENT_SHORT);
    if(txt == null){
      txt = rs.getString(COMMENT_LONG);
    }
    rc.setBody(txt);
  }

    /** set the values of the SQL result set to fields in the passed report card
    */
  protected void setRatedFields(ReportCard rc,
    ResultSet rs)
    throws SQLException 
    {
    // Columns are read by name, so the select must include all four; getInt returns 0 when nights
    // or grade is SQL NULL.
    rc.setRunId( rs.getLong(RUN_ID) );
    rc.setUserId( rs.getLong(USER_ID) );
    rc.setNights( rs.getInt(NIGHTS) );
    rc.setGrade( rs.getInt(GRADE) );
  }
    
} // end DbaseHandlerReportCard
