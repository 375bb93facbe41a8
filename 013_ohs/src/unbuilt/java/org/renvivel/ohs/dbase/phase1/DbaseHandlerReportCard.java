/*
 * Stores report cards across two SQL tables: a rated table holds nights, grade and conflicts, and
 * a comments table holds the body text. Each card is keyed by a run id and a user id packed into
 * one long table id (runId * 1000000 + userId). The storage config converts between that table id
 * and the card's unique id. Reads query the rated row first and close that cursor, then load the
 * body from the comments row whose flag is 0, inserting an empty comments row when none exists.
 * Writes insert a comments row, updates rewrite the body and rated values, and delete removes the
 * flag-0 comments row, all as SQL strings run on a Statement the caller supplies.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ReportCard;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;

/**
 * Database handler for report cards, stored across the rated table and the comments table.
 */
public class DbaseHandlerReportCard extends DbaseIOHandler {

	/**
	 * MAX_PHASE1_USER defines the maximum number of users and also splits the run_id user_id space
	 */
	private static final int MAX_PHASE1_USER = 1000000;
	
	/** 
	 * standard logging 
	 */
	private static Logger stdlog_ = Logger.getLogger(
		DbaseHandlerReportCard.class);
	private static DbaseHandlerReportCard singleton_ = 
		new DbaseHandlerReportCard();
	
	/**
	 * run_id and user_id appear in both tables and together form the key of a card; conflicts is
	 * read and written only on the rated table.
	 */
	public static final String RUN_ID = "run_id";
	public static final String USER_ID = "user_id";
	public static final String COMMENT_SHORT = "comment_short";
	public static final String COMMENT_LONG = "comment_long";
	public static final String COMMENT_FLAG = "comment_flag";
	public static final String NIGHTS = "nights";
	public static final String GRADE = "grade";
	public static final String CONFLICTS = "conflicts";

	/**
	 * Columns are qualified with their table because the join of the comments and rated tables has
	 * run_id and user_id in both, and bare names would be ambiguous. The table names are read
	 * once, when the class initializes.
	 */
	protected static final String comment_fields =
		Phase1SelectStmt.commentsTable.get() + "." + RUN_ID 
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ USER_ID
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ COMMENT_FLAG
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ COMMENT_LONG
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ COMMENT_SHORT
		+ "," + Phase1SelectStmt.ratedTable.get() +"."+ NIGHTS
		+ "," + Phase1SelectStmt.ratedTable.get() +"."+ GRADE;

	/**
	 * The column order here must match the VALUES order built in insertCommentRow: run id, user
	 * id, flag, long comment, short comment.
	 */
	protected static final String comment_fields_only =
		Phase1SelectStmt.commentsTable.get() + "." + RUN_ID 
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ USER_ID
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ COMMENT_FLAG
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ COMMENT_LONG
		+ "," + Phase1SelectStmt.commentsTable.get() +"."+ COMMENT_SHORT;

	/**
	 * Includes conflicts, which setRatedFields reads, so any query built on these fields can fill
	 * a whole card apart from its body.
	 */
	protected static final String rated_fields =
		Phase1SelectStmt.ratedTable.get() + "." + RUN_ID 
		+ "," + Phase1SelectStmt.ratedTable.get() +"."+ USER_ID
		+ "," + Phase1SelectStmt.ratedTable.get() +"."+ NIGHTS
		+ "," + Phase1SelectStmt.ratedTable.get() +"."+ GRADE
		+ "," + Phase1SelectStmt.ratedTable.get() +"."+ CONFLICTS;

	/**
	 * Names both tables in FROM with no join condition of its own, so a WHERE holding the equality
	 * that joinRatedComment builds is needed to pair each comment with its rated row.
	 */
	protected static final String comment_sql =
		"SELECT " + comment_fields + " FROM "
			+ Phase1SelectStmt.commentsTable.get() +"," + Phase1SelectStmt.ratedTable.get() + " ";

	/**
	 * The trailing space lets read append extra FROM text or " WHERE" directly after the rated
	 * table name.
	 */
	protected static final String rated_sql_ =
		"SELECT " + rated_fields + " FROM "
			+ Phase1SelectStmt.ratedTable.get() + " ";


