package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.ProposalSummaryDBFields;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * ProposalSummaryDBFields persistence handler class. Extends
 * DbaseIOHandler to include the handling of proposal summaries. Provides all
 * the SQL string building and type conversions such that the proposal summary
 * can be stored in a relational database.
 * 
 */
public class DbaseHandlerProposalSummaryDBFields extends DbaseIOHandler
{
    /*---------------------------------------------------------------*
     * CLASS VARIABLES
     *---------------------------------------------------------------*/
    private static Logger stdlog_ = Logger
            .getLogger(DbaseHandlerProposalSummaryDBFields.class);

    /**
     * Specification of the class to be handled by this handler
     */
    public Class getManagedClass()
    {
        return ProposalSummaryDBFields.class;
    }

    /**
     * singleton object
     */
    private static DbaseHandlerProposalSummaryDBFields singleton_ = null;

    /**
     * proposal result 
     */
    private static final String PROPOSAL_RESULT = "proposal_result";
    
    /**
     * CLI: Alias for unique identifier attribute
     */
    public static final String ID = "id";

    /**
     * CLI: LatexSource of the proposal
     */
    public static final String LATEX_SOURCE = "latex_source";
    

    /**
     * CLI: Alias for the summary of the proposal
     */
    public static final String SUMMARY = "summary";

    /**
     * CLI: cycle label .
     */
    public static final String CYCLE_LABEL = "cycle_label";

    /**
     * CLI: Alias for submitter user name of the proposal
     */
    public static final String SUBMITTER_USERNAME = "submitter";

    /**
     * CLI: Alias for PIUser name of the proposal
     */
    public static final String PI_USERNAME = "pi";

    /**
     * CLI: status of the Proposal
     */
    public static final String STATUS = "status";

    /**
     * CLI: date received
     */
    public static final String DATE_REC = "date_received";

    /**
     * CLI: proposal code
     */
    public static final String PROP_CODE = "proposal_code";

    /**
     * CLI: Proposal id
     */
    public static final String PROP_ID = "prog_id";

    /**
     * CLI: proposal type
     */
    public static final String PROPOSAL_TYPE = "proposal_type";

    /**
     * CLI: panel
     */
    private static final String PANEL = "panel";

    /**
     * SQL fields
     */
    protected static final String prog_sql = "SELECT DISTINCT "
            + Phase1SelectStmt.proposalSummaryTable.get() + "."
            + ID + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + DATE_REC
            + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + SUBMITTER_USERNAME
            + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + PI_USERNAME + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + PROP_ID
            + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + PROP_CODE + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + PROPOSAL_RESULT + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + STATUS
            + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + PROPOSAL_TYPE + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + PANEL + ","
            + Phase1SelectStmt.proposalSummaryTable.get()
            + "."
            + CYCLE_LABEL + "\n FROM "
            + Phase1SelectStmt.proposalSummaryTable.get() + " ";

    /**
     * Construct object from input parameters.
     * 
     * @param stmt
     *            reference to open SQL statement
     * @param objId
     *            proposal-id for object
     * 
     * @return UnpackedStorableObject of type ProposalSummaryDBFields
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long objId) throws ObjectIOException,
            ObjectNotFoundException, SQLException
    {

        // objId is the table id; it is mapped to the unique id only after the row is found.
        stdlog_.debug("read method: id " + objId);
        ProposalSummaryDBFields prog = (ProposalSummaryDBFields) newInstance();
        // This wrapper is discarded; the returned one is created after the fields are set.
        new StorageManager.UnpackedStorableObject(prog);

        // The id column is qualified with the table name so that it stays unambiguous if tables
        // are added to the query.
        String sql = prog_sql + " WHERE "
                + Phase1SelectStmt.proposalSummaryTable.get() + "." + ID
                + " = " + objId;

        stdlog_.debug("sql statement: " + sql);

        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);
        // Only the first matching row is used; when none match, ObjectNotFoundException is thrown.
        if (rs.next())
        {
            // There is a dataset

            prog.setId(Config.getCfg().tableToUniqueId(objId, ProposalSummaryDBFields.class));
            setProgFields(prog, rs);

        }
        else
        {
            // No dataset, return error
            throw new ObjectNotFoundException("Object not found in database");
        }

        rs.close();
        return new StorageManager.UnpackedStorableObject(prog);
    }

    /**
     * Construct object(s) from input parameters. If multiple sets of objects
     * are returned these will be returned unpacked in the array.
     * 
     * @param stmt
     *            reference to open JDBC SQL statement
     * @param whereClause
     *            valid SQL where clause to be applied.
     * @param otherTables
     *            comma seperated list of additional tables to be accessed using
     *            statement.
     * 
     * @return UnpackedStorableObject array of ProposalSummaryDBFields
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause,
            String otherTables) throws ObjectIOException, ObjectNotFoundException,
            SQLException
    {

        // A null table list becomes empty so the text "null" is not put into the SQL.
        if (otherTables == null)
            otherTables = "";
        StorageManager.UnpackedStorableObject[] prog_array = null;
        ProposalSummaryDBFields prog = null;

        // otherTables follows the FROM table name directly and must carry its own leading comma.
        String sql = prog_sql + otherTables + "\n WHERE " + whereClause;
        stdlog_.debug(sql);
        ResultSet rs = stmt.executeQuery(sql);
        Vector<ProposalSummaryDBFields> prog_vector = new Vector<ProposalSummaryDBFields>();

        while (rs.next())
        {
            prog = (ProposalSummaryDBFields) newInstance();
            prog_vector.addElement(prog);

            // Each row's table id is converted to a unique id for the ProposalSummaryDBFields
            // class.
            prog.setId(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId(rs
                    .getInt(ID), ProposalSummaryDBFields.class));
            stdlog_.debug("prog retrieved:" + rs.getInt(ID));
            setProgFields(prog, rs);
        }
        rs.close();
        // The array has exactly one entry per row and is empty, not null, when no rows match.
        prog_array = new StorageManager.UnpackedStorableObject[prog_vector.size()];

        for (int i = 0; i < prog_vector.size(); i++)
        {
            prog = prog_vector.elementAt(i);
            prog_array[i] = new StorageManager.UnpackedStorableObject(prog);
        }

        return prog_array;
    }

    //--------------------------------------------------
    // SQL for programme information
    //--------------------------------------------------
    protected void setProgFields(ProposalSummaryDBFields prog, ResultSet rs)
            throws SQLException
    {
        // The id column is also stored as the message id.
        prog.setMessageId(rs.getInt(ID));
        prog.setProposalResult(rs.getString(PROPOSAL_RESULT));
        prog.setCycleLabel(rs.getString(CYCLE_LABEL));
        // Date received is read as a long number, not as an SQL date.
        prog.setDateReceived(rs.getLong(DATE_REC));
        prog.setPiUserName(rs.getString(PI_USERNAME));
        // The submitter column is stored as the email.
        prog.setEmail(rs.getString(SUBMITTER_USERNAME));
        prog.setStatus(rs.getInt(STATUS));
        
        prog.setProposalId(rs.getLong(PROP_ID));
        prog.setProposalCode(rs.getString(PROP_CODE));
        prog.setProposalType(rs.getInt(PROPOSAL_TYPE));
        prog.setPanel(rs.getString(PANEL));
    }

    //-----------------------------------
    // Insert method not supported
    // ----------------------------------

    /**
     * Operation not supported
     */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException
    {
        // Inserting proposal summaries is always refused through this handler.
        throw new ObjectIOException("Operation not supported for this object");
    }

