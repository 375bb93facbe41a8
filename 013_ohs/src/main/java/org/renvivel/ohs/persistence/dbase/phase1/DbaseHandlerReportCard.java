package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;

import org.renvivel.ohs.dfs.ReportCard;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/** This class is used to handle the access and storage of the
 * individual report cards.
 */
public class DbaseHandlerReportCard extends DbaseIOHandler
{

    /** Multiplier used to combine a run id and a user id into a single
     * report card id.
     *@see ReportCard#getId
     *@see DbaseHandlerReportCard#idForPhase1Comment
     */
    private static final int MAX_PHASE1_USER = 1000000;

    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerReportCard.class);

    /** Singleton instance.
     *
     */
    private static DbaseHandlerReportCard singleton_ = new DbaseHandlerReportCard();

    /** This corresponds to the field 'run_id' in the database tables
     * described by {@link
     * Phase1SelectStmt#commentsTable
     * } and {@link
     * Phase1SelectStmt#ratedTable
     * }.
     */

    public static final String RUN_ID = "run_id";

    /** This corresponds to the field 'user_id' in the database tables
     * described by {@link
     * Phase1SelectStmt#commentsTable
     * } and {@link
     * Phase1SelectStmt#ratedTable
     * }.
     * @see ReportCard#setUserId
     */
    public static final String USER_ID = "user_id";

    /** Flag field of the comments table; the report card body is kept
     * in the rows where it is 0.
     *@see DbaseHandlerReportCard#COMMENT_LONG
     *@see DbaseHandlerReportCard#COMMENT_SHORT
     */
    public static final String COMMENT_FLAG = "comment_flag";

    /** Field holding the long text of the report card
     */
    public static final String COMMENT_LONG = "comment_long";

    /** Field holding the short text of the report card
     */
    public static final String COMMENT_SHORT = "comment_short";

    /** This corresponds to the field 'nights' in the database table
     * described by the class {@link
                * Phase1SelectStmt#ratedTable
     * }.
     * @see ReportCard#getNights
     */
    public static final String NIGHTS = "nights";
    /** This corresponds to the field 'grade' in the database table
     * described by the class {@link
                                       * Phase1SelectStmt#ratedTable
     * }.
     * @see ReportCard#setGrade
     */
    public static final String GRADE = "grade";

    /** This corresponds to the field 'conflicts' in the database table
     * described by the class {@link
     * Phase1SelectStmt#ratedTable
     * }.
     * @see ReportCard#setConflicts
     */
    public static final String CONFLICTS = "conflicts";

    /**
     * Column list for a select over both tables. It needs the join condition from
     * joinRatedComment, because comment_sql adds no WHERE clause.
     */
    protected static final String comment_fields =
                       new StringBuffer().append(
                               Phase1SelectStmt.commentsTable.get()).append(".").
                               append(RUN_ID).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(USER_ID).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_FLAG).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_LONG).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_SHORT).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(NIGHTS).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(GRADE).
                               toString();

    protected static final String comment_fields_only =
                       new StringBuffer().append(
                               Phase1SelectStmt.commentsTable.get()).append(".").
                               append(RUN_ID).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(USER_ID).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_FLAG).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_LONG).append(",").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_SHORT).
                               toString();

    protected static final String rated_fields =
                       new StringBuffer().append(
                               Phase1SelectStmt.ratedTable.get()).append(".").
                               append(RUN_ID).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(USER_ID).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(NIGHTS).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(GRADE).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(CONFLICTS).
                               toString();

    protected static final String comment_sql =
                       new StringBuffer().
                               append("SELECT ").
                               append(comment_fields).
                               append(" FROM ").
                               append(Phase1SelectStmt.commentsTable.get()).append(",").
                               append(Phase1SelectStmt.ratedTable.get()).append(" ").
                               toString();

    /**
     * The trailing space lets callers append a WHERE clause or further tables directly.
     */
    protected static final String rated_sql_ =
                       new StringBuffer().
                               append("SELECT ").
                               append(rated_fields).
                               append(" FROM ").
                               append(Phase1SelectStmt.ratedTable.get()).append(" ").
                               toString();

    /** The class that is managed by this object
     */
    public Class getManagedClass()
    {
        return  ReportCard.class;
    }

    /* Extracts the run id from a report card id ({@link ReportCard#getId}),
     * which combines the run id and the user id.
     * It is assumed that the user id never exceeds more than 6 digits.
     *@param id the ReportCard generated id
     *@return the run id component of the given id
     */
    public static long runIdFromId(long id)
    {
        // Integer division drops the user part: 42001234 / 1000000 gives run id 42.
        long runId = id / MAX_PHASE1_USER;
        return runId;
    }

    /* Extracts the user id from a report card id ({@link ReportCard#getId}),
     * which combines the run id and the user id.
     *@param id the ReportCard generated id
     *@return the user id component of the given id
     */
    public static long userIdFromId(long id)
    {
        // The remainder keeps the last six digits: 42001234 % 1000000 gives user id 1234.
        long userId = id % MAX_PHASE1_USER;
        return userId;
    }

    /* Combines a run id and a user id into a single report card id.
     *@param runId the run id
     *@param userId the user id
     *@return the combined report card id.
     */
    public static long idForPhase1Comment(long runId, long userId)
    {
        // The combined id is runId * 1000000 + userId; for example run 42 and user 1234 give
        // 42001234. A user id must stay within 0 to 999999, or it carries into the run id part and
        // the split functions no longer return the original pair.
        return (runId * MAX_PHASE1_USER + userId);
    }

    /** Retrieves one report card from the rated table and loads its body
     * from the comments table.
     *
     *@param stmt the statement used to run the queries
     *@param id the table id of the requested report card
     *@return the retrieved report card.
     *@exception ObjectNotFoundException if no matching row is found.
     */
    public  UnpackedStorableObject read(Statement stmt, long id) throws
            ObjectIOException, ObjectNotFoundException, SQLException
    {
        ReportCard reportCard = (ReportCard)newInstance();
        UnpackedStorableObject buf = new UnpackedStorableObject(reportCard);
        //query to retrieve card from the rated table;
        final String cardSql = new StringBuffer().
                               append(rated_sql_).
                               append(" WHERE ").
                               append(splitRunIdUserIdWhereCondition(id)).toString();

        stdlog_.debug(cardSql);
        ResultSet rs = stmt.executeQuery(cardSql);
        if (!rs.next())
        {
            rs.close();
            // The result set is closed before the exception leaves the method.
            throw new ObjectNotFoundException("Cannot  retrieve report card");
        }
        setRatedFields(reportCard, rs);
        // The combined table id is converted to the unique id that ReportCard carries from then
        // on.
        reportCard.setId(Config.getCfg().tableToUniqueId(id, ReportCard.class));
        rs.close();

        // This must follow setId and the close of rs: the body query is built from the card's id,
        // and it reuses the same Statement.
        loadReportCardBody(stmt, reportCard);

        buf = new UnpackedStorableObject(reportCard);
        return buf;

    }

    /**
     * Joins the two tables on both run id and user id, since together they identify one card.
     */
    private String joinRatedComment()
    {
        String join = new StringBuffer().append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(RUN_ID).append(" = ").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(RUN_ID).append(" AND ").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").
                               append(USER_ID).append(" = ").
                               append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(USER_ID).append(" ").toString();
        return join;
    }



    /** Retrieves the report cards matching the given condition from the
     * rated table and loads their bodies from the comments table.
     *@param stmt the statement used to run the queries.
     *@param whereClause a string containing the definition of the requested objects
     *which will be set as the where clause in an SQL command.
     *@param otherTables a string with other tables to be added to the FROM clause.
     * @return an array containing the requested report cards; of length 0 if
     * none are found, or null if reading the result fails.
     */

    public UnpackedStorableObject[] read(Statement stmt,
                                           String whereClause,
                                           String otherTables) throws
            ObjectIOException, ObjectNotFoundException, SQLException
    {

        UnpackedStorableObject reportCard_array[] = null;
        ReportCard reportCard = null;

        if (otherTables == null)
        {
            otherTables = "";
        }

        // otherTables is appended right after the rated table name with no separator of its own,
        // so a non-empty value must begin with a comma. The where clause is inserted as given.
        String sql = new StringBuffer().append(rated_sql_).append(otherTables).append(" WHERE ").append(whereClause).toString();
        stdlog_.info(sql);
        ResultSet rs = stmt.executeQuery(sql);

        try
        {

            Vector reportCard_vector = new Vector();

            Vector reportIdList = new Vector();
            while (rs.next())
            {
                // Get the id for the retrieved card.
                long reportId = idForPhase1Comment(
                                    rs.getLong(RUN_ID),
                                    rs.getLong(USER_ID));
                Long commentIdObj = new Long(reportId);
                // Rows that repeat a run id and user id pair are skipped with a warning, so the
                // first row for each card wins. contains on the Vector is a linear scan, so the
                // total cost grows with the square of the number of rows.
                if (!reportIdList.contains(commentIdObj))
                {
                    // Add id to the list, so that we are sure the same comment
                    // is not retrieved twice
                    reportIdList.addElement(commentIdObj);

                    reportCard = (ReportCard)newInstance();
                    reportCard_vector.addElement(reportCard);

                    // Set the rated fields for the new comment
                    setRatedFields(reportCard, rs);

                    // Set the correct ID of the ReportCard
                    reportCard.setId(Config.getCfg().tableToUniqueId(reportId, ReportCard.class));
                }
                else
                {
                    // The comment is already retrieved
                    stdlog_.warn("The report card " + reportId + " already retrieved. The SQL '" +
                               sql + "' returns duplicate rows."  );
                }
            }
            // The result set is closed before the bodies are loaded because loadReportCardBody
            // runs new queries on the same Statement, and a new query on a Statement closes its
            // open result set. This is why the cards are collected first and their bodies loaded
            // in a second pass.
            rs.close();

            // Load the comments body fields only

            for (int i = 0; i < reportCard_vector.size(); i++)
            {
                ReportCard report = (ReportCard)reportCard_vector.elementAt(i);
                loadReportCardBody(stmt, report);
            }

            // The array holds one entry per distinct card; when no rows match, its length is 0.
            reportCard_array = new UnpackedStorableObject[reportCard_vector.size()];

            for (int i = 0; i < reportCard_vector.size(); i++)
            {
                reportCard = (ReportCard)reportCard_vector.elementAt(i);
                reportCard_array[i] = new UnpackedStorableObject(reportCard);
            }
        }
        catch (SQLException sqle)
        {
            // A SQLException while reading rows is logged and not rethrown. The array is still
            // null at that point, so callers receive null rather than an empty array.
            stdlog_.error("Error retrieving card list: ", sqle);
        }

        return reportCard_array;
    }

    private void loadReportCardBody(Statement stmt, ReportCard report) throws SQLException, ObjectIOException
    {
        // getId holds the unique id set by tableToUniqueId; it is turned back into the combined
        // table id before it is split into run id and user id.
        final long id =  Config.getCfg().uniqueToTableId(report.getId());
        final String comment_sql = new StringBuffer().
                               append("SELECT ").
                               append(COMMENT_SHORT).append(",").
                               append(COMMENT_LONG).append("  FROM ").
                               append(Phase1SelectStmt.commentsTable.get()).append(" WHERE ").
                               append(splitRunIdUserIdWhereCondition(id)).
                               append(" AND ").append(COMMENT_FLAG).append(" = ").append(0).toString();
        stdlog_.info(comment_sql);
        ResultSet rs = stmt.executeQuery(comment_sql);
        if (!rs.next())
        {
            rs.close();
            // When no body row with flag 0 exists, reading the card inserts an empty one, so a
            // read can write to the comments table. The unique id is passed here, and
            // insertCommentRow converts it back to the table id.
            insertCommentRow(stmt, report.getId(), "");
        }
        else
        {
            setCommentFieldsOnly(report, rs);
            rs.close();
        }

    }

    /** Stores the body of the given report card as a new row of the
     * comments table.
     *
     *@param stmt the statement used to run the command.
     *@param oid the external persistence id of the object passed in to store.
     *@param buf the object to be written.
     *@see org.renvivel.ohs.dfs.ReportCard#getId
     */
    public void write(Statement stmt, long oid, UnpackedStorableObject buf) throws
            ObjectIOException
    {
        ReportCard reportCard = (ReportCard)buf.getObject();
        insertCommentRow(stmt, oid, reportCard.getBody());

    }

    private void insertCommentRow(Statement stmt, final long oid, final String reportCardBody) throws ObjectIOException
    {
        final StringBuffer sb = new StringBuffer();
        final long id =  Config.getCfg().uniqueToTableId(oid);
        // The values follow the order of comment_fields_only: run id, user id, flag 0, the body as
        // the only parameter in the long column, and NULL in the short column.
        sb.append((runIdFromId(id))).append(",").
                append(userIdFromId(id)).append(",").
                append(0).append(",").
                append("?").append(", ").append("NULL ");

        final String sqlText = new StringBuffer().
                               append("  \n INSERT INTO ").
                               append(Phase1SelectStmt.commentsTable.get()).append(" (").
                               append(comment_fields_only).append(" ) ").
                               append(" VALUES (").append(sb.toString()).append(" ) ").
                               toString();
        stdlog_.debug(sqlText);
        PreparedStatement ps = null;
        try
        {
            ps = stmt.getConnection().prepareStatement(sqlText);
            // The body is bound as a parameter, so quotes in the text need no escaping in the SQL.
            ps.setString(1, reportCardBody);
            ps.executeUpdate();
        }
        catch (SQLException sqle)
        {
            stdlog_.error("update error", sqle);
            // The SQLException is logged here. The rethrown ObjectIOException carries only the SQL
            // text.
            throw new ObjectIOException("Error executing write: " + sqlText);

        }
        finally
        {
            // Closing in finally releases the statement on both paths; an error on close is only
            // logged.
            closeQuietly(ps);
        }

    }

    private static void closeQuietly(PreparedStatement ps)
    {
        // A null statement is accepted, since preparation may have failed before ps was assigned.
        if (ps != null)
        {
            try
            {
                ps.close();
            }
            catch (SQLException e)
            {
                stdlog_.warn("Error closing statement", e);
            }
        }
    }

    public void update(Statement stmt, StorableObject buf) throws
            ObjectIOException, SQLException
    {

        ReportCard reportCard = (ReportCard)buf;

        final long id =  Config.getCfg().uniqueToTableId(reportCard.getId());

        StringBuffer sb = new StringBuffer();

        // The new body goes into the long column and the short column is cleared. Readers prefer
        // the short column, so a stale short text would otherwise hide the update.
        sb.append(COMMENT_LONG).append(" = ?").append(",").
                append(COMMENT_SHORT).append(" = NULL ");

        // Updates the comments table and the rated table in one command
        final String sql =
                           new StringBuffer().
                           append("  \n UPDATE  ").
                           append(Phase1SelectStmt.commentsTable.get()).append(" SET ").
                           append(sb.toString()).append(" WHERE ").
                           append(splitRunIdUserIdWhereCondition(id)).append(" AND ").
                           append(COMMENT_FLAG).append(" = ").append(0).append(" \n").
                           append("UPDATE ").
                           append(Phase1SelectStmt.ratedTable.get()).append(" SET ").
                           append(NIGHTS).append(" = ").
                           append(reportCard.getNights()).append(",").
                           append(GRADE).append(" = ").
                           append(reportCard.getGrade()).append(",").
                           append(CONFLICTS).append(" = ").
                           append(reportCard.getIntConflicts()).append(" WHERE ").
                           append(splitRunIdUserIdWhereCondition(id)).
                           toString();
        stdlog_.debug(sql);
        // Unlike the other overloads, a failure to prepare or execute propagates as a SQLException
        // instead of being wrapped in an ObjectIOException.
        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        try
        {
            ps.setString(1, reportCard.getBody());
            ps.executeUpdate();
        }
        finally
        {
            closeQuietly(ps);
        }

    }

    /** Updates the body of the report card in the comments table and its
     * nights and grade in the rated table.
     *@param stmt the statement used to run the command.
     *@param oid the id of the report card to update.
     *@param obj the object to be written.
     *@see org.renvivel.ohs.dfs.ReportCard#getId
     */

    public void update(Statement stmt, long oid, UnpackedStorableObject obj) throws
            ObjectIOException
    {
           ReportCard reportCard = (ReportCard)obj.getObject();

           StringBuffer sb = new StringBuffer();

           // Same as the other update: the body goes in the long column and the short column is
           // set to NULL so that readers fall back to the long text.
           sb.append(COMMENT_LONG).append(" = ?").append(",").
                   append(COMMENT_SHORT).append(" = NULL ");

           // The oid is the table id that the storage manager passes in. It is split into run id
           // and user id as it is, and conflicts are not written here.
           final String sqlText =
                              new StringBuffer().
                              append("  \n UPDATE  ").
                              append(Phase1SelectStmt.commentsTable.get()).append(" SET ").
                              append(sb.toString()).append(" WHERE ").
                              append(splitRunIdUserIdWhereCondition(oid)).append(" AND ").
                              append(COMMENT_FLAG).append(" = ").append(0).append(" \n").
                              append("UPDATE ").
                              append(Phase1SelectStmt.ratedTable.get()).append(" SET ").
                              append(NIGHTS).append(" = ").
                              append(reportCard.getNights()).append(",").
                              append(GRADE).append(" = ").
                              append(reportCard.getGrade()).append(" WHERE ").
                              append(RUN_ID).append(" = ").
                              append(runIdFromId(oid)).
                              append(" AND    ").
                              append(USER_ID).append("  = ").
                              append(userIdFromId(oid)).
                              toString();
           stdlog_.debug(sqlText);
           PreparedStatement ps = null;
           try
           {
               ps = stmt.getConnection().prepareStatement(sqlText);
               ps.setString(1, reportCard.getBody());
               ps.executeUpdate();
           }
           catch (SQLException sqle)
           {
               stdlog_.error("update error", sqle);
               throw new ObjectIOException("Error executing write: " + sqlText);

           }
           finally
           {
               closeQuietly(ps);
           }

    }

    /** Deletes the comment row of the report card with the given id.
     *@param h the statement used to run the command
     *@param oid the id of the report card
     */
    public void delete(Statement h, long oid) throws ObjectIOException
    {
        final String sqlText = new StringBuffer().
                               append(" \n DELETE  FROM ").
                               append(Phase1SelectStmt.commentsTable.get()).append(" WHERE ").
                               append(splitRunIdUserIdWhereCondition(oid)).append(" AND ").
                               append(COMMENT_FLAG).append(" = ").append(0).
                               toString();

        stdlog_.debug(sqlText);
        try
        {
            // Only the comment row with flag 0 is targeted; the rated table is not changed here.
            h.executeUpdate(sqlText);
        }
        catch (SQLException sqle)
        {
            stdlog_.error("update error", sqle);
            throw new ObjectIOException("Error executing write: " + sqlText);

        }

    }

    /**
     * The run and user columns are qualified with the rated table name, and only rows with comment
     * flag 0 are matched.
     */
    private String splitObjIdWhereCondition(long oid)
    {
        return new StringBuffer().
                               append(Phase1SelectStmt.ratedTable.get()).append(".").append(RUN_ID).append(" = ").
                               append(runIdFromId(oid)).
                               append(" AND    ").
                               append(Phase1SelectStmt.ratedTable.get()).append(".").append(USER_ID).append("  = ").
                               append(userIdFromId(oid)).
                               append(" AND    ").append(Phase1SelectStmt.commentsTable.get()).append(".").
                               append(COMMENT_FLAG).append("  = ").append(0).append(" ").
                               toString();
    }

    /**
     * The column names are unqualified, so this condition fits statements that name a single
     * table.
     */
    private String splitRunIdUserIdWhereCondition(long oid)
    {
        return new StringBuffer().
                               append(RUN_ID).append(" = ").
                               append(runIdFromId(oid)).
                               append(" AND    ").
                               append(USER_ID).append("  = ").
                               append(userIdFromId(oid)).toString();
    }

    /** Fills the report card from a row of the joined comments and rated
     * tables described by {@link
                                     * Phase1SelectStmt#commentsTable
     * } and {@link
     * Phase1SelectStmt#ratedTable
     * }. The short comment is used as body if present, the long one otherwise.

     *@param reportCard the object to be filled from the row
     *@param rs the result set positioned on the row
     *@exception SQLException if reading the row fails.
     *@see ReportCard#setNights
     *@see ReportCard#setGrade
     *@see ReportCard#setBody
     */
    protected void setCommentFields(ReportCard reportCard, ResultSet rs) throws SQLException
    {
        // Columns are read by name, so the row must carry both the comment and the rated columns,
        // as comment_fields selects.
        reportCard.setRunId(rs.getLong(RUN_ID));
        reportCard.setUserId(rs.getLong(USER_ID));
        reportCard.setNights(rs.getInt(NIGHTS));
        reportCard.setGrade(rs.getInt(GRADE));
        String commentBody = rs.getString(COMMENT_SHORT);
        if (commentBody == null)
            commentBody = rs.getString(COMMENT_LONG);

        reportCard.setBody(commentBody);
    }

    protected void setCommentFieldsOnly(ReportCard reportCard, ResultSet rs) throws
            SQLException
    {
        // The short comment wins when present; the long comment is used only when the short one is
        // NULL.
        String commentBody = rs.getString(COMMENT_SHORT);
        if (commentBody == null)
            commentBody = rs.getString(COMMENT_LONG);

        reportCard.setBody(commentBody);
    }

    /** Fills the report card from a row of the table described by {@link
                                     * Phase1SelectStmt#ratedTable
     * }
     *@param reportCard the object to be filled from the row
     *@param rs the result set positioned on the row
     *@exception SQLException if reading the row fails.
     */
    protected void setRatedFields(ReportCard reportCard, ResultSet rs) throws
            SQLException
    {
        // All five rated columns must be present in the row, as rated_fields selects them.
        reportCard.setRunId(rs.getLong(RUN_ID));
        reportCard.setUserId(rs.getLong(USER_ID));
        reportCard.setNights(rs.getInt(NIGHTS));
        reportCard.setGrade(rs.getInt(GRADE));
        reportCard.setConflicts(rs.getInt(CONFLICTS));
    }

}