	/** Creates new DbaseHandlerReportCard */
	public DbaseHandlerReportCard() {
	}


	/** get the class this handler is managing */
	public Class getManagedClass() {
		return ReportCard.class;
	}

	/**
	 * 	MAX_PHASE1_USER defines the maximum number of users and also splits the run_id user_id space
	 */
	public static long runIdFromId(long id){ 
		// Integer division, so table id 3000042 gives run id 3; a user id of 1000000 or more would
		// spill into the run id.
		long runId = (id / MAX_PHASE1_USER);
		return runId;
	}

	public static long userIdFromId(long id){ 
		// Remainder of the same split: 3000042 gives user id 42.
		long userId = (id % MAX_PHASE1_USER);
		return userId;
	}
	
	/**
	 * Inverse of the two methods above: run 3 and user 42 give 3 * 1000000 + 42 = 3000042.
	 */
	public static long idForPhase1Comment(long runId,long userId){ 
		long id = (runId * MAX_PHASE1_USER) + userId;
		return id;
	}
	
	/**
	 * read the single object indicated by id 
	 */
	public UnpackedStorableObject read(Statement statement, long id)
		throws ObjectIOException, ObjectNotFoundException, SQLException {
		// The id here is already a table id: it is split straight into the WHERE clause and only
		// afterwards turned into a unique id with tableToUniqueId.
		ReportCard card = (ReportCard) newInstance();
		UnpackedStorableObject result = 
			new UnpackedStorableObject(card);
		/*
		 *  to read a card - first read the rated table and then the comment table
		 */

		String fullSql =
			rated_sql_
				+
				" WHERE "
				+ splitRunIdUserIdWhereCondition(id);

		stdlog_.debug(fullSql);
		// The same Statement later runs the comment query, and a JDBC Statement keeps only one
		// open ResultSet, so this cursor is closed before loadReportCardBody runs.
		ResultSet cursor = statement.executeQuery(fullSql);

		// there should be only one record in the rated table
		if (cursor.next() == false) {
			// The cursor is closed before throwing so that a missing card leaves no open result
			// set.
			cursor.close();
			throw new ObjectNotFoundException(
				"Cannot  retrieve report card");
		}
		// Only the first rated row is copied; any further rows for the same key are ignored.
		setRatedFields(card, cursor);
		// overwrite the dummy id which is set from the rated table entry runId and userId
		card.setId(Config.getCfg().tableToUniqueId(id,ReportCard.class));
	
		// don't forget to close the cursor !!!!!!
		cursor.close();
			
		// load the body from the comments table
		loadReportCardBody(statement, card);

		result = new UnpackedStorableObject(card);
		return result;
	}

