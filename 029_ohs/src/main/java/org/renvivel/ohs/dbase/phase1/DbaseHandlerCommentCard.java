package org.renvivel.ohs.dbase.phase1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.CommentCard;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Class that manages communications with the underlying
 * database.
 * This class maps onto the phase 1 database tables & columns.
 */

public class DbaseHandlerCommentCard extends DbaseIOHandler
{
    private static Category stdlog_;

    static{
        stdlog_ = Category.getInstance(DbaseHandlerCommentCard.class);
    }

    /**
     * Composite ids pack run_id and user_id into one long as runId * 1000000 + userId, so user ids
     * must stay below 1000000 to be split back out.
     */
    private static final int MAX_PHASE1_USER = 1000000;

    private static DbaseHandlerCommentCard singleton_ = new DbaseHandlerCommentCard();

    public static final String RUN_ID = "run_id";
    public static final String USER_ID = "user_id";

    public static final String COMMENT_SHORT = "comment_short";
    public static final String COMMENT_LONG = "comment_long";
    public static final String COMMENT_FLAG = "comment_flag";

    /**
     * Column order here fixes the VALUES order in write(): user_id, run_id, comment_short,
     * comment_long, comment_flag.
     */
    protected static final String comment_fields =
        Phase1SelectStmt.commentsTable.get() +
        ".user_id," + Phase1SelectStmt.commentsTable.get() +
        ".run_id," + Phase1SelectStmt.commentsTable.get() + ".comment_short," +
        Phase1SelectStmt.commentsTable.get() + ".comment_long," +
        Phase1SelectStmt.commentsTable.get() + ".comment_flag",
        comment_sql = "SELECT " + comment_fields + " FROM " +
        Phase1SelectStmt.commentsTable.get() + ' ';

    public Class getManagedClass(){
        return CommentCard.class;
    }

    /**
     * Return the 'original' runId from the unique int id
     * @param uniqueId the id a comment card was given in the RTSF
     */
    public static long runIdFromId(long uniqueId)
    {
        stdlog_.debug("original run id: " + uniqueId);
        // Example: id 45678000123 gives run id 45678.
        return uniqueId / MAX_PHASE1_USER;
    }

    /**
     * Return the 'original' userId from the unique int id
     * @param uniqueId the id a comment card was given in the RTSF
     */
    public static long userIdFromId(long uniqueId)
    {
        stdlog_.debug("original user id: " + uniqueId);
        // Example: id 45678000123 gives user id 123.
        return uniqueId % MAX_PHASE1_USER;
    }

    /**
     * Return the long id used to instantiate CommentCards
     * @param runId the unique runId in the RTSF
     * @param userId the unique userId in the RTSF
     */
    public static long idForPhase1Comment(long runId, long userId)
    {
        // Example: run 45678, user 123 gives 45678000123. Very large run ids overflow the long.
        return (runId * MAX_PHASE1_USER) + userId;
    }

    /**
     * This method reconstructs an
     * object from the database.
     * The method is always called with the subClass to which it
     * belongs. The method MUST know how to handle this subClass.
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
        throws ObjectIOException, ObjectNotFoundException, SQLException
    {
        CommentCard r = (CommentCard)newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(r);
        // Only rows with comment_flag = 1 match, so cards with any other flag are treated as not
        // found.
        String sql = comment_sql + " WHERE " + splitObjIdWhereCondition(id);

        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);

        if(!rs.next()){
            throw new ObjectNotFoundException("Object not found in database");
        }


        // The card keeps the table id given by the caller, unlike the multi-row read, which stores
        // the id converted by tableToUniqueId.
        r.setId(id);

        //retrieve comment value
        setCommentFields(r, rs);

        // A second row for the same run and user is an error rather than being silently ignored.
        if(rs.next()){
            throw new ObjectIOException("More than one row retrieved.");
        }

        rs.close();

        return new StorageManager.UnpackedStorableObject(r);
    }

    /**
     * This method returns an array of comment card objects matched by the
     * provided where & join clauses.  This is used for getting
     * the comment for a run, so runId should be used in
     * the whereClause, e.g. 'run_id = 45678'
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String joinClause)
        throws ObjectIOException, ObjectNotFoundException, SQLException
    {
        StorageManager.UnpackedStorableObject uso[] = null;
        // A null join clause becomes an empty string; whereClause is pasted in as given and must
        // not be null.
        String join = (joinClause == null) ? "" : joinClause;
        String sql = comment_sql + join + " WHERE " + whereClause;

        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);
        try
        {
            Vector ctsv = new Vector(), tids = new Vector();
            while(rs.next())
            {
                //get the id for this card, and make sure it hasn't been
                //retrieved already and added
                long runId = rs.getLong(RUN_ID), userId = rs.getLong(USER_ID),
                    id = idForPhase1Comment(runId, userId);
                // Rows are deduplicated on the composite id, so only the first row for each
                // run/user pair is kept.
                Long tval = new Long(id);
                if (!tids.contains(tval))
                {
                    tids.addElement(tval);

                    //request a new comment card to populate
                    CommentCard c = (CommentCard)newInstance();
                    ctsv.addElement(c);

                    //retrieve comment fields
                    setCommentFields(c, rs);

                    //set the unique id on the comment card
                    Config cfg = org.renvivel.ohs.persistence.Config.getCfg();
                    // The stored id is the unique id from the configuration, not the raw composite
                    // table id.
                    c.setId(cfg.tableToUniqueId(id, CommentCard.class));
                }
                else
                {
                    stdlog_.warn("The comment card " + id +
                                 " already retrieved. The SQL '" +
                                 sql + "' returns duplicate rows.");
                }
            }
            rs.close();

            //create the comment card storable objects array
            uso = new StorageManager.UnpackedStorableObject[ctsv.size()];
            for (int i = 0; i < ctsv.size(); i++)
            {
                CommentCard c = (CommentCard)ctsv.elementAt(i);
                uso[i] = new StorageManager.UnpackedStorableObject(c);
            }
        }
        catch(SQLException ex){
            // An SQL error while reading rows is printed and passed on to the caller.
            ex.printStackTrace();
            throw ex;
        }
        return uso;
    }

    /**
     * This method writes a comment card in the database
     * table pointed to by the configuration entries.
     */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
        throws ObjectIOException
    {
        CommentCard r = (CommentCard)obj.getObject();

        //insert fields
        StringBuffer values = new StringBuffer();
        // Values follow comment_fields: user_id, run_id, a NULL comment_short, the body bound to
        // the "?" in comment_long, and comment_flag 1.
        values.append(userIdFromId(id));
        values.append(","); //run_id
        values.append(runIdFromId(id));
        values.append(","); //comment_short
        values.append("NULL");
        // The body is always bound as a parameter into comment_long, so its quotes are never
        // pasted into the SQL.
        values.append(",?");
        values.append(", 1 "); //comment_flag

        String sql = "  \n INSERT INTO " + Phase1SelectStmt.commentsTable.get() + " (" +
            comment_fields + " )" + "  VALUES (" + values.toString() + " ) ";

        stdlog_.debug(sql);
        try{
            executeBodyUpdate(stmt, sql, r.getBody());
        }
        catch(SQLException ex){
            stdlog_.error("update error", ex);
            throw new ObjectIOException("Error executing write: " + sql);
        }
    }

