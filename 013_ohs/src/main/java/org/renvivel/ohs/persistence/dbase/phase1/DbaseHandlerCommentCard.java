package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CommentCard;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Class responsible for the storage and retrieval of Phase 1 comment cards into and from the database (CRUD
 * operations).
 */
public class DbaseHandlerCommentCard
        extends DbaseIOHandler {
    /** multiplier combining run id and user id into a single id: runId * MAX_PHASE1_USER + userId */
    private static final int MAX_PHASE1_USER = 1000000;
    /**
     * Hides the inherited logger, so messages from this class are logged under this class's own
     * name.
     */
    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerCommentCard.class);

    //singleton pattern
    private static DbaseHandlerCommentCard singleton_ = new DbaseHandlerCommentCard();

    /** column name of the run id in the comments table */
    public static final String RUN_ID = "run_id";

    /** column name of the user id in the comments table */
    public static final String USER_ID = "user_id";

    /** column name of the short comment in the comments table */
    public static final String  COMMENT_SHORT = "comment_short";

    /** column name of the long comment in the comments table */
    public static final String  COMMENT_LONG = "comment_long";

    /** column name of the comment flag in the comments table */
    public static final String  COMMENT_FLAG = "comment_flag";

    /** list of the fields of the table to process in this handler */
    protected static final String  comment_fields = Phase1SelectStmt.commentsTable.get() + "." + USER_ID + "," +
                                              Phase1SelectStmt.commentsTable.get() + "." + RUN_ID + "," +
                                              Phase1SelectStmt.commentsTable.get() + "." + COMMENT_SHORT + "," +
                                              Phase1SelectStmt.commentsTable.get() + "." + COMMENT_LONG + "," +
                                              Phase1SelectStmt.commentsTable.get() + "." + COMMENT_FLAG;

    /** the SQL statement to retrieve comment cards */
    protected static final String  comment_sql = new StringBuffer().append("SELECT ").
                                                append(comment_fields).
        append(" FROM ").append(Phase1SelectStmt.commentsTable.get()).append(" ").toString();

    /**
     *
     * @return the defined class for objects managed by this handler
     */
    public Class getManagedClass() {
      return CommentCard.class;
    }

    /**
     * Split a system-wide uniqueId to return only the run id part
     *
     * @param id system-wide uniqueId
     *
     * @return corresponding run id
     */
    static public long runIdFromId(long id) {
        stdlog_.debug(new StringBuffer().append("original run id: ").append(id).toString());
        // Inverse of idForPhase1Comment. Example: 42001234 / 1000000 = 42.
        long runId =  id / MAX_PHASE1_USER;
        return runId;
    }

    /**
     * Split a system-wide uniqueId to return only the user id part
     *
     * @param id system-wide uniqueId
     *
     * @return corresponding user id
     */
    static public long userIdFromId(long id) {
        stdlog_.debug(new StringBuffer().append("original user id: ").append(id).toString());
        // Example: 42001234 % 1000000 = 1234. A user id of one million or more would carry into
        // the run part and not round-trip.
        long userId = id % MAX_PHASE1_USER;
        return userId;
    }

    /**
     * Create a system-wide uniqueId from the table identifiers
     *
     * @param runId identification of the run
     * @param userId identification of the user
     *
     * @return system-wide uniqueId corresponding to the given arguments
     */
    static public long idForPhase1Comment(long runId, long userId) {
        // Example: run 42, user 1234 gives 42 * 1000000 + 1234 = 42001234. The product is computed
        // in long, because runId is long.
        return (runId*MAX_PHASE1_USER+userId);
    }


    /**
     * Read a comment card from the database discriminated using the database id. The method
     * recontructs a comment card with all the data retrieved from the database.
     *
     * @param stmt database statement
     * @param objId the unique identification number to be retrieved from the database.
     *
     * @return the full raw data forming the object, in a format readable by the frontend, ie field with value
     *
     * @throws ObjectIOException if more than one row is retrieved
     * @throws ObjectNotFoundException if the object is not found in the database
     * @throws SQLException a database problem
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long objId)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
      // objId is the table-level composite id, not a system-wide unique id. It is split into run
      // and user by splitObjIdWhereCondition.
      CommentCard comment = (CommentCard) newInstance();
      StorageManager.UnpackedStorableObject urp = new StorageManager.UnpackedStorableObject( comment);
        String sql = new StringBuffer().append(comment_sql).
                     append( " WHERE ").
                     append(splitObjIdWhereCondition(objId)).
                     toString();
        stdlog_.debug( sql);
        ResultSet rs = stmt.executeQuery( sql);
        // Zero rows means not found. A second row means the key matched more than once. Both are
        // errors.
        if(!rs.next()) {
            throw new ObjectNotFoundException("Object not found in database");
        }
        else {
            // The id is stored exactly as passed, without conversion to a unique id; the multi-row
            // read does convert.
            comment.setId(objId);
            setCommentFields(comment, rs);
            if(rs.next()) {
                throw new ObjectIOException("More than one row retrieved.");
            }
        }
        rs.close();
        return (new StorageManager.UnpackedStorableObject( comment));
    }



    /**
     * Read an unspecifed number of comment cards from the database, matching the input where and
     * from clause (or subparts thereof). Duplicate rows are skipped with a warning.
     *
     * @param stmt database statement
     * @param whereClause The where clause to match.
     * @param otherTables The part of a from clause not in the default from clause.
     *
     * @return list of comment cards from the database
     *
     * @throws ObjectIOException a low level problem
     * @throws ObjectNotFoundException if an instance cannot be created
     * @throws SQLException if the query or reading its results fails
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause,
                                        String otherTables)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
        StorageManager.UnpackedStorableObject[] commentArray = null;
        CommentCard comment = null;
        // A null otherTables adds nothing to the FROM clause. whereClause is always preceded by
        // WHERE, so it must not be empty.
        if(otherTables == null) {
            otherTables = "";
        }
        String sql = new StringBuffer().append(comment_sql).
                     append(otherTables).append(" WHERE ").
                     append(whereClause).toString();
        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);
        try {
            Vector commentVector = new Vector();
            Vector commentIdList = new Vector();
            while(rs.next()) {
                long commentId = idForPhase1Comment(rs.getLong(RUN_ID), rs.getLong(USER_ID));
                Long commentIdObj = new Long(commentId);
                // Joins through otherTables can repeat a comment row. Only the first row for each
                // run and user pair is kept.
                if(!commentIdList.contains(commentIdObj)) {
                    commentIdList.addElement(commentIdObj);
                    comment = (CommentCard) newInstance();
                    commentVector.addElement(comment);
                    setCommentFields(comment, rs);
                    // Converted to a system-wide unique id, unlike the single-row read, which
                    // keeps the table id.
                    comment.setId(Config.getCfg().tableToUniqueId(commentId,CommentCard.class));
                }
                else {
                    stdlog_.warn(new StringBuffer().append("The comment card ").
                                           append(commentId).
                                           append(" already retrieved. The SQL '").
                                           append(sql).
                                           append("' returns duplicate rows.").
                                           toString());
                }
            }
            rs.close();

            commentArray = new StorageManager.UnpackedStorableObject[commentVector.size()];
            for(int i = 0; i < commentVector.size(); i++) {
                comment = (CommentCard) commentVector.elementAt(i);
                commentArray[i] = new StorageManager.UnpackedStorableObject(comment);
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return commentArray;
    }


    /**
     * Write a comment card into the database. The run id and user id are derived from the given id.
     * <p>
     *
     * @param stmt database Statement
     * @param id the database id number of the object to be stored.
     * @param obj the object to be stored.
     *
     * @throws ObjectIOException if any low level problem or SQL exception occurs
     */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException {
        CommentCard comment = (CommentCard) obj.getObject();
        // Values follow comment_fields order: user id, run id, short comment NULL, body as long
        // comment, flag 1. Flag 1 is the value that splitObjIdWhereCondition filters on, so the
        // new row is visible to read, update and delete.
        StringBuffer sb = new StringBuffer();
        sb.append(userIdFromId(id));
        sb.append(",");
        sb.append(runIdFromId(id));
        sb.append(",");
        sb.append("NULL,");
        sb.append("'");
        // The body is passed through quoteSqlString before being placed between the single quotes.
        sb.append(TextUtils.quoteSqlString(comment.getBody()));
        sb.append("', 1 ");

        String sqlText = new StringBuffer().append("  \n INSERT INTO ").
                         append(Phase1SelectStmt.commentsTable.get()).
                         append(" (").append(comment_fields).
                         append(" ) ").append(" VALUES ").
                         append("(").append(sb.toString()).
                         append(" ) ").toString();
        stdlog_.debug(sqlText);

        try {
          stmt.executeUpdate(sqlText);
        }
        catch(SQLException e) {
          stdlog_.error("update error", e);
            ObjectIOException pae = new ObjectIOException(
                                           new StringBuffer().append("Error executing write: ").append(sqlText).toString());
            throw pae;
        }

    }

    /**
     * Method to update a comment card in the database, using the object's unique ID.
     *
     * @param stmt database statement
     * @param obj the comment card to be stored.
     *
     * @throws ObjectIOException a low level problem
     * @throws SQLException if the update fails
     */
    public void update(Statement stmt, StorableObject obj) throws ObjectIOException, SQLException {
        // The id here is the system-wide unique id and is converted to the table id before the run
        // and user are split out.
        CommentCard comment = (CommentCard) obj;
        StringBuffer sb = new StringBuffer();

        sb.append(COMMENT_LONG);
        sb.append(" = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(comment.getBody()));
        sb.append("',");
        sb.append(COMMENT_SHORT);
        sb.append(" = ");
        // Clearing the short comment matters: setCommentFields prefers the short one, so a stale
        // value would hide the new body.
        sb.append("NULL ");

        String sql = new StringBuffer().append("  \n UPDATE  ").
                     append(Phase1SelectStmt.commentsTable.get()).
                     append(" SET ").append(sb.toString()).
                     append(" WHERE ").
                     append(splitObjIdWhereCondition(Config.getCfg().uniqueToTableId(comment.getId()))).toString();
        stdlog_.debug(sql);
        stmt.executeUpdate(sql);
    }

    /**
     * Method to update a comment card in the database.
     *
     * @param stmt database statement
     * @param id the database id number of the object to be stored.
     * @param obj the object to be stored.
     *
     * @throws ObjectIOException if any low level problem or SQL exception occurs
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException {
        // Unlike update(Statement, StorableObject), id must already be the table-level composite
        // id.
        CommentCard comment = (CommentCard) obj.getObject();
        StringBuffer sb = new StringBuffer();

        sb.append(COMMENT_LONG);
        sb.append(" = ");
        sb.append("'");
        sb.append(TextUtils.quoteSqlString(comment.getBody()));
        sb.append("',");
        sb.append(COMMENT_SHORT);
        sb.append(" = ");
        // As in the other update, the short comment is cleared so the long comment is what later
        // reads return.
        sb.append("NULL ");

        String sqlText = new StringBuffer().append("  \n UPDATE  ").
                         append(Phase1SelectStmt.commentsTable.get()).
                         append(" SET ").append(sb.toString()).
                         append(" WHERE ").
                         append(splitObjIdWhereCondition(id)).toString();
        stdlog_.debug(sqlText);

        try {
          stmt.executeUpdate(sqlText);
        }
        catch(SQLException e) {
          stdlog_.error("update error", e);
            ObjectIOException pae = new ObjectIOException(
                                           new StringBuffer().append("Error executing write: ").append(sqlText).toString());
            throw pae;
        }

    }

    /**
     * Delete a comment card from the database, using its ID as the key
     *
     * @param stmt the statement handling the delete operation
     * @param id the uniqueId of the object to delete from the DB
     *
     * @throws ObjectIOException if the delete fails
     */
    public void delete(Statement stmt, long id)
                            throws ObjectIOException {
        // Only rows with flag 1 match. Rows with other flag values for the same run and user are
        // left untouched.
        String sqlText = new StringBuffer().append("  \n  \n DELETE ").
                         append(" FROM ").
                         append(Phase1SelectStmt.commentsTable.get()).
                         append(" WHERE ").
                         append(splitObjIdWhereCondition(id)).
                        toString();
        stdlog_.debug(sqlText);

        try {
            stmt.executeUpdate(sqlText);
        }
        catch(SQLException e) {
          stdlog_.error("delete error", e);
            ObjectIOException pae = new ObjectIOException(
                                           new StringBuffer().append("Error executing delete: ").append(sqlText).toString());
            throw pae;
        }
    }

    /**
     * Simple method wrapper around a part of SQL syntax
     *
     * @param id the uniqueId corresponding to the comment card to select for
     *
     * @return SQL syntax fragment
     */

    private String splitObjIdWhereCondition( long id) {
        // Example: id 42001234 gives "run_id = 42 AND user_id = 1234 AND comment_flag = 1". The
        // flag test makes rows with any other flag invisible to every keyed operation.
        return new StringBuffer().append(RUN_ID).
                        append(" = ").append(runIdFromId( id)).append(" AND    ").
                        append(USER_ID).append("  = ").
                        append(userIdFromId( id)).append(" AND    ").
                        append(COMMENT_FLAG).append("  = 1 ").
                        toString();

    }

    /**
     * Set the specific fields of a comment card. The short comment is used as body if present, otherwise the
     * long comment.
     *
     * @param  comment  the object to be set
     * @param  rs  the result set
     *
     * @throws SQLException if a column cannot be read
     */
    protected void setCommentFields(CommentCard comment, ResultSet rs) throws SQLException {
        // Columns are read by name, so the field order in comment_sql does not matter for reading.
        comment.setRunId(rs.getLong(RUN_ID));
        comment.setUserId(rs.getLong(USER_ID));
        String commentBody = rs.getString(COMMENT_SHORT);
        // Only SQL NULL falls back to the long comment. An empty short comment is used as the body
        // as it is.
        if(commentBody == null) {
            commentBody = rs.getString(COMMENT_LONG);
        }
        stdlog_.debug(new StringBuffer().append("-------------------------------------- >Set comment fields(body) with ").append(commentBody).toString());
        comment.setBody(commentBody);
    }
}