    /**
     * Update table entry, overwriting any existing entry for this object's ID.
     * 
     * @param stmt
     *            reference to open JDBC SQL statement
     * @param id
     *            identification of the object
     * @param objSpec
     *            UnpackedStorableObject representing the proposal summary
     */
    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject objSpec)
            throws ObjectIOException, SQLException
    {
        stdlog_.debug("update object");
        StorableObject obj = objSpec.getObject();
        // The id argument is ignored; the row to change is found from the object's own unique id.
        update(stmt, obj);
        stdlog_.debug("update object done");

    }

    /**
     * Update table entry, overwriting any existing entry for this object's ID.
     * 
     * @param stmt
     *            reference to open JDBC SQL statement
     * @param obj
     *            object representing the proposal summary
     */
    public void update(Statement stmt, StorableObject obj)
            throws ObjectIOException, SQLException
    {

        
        ProposalSummaryDBFields op = (ProposalSummaryDBFields) obj;

        StringBuffer sb = new StringBuffer();

        // Every listed column is overwritten, so fields left unset on the object replace the
        // stored values. Text values are escaped and quoted; numbers are not.
        String sql = "UPDATE " + Phase1SelectStmt.proposalSummaryTable.get() + " " + "SET "
        + CYCLE_LABEL + " = '" + TextUtils.quoteSqlString(op.getCycleLabel()) + "', "
        + SUBMITTER_USERNAME + " = '" + TextUtils.quoteSqlString(op.getEmail()) + "', "
        + PANEL + " = '" + TextUtils.quoteSqlString(op.getPanel()) + "', "
        + PI_USERNAME + " = '" + TextUtils.quoteSqlString(op.getPiUserName()) + "', "
        + STATUS + " = " + op.getStatus() + ", "
        + PROPOSAL_TYPE + " = " + op.getProposalType() + ", "
        + DATE_REC + " = " + op.getDateReceived() + ", "
        + PROP_ID + " = " + op.getProposalId() + ", "
        + PROP_CODE + " = '" + TextUtils.quoteSqlString(op.getProposalCode()) + "', "
        + PROPOSAL_RESULT + " = '" + TextUtils.quoteSqlString(op.getProposalResult()) + "'" 
        + "\n" + " WHERE " + ID + " = "
        + Config.getCfg().uniqueToTableId(op.getId()) + "\n" + "\n";

        stdlog_.debug(sql);
        // SQL errors reach the caller as SQLException and are not wrapped.
        stmt.executeUpdate(sql);

    }

    /**
     * Operation not supported
     */
    public void delete(Statement stmt, long id) throws ObjectIOException
    {
        // Deleting proposal summaries is always refused through this handler.
        throw new ObjectIOException("Operation not supported for this object");
    }

    public Object accept(BusinessVisitor v, Object arg)
    {
        // Visitors are not supported; this always returns null.
        return null;
    }

    /**
     * Get singleton instance
     */
    public static DbaseHandlerProposalSummaryDBFields getDbaseHandlerProposalSummaryDBFields()
    {
        // Lazy creation without synchronisation; parallel first calls could each create an
        // instance.
        if (singleton_ == null)
        {
            singleton_ = new DbaseHandlerProposalSummaryDBFields();
        }
        return singleton_;
    }

}