	/**
	 * Builds "rated.run_id = comments.run_id AND rated.user_id = comments.user_id " using the
	 * configured table names, the condition that pairs rows of the two tables.
	 */
	private String joinRatedComment() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Phase1SelectStmt.ratedTable.get());
		buffer.append(".");
		buffer.append(RUN_ID);
		buffer.append(" = ");
		buffer.append(Phase1SelectStmt.commentsTable.get());		
		buffer.append(".");
		buffer.append(RUN_ID);

		buffer.append(" AND ");
		buffer.append(Phase1SelectStmt.ratedTable.get());
		buffer.append(".");
		buffer.append(USER_ID);
		buffer.append(" = ");
		buffer.append(Phase1SelectStmt.commentsTable.get());		
		buffer.append(".");
		buffer.append(USER_ID);
		buffer.append(" ");
		String joinRatedComment = buffer.toString();
		return joinRatedComment;
	}
	/**
	 * read the objects matching the condition
	 * 
	 * @param	condition	is the condition clause following the SQL WHERE statement
	 * @param	tables	is appended to the FROM clause before the SQL WHERE statement
	 * @return	the unpacked storable object read from a particular table
	 * @see org.renvivel.ohs.dfs.StorableObject
	 */
	public UnpackedStorableObject[] read(Statement statement, String condition, String tables)
		throws ObjectIOException, ObjectNotFoundException, SQLException {
		UnpackedStorableObject[] result = null;
		ReportCard card = null;

		// read all card parts from the database
		if (tables == null)
			tables = "";
		// condition and tables are spliced in as given; tables follows the rated table name
		// directly, so it must begin with its own separator such as a comma.
		String fullSql = rated_sql_  + tables + " WHERE " + condition;
		stdlog_.info(fullSql);
		ResultSet cursor = statement.executeQuery(fullSql);
		try {
			Vector cardVector = new Vector();
			// avoid duplicate records returned by the query
			Vector runIdList = new Vector();
			while (cursor.next() == true) {

				long runId = cursor.getLong("run_id");
				long userId =  cursor.getLong("user_id");
				long id = idForPhase1Comment(runId,userId);

				Long runIdObj = new Long(id);
				// A row whose run id and user id were already seen is logged and skipped, so each
				// card appears once in the result.
				if (!runIdList.contains(runIdObj)) {
					runIdList.addElement(runIdObj);
					card = (ReportCard) newInstance();
					cardVector.addElement(card);
					setRatedFields(card, cursor);
					card.setId(Config.getCfg().tableToUniqueId(id,ReportCard.class));
				}
				else {
					stdlog_.warn("The report card "+id+" already retrieved. The SQL '"+fullSql+"' returns duplicate rows.");
				}
			}
			// don't forget to close the cursor !!!!!!
			cursor.close();
			// Bodies are loaded only after the rated cursor is closed, because each body query
			// reuses the same Statement.
			for (int i = 0; i < cardVector.size(); i++) {
				loadReportCardBody(
					statement,
					(ReportCard) cardVector.elementAt(i));
			}

			result = new UnpackedStorableObject[cardVector.size()];
			// pack the cards
			for (int i = 0; i < cardVector.size(); i++) {
				card = (ReportCard) cardVector.elementAt(i);
				result[i] = new UnpackedStorableObject(card);
			}
		} catch (SQLException e) {
    		// Logs the failure and rethrows the same SQLException to the caller.
    		stdlog_.error("Error retrieving card list: ",e);
    		throw e;
		}
		return result;
	}

	private void loadReportCardBody(Statement statement, ReportCard card)
		throws SQLException, ObjectIOException {
		ResultSet cursor;

		// with comment_long or comment_short from the comments table
		long id = Config.getCfg().uniqueToTableId(card.getId());
			
		// Only rows with comment_flag 0 count as the card body.
		String sqlComment =  "SELECT " + COMMENT_SHORT + "," + COMMENT_LONG +
			"  FROM "
				+ Phase1SelectStmt.commentsTable.get()
				+ " WHERE "
				+ splitRunIdUserIdWhereCondition(id)
				+ " AND "+COMMENT_FLAG+" = 0";

		stdlog_.info(sqlComment);
		cursor = statement.executeQuery(sqlComment);

		// no record in the comment table: insert an empty one
		if (cursor.next() == false) {
			cursor.close();
			// When no body row exists, an empty one is inserted, so a read can also write. The
			// card's body is not set on this path, and the unique id is passed because
			// insertCommentRow converts it.
			insertCommentRow(statement, card.getId(),"");
		} else {
			// otherwise set the body
			setCommentFieldsOnly(card, cursor);
	
			// don't forget to close the cursor !!!!!!
			cursor.close();
		}
	}

	/**
	 * Write an object into db
	 * 
	 * @param	uo	is the unpacked storable to be stored
	 * @see org.renvivel.ohs.dfs.StorableObject
	 */
	public void write(Statement statement, long id, UnpackedStorableObject uo) 
		throws ObjectIOException {
		// Only the comments row is inserted; nights, grade and conflicts on the rated table are
		// not written here.
		ReportCard card = (ReportCard) uo.getObject();

		insertCommentRow(statement, id, card.getBody());
	}

	private void insertCommentRow(Statement statement, long id, String body) 
		throws ObjectIOException {

		StringBuffer buff = new StringBuffer();

		// Callers pass a unique id. For table id 3000042 and body "ok" the values become
		// 3,42,0,'ok', NULL, leaving comment_short null so readers fall back to comment_long.
		id = Config.getCfg().uniqueToTableId(id);
		buff.append(runIdFromId(id));
		buff.append(",");
		buff.append(userIdFromId(id));
		// comment flag is always 0
		buff.append(",0,'");
		buff.append(TextUtils.quoteSqlString(body));
		buff.append("', NULL ");

		// insert the row into the comments table
		String sql =
			"  \n INSERT INTO "
				+ Phase1SelectStmt.commentsTable.get()
				+ " ("
				+ comment_fields_only
				+ " ) "
				+ " VALUES ("
				+ buff.toString()
				+ " ) ";
		stdlog_.debug(sql);

		try {
			statement.executeUpdate(sql);
		} catch (SQLException e) {
			stdlog_.error("update error", e);
			// The SQLException is only logged; the caller gets an ObjectIOException that carries
			// the SQL text.
			throw new ObjectIOException(
				"Error executing write: " + sql);
		}
	}

	/**
	 * Update an object into db, fetch id from the Storable object
	 * 
	 * @param	obj is the object to be stored in the persistent store
	 */
	public void update(Statement statement, StorableObject obj)
		throws ObjectIOException, SQLException {

		ReportCard card = (ReportCard) obj;
		long id = Config.getCfg().uniqueToTableId(card.getId());
	
		StringBuffer buff = new StringBuffer();

		// The body always goes to comment_long and comment_short is cleared, because readers
		// prefer comment_short and would otherwise keep returning the old text.
		buff.append(COMMENT_LONG);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString(card.getBody()));
		buff.append("',");

		buff.append(COMMENT_SHORT);
		buff.append(" = NULL ");

		// Both UPDATE statements go out in one string, separated only by a newline, through a
		// single executeUpdate call; this overload also writes conflicts.
		String sql =
			"  \n "
				+ "UPDATE  "
				+ Phase1SelectStmt.commentsTable.get()
				+ " SET "
				+ buff.toString()
				+ " WHERE "
				+ splitRunIdUserIdWhereCondition(id) + " AND " + COMMENT_FLAG + " = 0 \n"
				+ "UPDATE "
		              + Phase1SelectStmt.ratedTable.get()
				+ " SET "
				+ NIGHTS + " = " + card.getNights()
				+ ","+ GRADE + " = " + card.getGrade() 
				+ ","+ CONFLICTS + " = " + card.getIntConflicts() 
				+ " WHERE "
				+ splitRunIdUserIdWhereCondition(id);

		stdlog_.debug(sql);
		// Unlike the other overload, an SQLException here reaches the caller unchanged.
		statement.executeUpdate(sql);
	}

	/**
	 * Update an object into db,
	 *  
	 * @param	uo is the unpacked object to be stored in the persistent store
	 */
	public void update(Statement statement, long id, UnpackedStorableObject uo)
		throws ObjectIOException {

		// The id is split directly without uniqueToTableId, so it must already be a table id.
		ReportCard card = (ReportCard) uo.getObject();
	
		StringBuffer buff = new StringBuffer();

		buff.append(COMMENT_LONG);
		buff.append(" = '");
		buff.append(TextUtils.quoteSqlString(card.getBody()));
		buff.append("',");

		buff.append(COMMENT_SHORT);
		buff.append(" = NULL ");

		// The rated WHERE clause is built inline but matches splitRunIdUserIdWhereCondition;
		// conflicts is not written by this overload.
		String sql =
			"  \n "
				+ "UPDATE  "
				+ Phase1SelectStmt.commentsTable.get()
				+ " SET "
				+ buff.toString()
				+ " WHERE "
				+ splitRunIdUserIdWhereCondition(id) + " AND " + COMMENT_FLAG + " = 0 \n"
				+ "UPDATE "
		        + Phase1SelectStmt.ratedTable.get()
				+ " SET "
				+ NIGHTS + " = " + card.getNights()
				+ ","+ GRADE + " = " + card.getGrade() 
				+ " WHERE "
				+ RUN_ID
				+ " = "
				+ runIdFromId(id)
				+ " AND    "
				+ USER_ID
				+ "  = "
				+ userIdFromId(id);

		stdlog_.debug(sql);

		try {
			statement.executeUpdate(sql);
		} catch (SQLException e) {
			stdlog_.error("update error", e);
			throw new ObjectIOException(
				"Error executing write: " + sql);
		}
	}
	
	
	/**
	 * Delete object with the specified id
	 * 
	 * @param	id is the unique id of the object to delete
	 */
	public void delete(Statement statement, long id) throws ObjectIOException {

		// The id is split directly as a table id; only the flag-0 comments row is removed and the
		// rated row is left in place.
		String sql =
			" \n DELETE  FROM " + Phase1SelectStmt.commentsTable.get() + " WHERE " + splitRunIdUserIdWhereCondition(id) + " AND " + COMMENT_FLAG + " = 0";

		stdlog_.debug(sql);
		try {
			statement.executeUpdate(sql);
		} catch (SQLException e) {
			stdlog_.error("update error", e);
			throw new ObjectIOException(
				"Error executing write: " + sql);
		}
	}

	/**
	 * Utility method
	 */
	private String splitObjIdWhereCondition(long id) {

		// Qualifies each column with its table and adds the comment flag test, so it only fits
		// queries whose FROM lists both tables.
		StringBuffer buff = new StringBuffer();
		buff.append(Phase1SelectStmt.ratedTable.get());
		buff.append(".");
		buff.append(RUN_ID);
		buff.append(" = ");
		buff.append(runIdFromId(id));
		buff.append(" AND    ");
		buff.append(Phase1SelectStmt.ratedTable.get());
		buff.append(".");

		buff.append(USER_ID);
		buff.append("  = ");
		buff.append(userIdFromId(id));
		
		buff.append(" AND    "+Phase1SelectStmt.commentsTable.get());
		buff.append(".");
		buff.append(COMMENT_FLAG);
		buff.append("  = 0 ");

		String whereClause = buff.toString();
		return whereClause;
	}

	/**
	 * Utility method
	 */
	private String splitRunIdUserIdWhereCondition(long id) {

		// Produces unqualified columns, e.g. id 3000042 gives "run_id = 3 AND    user_id  = 42",
		// so it fits queries on a single table.
		StringBuffer buff = new StringBuffer();
		buff.append(RUN_ID);
		buff.append(" = ");
		buff.append(runIdFromId(id));
		buff.append(" AND    ");

		buff.append(USER_ID);
		buff.append("  = ");
		buff.append(userIdFromId(id));

		String whereClause = buff.toString();
		return whereClause;
	}

	protected void setCommentFields(ReportCard card, ResultSet rs) 
		throws SQLException {
		
		// Expects a joined row with the columns of comment_fields; conflicts is not among them and
		// is not set.
		card.setRunId(rs.getLong(RUN_ID));
		card.setUserId(rs.getLong(USER_ID));
		card.setNights(rs.getInt(NIGHTS));
		card.setGrade(rs.getInt(GRADE));
		// comment_short wins when present, otherwise comment_long is used; the body is null when
		// both are null.
		String body = rs.getString(COMMENT_SHORT);
		if (body == null)
			body = rs.getString(COMMENT_LONG);
		card.setBody(body);
	}

	protected void setCommentFieldsOnly(ReportCard card, ResultSet rs) 
		throws SQLException {
		String body = rs.getString(COMMENT_SHORT);
		if (body == null)
			body = rs.getString(COMMENT_LONG);
		card.setBody(body);
	}

	/**
	 * Expects the columns of rated_fields. JDBC getInt returns 0 for SQL NULL, so missing nights,
	 * grade or conflicts read as 0.
	 */
	protected void setRatedFields(ReportCard card, ResultSet rs) 
		throws SQLException {
		
		card.setRunId(rs.getLong(RUN_ID));
		card.setUserId(rs.getLong(USER_ID));
		card.setNights(rs.getInt(NIGHTS));
		card.setGrade(rs.getInt(GRADE));
		card.setConflicts(rs.getInt(CONFLICTS));
	}
}