    /**
     * This variant converts the card's unique id back to a table id before building the WHERE
     * condition, and lets SQLExceptions through.
     */
    public void update(Statement stmt, StorableObject so) throws
        ObjectIOException, SQLException {

        CommentCard r = (CommentCard)so;

        //insert fields
        StringBuffer values = new StringBuffer();
        values.append(COMMENT_LONG);
        values.append(" = ?,");
        values.append(COMMENT_SHORT);
        // comment_short is cleared, so the later read falls back to comment_long, which holds the
        // new body.
        values.append(" = NULL ");
        String sql = "  \n UPDATE  " + Phase1SelectStmt.commentsTable.get() +
            " SET " + values.toString() + " WHERE " +
            splitObjIdWhereCondition(Config.getCfg().uniqueToTableId(r.getId()));

        stdlog_.debug(sql);
        executeBodyUpdate(stmt, sql, r.getBody());
    }

    /**
     * This method updates the comment card.
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
        throws ObjectIOException
    {
        CommentCard r = (CommentCard)obj.getObject();

        //insert fields
        StringBuffer values = new StringBuffer();
        values.append(COMMENT_LONG);
        values.append(" = ?,");
        values.append(COMMENT_SHORT);
        values.append(" = NULL ");

        String sql = "  \n UPDATE  " + Phase1SelectStmt.commentsTable.get() +
            " SET " + values.toString() + " WHERE " +
            splitObjIdWhereCondition(id);

        stdlog_.debug(sql);
        try{
            executeBodyUpdate(stmt, sql, r.getBody());
        }
        catch(SQLException ex){
            stdlog_.error("update error", ex);
            throw new ObjectIOException("Error executing write: " + sql);
        }
    }

    /**
     * Deletes the comment card with the given id.
     * @exception ObjectIOException if an error occurs during the deletion of the data
     */
    public void delete(Statement stmt, long id) throws ObjectIOException
    {
        String sql = "  \n  \n DELETE  FROM " + Phase1SelectStmt.commentsTable.get() +
            " WHERE " + splitObjIdWhereCondition(id);

        stdlog_.debug(sql);
        try{
            stmt.executeUpdate(sql);
        }
        catch(SQLException ex){
            stdlog_.error("update error", ex);
            throw new ObjectIOException("Error executing write: " + sql);
        }
    }

    private static void executeBodyUpdate(Statement stmt, String sql, String body) throws SQLException{
        // The body is bound through a PreparedStatement on the same connection as stmt, so it runs
        // in that connection's transaction.
        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        try{
            ps.setString(1, body);
            ps.executeUpdate();
        }
        finally{
            ps.close();
        }
    }

    /**
     * Matches only flagged rows (comment_flag = 1), the same set that read and write use.
     */
    private final String splitObjIdWhereCondition(long id){
        StringBuffer whereCondition = new StringBuffer();
        whereCondition.append("run_id = ");
        whereCondition.append(runIdFromId(id));
        whereCondition.append(" AND    user_id  = ");
        whereCondition.append(userIdFromId(id));
        whereCondition.append(" AND    comment_flag  = 1 ");

        return whereCondition.toString();
    }

    /**
     * Sets the run id, user id and body of the comment card from the
     * current row. The body is comment_short, or comment_long if that is null.
     * @param c the comment card to set the fields for
     * @param rs the prepared and executed select statement
     */
    protected void setCommentFields(CommentCard c, ResultSet rs) throws SQLException
    {
        c.setRunId(rs.getLong(RUN_ID));
        c.setUserId(rs.getLong(USER_ID));

        // comment_short takes precedence; comment_long is used only when comment_short is null,
        // and the body may still be null if both are.
        String value = rs.getString(COMMENT_SHORT);
        if (value == null){
            value = rs.getString(COMMENT_LONG);
        }
        stdlog_.debug("-------------------------------------- >Set comment fields(body) with " + value );
        c.setBody(value);
    }
}
