/*
 * Maps rows of the programmes table, comma-joined to the cycles table, onto ObsProgramme objects,
 * and writes edited programmes back. Both read methods build on prog_sql plus cycle_join and fill
 * each object through setProgFields, which decodes the flags string with checkXmm, checkOpticon
 * and checkRrm. update goes the other way: it rebuilds the flags string from the object's three
 * booleans and issues a single UPDATE keyed by the table id derived from the object's unique id.
 * write and delete always throw ObjectIOException, and accept returns null. Callers obtain the
 * shared instance from getDbaseHandlerObsProgramme.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phrs.common.OpticonType;
import org.renvivel.ohs.phrs.common.RrmType;
import org.renvivel.ohs.phrs.common.XmmType;

/**
 * Handler for ObsProgramme rows joined with their cycle; writing and deleting are refused,
 * updating rewrites the metadata and flags.
 */
public class DbaseHandlerObsProgramme extends DbaseIOHandler {
    
    /**
     * Seventeen '0' characters; update() starts from this, so any flag positions not set below are
     * written back as '0', erasing what the row held.
     */
    public static final String BASIC_FLAG = "00000000000000000";
    
    /**
     * Shared by all instances; every generated SQL text is logged here at debug level before it
     * runs.
     */
    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerObsProgramme.class);
    /**
     * Holds the instance handed out by getDbaseHandlerObsProgramme; it stays null until the first
     * call.
     */
    private static DbaseHandlerObsProgramme singleton_ = null;
    /**
     * Positions in the flags string: 0 is XMM, 1 is Opticon, 2 is RRM. Reads in checkXmm,
     * checkOpticon and checkRrm and writes in update must agree.
     */
    public static final int XMM_FLAG_POS = 0;
    
    // column names of the programmes table
    public static final String FLAGS         = "flags";
    /**
     * Column of the cycles table, not the programmes table; prog_sql selects it through the join,
     * and setProgFields stores it as the cycle label.
     */
    public static final String CYCLE_LABEL   = "label";
    public static final String CYCLE_ID      = "cycle_id";
    public static final String PERIOD        = "period";
    public static final String PANEL         = "panel";
    public static final String SUBPANEL      = "subpanel";
    public static final String OPC_SUBPANEL  = "opc_subpanel";
    public static final String NUMBER        = "number";
    public static final String ID            = "id";
    public static final String TITLE         = "title";
    public static final String ATTACHMENTS   = "attachments";
    public static final String PROPOSALID    = "proposalID";
    public static final String PROPOSALCODE  = "proposal_code";
    public static final String POST_ADDRESS  = "post_address";
    public static final String EMAIL_ADDRESS = "email_address";
    /**
     * INDATE and PROCDATE hold numbers that are read with getLong and turned into dates by
     * StarcatDate; update never writes either of them.
     */
    public static final String INDATE        = "date_received";
    public static final String PROCDATE      = "date_processed";
    public static final String PRINTED       = "printed";
    public static final String IGNORED       = "ignored";
    public static final String OBSRUN        = "obs_runs_num";
    public static final String KEYPROG       = "key_prog";
    public static final String GTO           = "gto";
    
    // invariant parts of query to retrieve ObsProgramme
    protected static final String prog_sql =
    "SELECT " + "DISTINCT " +
    Phase1SelectStmt.programmesTable.get() + "." + "id" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "cycle_id" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "period" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "panel" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "subpanel" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "opc_subpanel" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "number" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "title" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "attachments" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "proposalID" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "proposal_code" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "post_address" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "flags" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "email_address" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "date_received" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "date_processed" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "printed" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "ignored" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "obs_runs_num" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "key_prog" + "," +
    Phase1SelectStmt.programmesTable.get() + "." + "gto" + "," +
    Phase1SelectStmt.cyclesTable.get() + "." + "label" +
    " FROM " +
    Phase1SelectStmt.programmesTable.get() + ", " +
    Phase1SelectStmt.cyclesTable.get() + " ";
    
    /**
     * Pairs each programme with its own cycle row. Without it, the comma join in prog_sql would
     * match every programme with every cycle, so both read methods add it to their WHERE clause.
     */
    protected static final String cycle_join =
    Phase1SelectStmt.programmesTable.get() + "." + "cycle_id" + " = " +
    Phase1SelectStmt.cyclesTable.get() + ".id " ;
    
    /**
     * Returns the class literal directly, with no lookup by name.
     */
    public Class getManagedClass() {
        return ObsProgramme.class;
    }
    
    public StorageManager.UnpackedStorableObject read(Statement statement,
                                                        long id)
    throws ObjectIOException, ObjectNotFoundException, SQLException {
        stdlog_.debug("read method: id " + id);
        ObsProgramme obj = (ObsProgramme) newInstance();
        StorageManager.UnpackedStorableObject ret = new StorageManager.UnpackedStorableObject(obj);
        
        // Both the id and the join must hold, so a programme whose cycle_id matches no cycle row
        // is reported as not found even though its row exists. For id 42 the tail reads "WHERE
        // <programmes>.id = 42 AND <programmes>.cycle_id = <cycles>.id".
        String toDo = prog_sql
        + " WHERE "
        + Phase1SelectStmt.programmesTable.get() + "." + "id" + " = " + id
        + " AND    "
        + cycle_join
        ;
        
        stdlog_.debug("sql statement: "+toDo);
        stdlog_.debug(toDo);
        ResultSet rs = statement.executeQuery(toDo);
        // Only the first row is used; any further rows are never read.
        boolean found = rs.next();
        if (!found) {
            throw new ObjectNotFoundException("Object not found in database");
        } else {
            // The unique id is derived from the id asked for, not from the row.
            obj.setId(Config.getCfg().tableToUniqueId(id, ObsProgramme.class));
            setProgFields(obj, rs);
        }
        rs.close();
        // Returns a new wrapper around the filled object.
        return new StorageManager.UnpackedStorableObject(obj);
    }
    
    public StorageManager.UnpackedStorableObject[] read(Statement statement,
                                                        String where,
                                                        String from
    )
    throws ObjectIOException, ObjectNotFoundException, SQLException {
        
        // A null from just adds no extra tables.
        if (from == null) {
            from = "";
        }
        
        StorageManager.UnpackedStorableObject[] ret = null;;
        ResultSet rs = null;
        
        // The caller's where is appended after AND and must be a valid condition; the from text
        // must begin with a comma to extend the table list.
        String toDo = prog_sql  + from
        + " WHERE "
        + cycle_join
        + " AND "
        + where ;
        stdlog_.debug(toDo);
        
        // This call sits outside the try, so a failing query reaches the caller without the stack
        // trace printed below.
        rs = statement.executeQuery(toDo);
        try {
            Vector objectVec = new Vector();
            // Objects keep the order in which the database returns the rows; the only
            // de-duplication is the DISTINCT in prog_sql.
            while (rs.next()) {
                ObsProgramme obj = (ObsProgramme) newInstance();
                objectVec.addElement(obj);
                // Here the unique id comes from the row's own id column, read as an int, because
                // no single id was asked for.
                obj.setId(Config.getCfg().tableToUniqueId(rs.getInt("id"), ObsProgramme.class));
                stdlog_.debug("prog retrieved:"+rs.getInt("id"));
                setProgFields(obj, rs);
            }
            rs.close();
            // No matching rows gives a zero-length array, not null and not
            // ObjectNotFoundException.
            ret = new StorageManager.UnpackedStorableObject[objectVec.size()];
            
            for(int i=0;i<objectVec.size();i++)
            {
                ObsProgramme obj =  (ObsProgramme) objectVec.elementAt(i);
                ret[i] = new StorageManager.UnpackedStorableObject(obj);
            }
        } catch (SQLException e) {
            // The same exception is rethrown after printing, so callers still see the original
            // SQLException.
            e.printStackTrace();
            throw e;
        }
        return ret;
    }
    
    /**
     * Reads every column by name, so the ResultSet must come from prog_sql, which is also what
     * supplies the cycle label.
     */
    protected void setProgFields(ObsProgramme obj, ResultSet rs) throws SQLException
    {
        obj.setPeriod(rs.getInt("period"));
        obj.setTableId(rs.getInt("id"));
        obj.setCycle(rs.getInt("cycle_id"));
        obj.setCycleLabel(rs.getString("label"));
        obj.setPanel(rs.getString("panel"));
        obj.setSubpanel(rs.getString("subpanel"));
        obj.setOpcSubpanel(rs.getInt("opc_subpanel"));
        obj.setNumber(rs.getInt("number"));
        obj.setTitle(rs.getString("title"));
        obj.setAttachments(rs.getInt("attachments"));
        obj.setProposalID(rs.getString("proposalID"));
        obj.setProposalCode(rs.getString("proposal_code"));
        obj.setPostAddr(rs.getString("post_address"));
        obj.setEmailAddr(rs.getString("email_address"));
        
        // The flags may be null or short; each check tests the length before reading its position,
        // so missing positions count as unset.
        String flags = rs.getString("flags");
        
        // Each check assigns true or false explicitly, so a flag value already on the object never
        // survives a read.
        checkOpticon(obj,flags);
        checkXmm(obj,flags);
        checkRrm(obj,flags);
        
        // The stored dates are numeric values converted through StarcatDate.
        obj.setInDate(org.renvivel.ohs.core.dbb.client.StarcatDate.fromStarcatDate((long)rs.getLong("date_received")));
        // Processed date, converted the same way as the received date above it.
        obj.setProcDate(org.renvivel.ohs.core.dbb.client.StarcatDate.fromStarcatDate((long)rs.getLong("date_processed")));
        // Read with getBoolean; update writes this column back as 1 or 0.
        obj.setIgnored(rs.getBoolean("ignored"));
        obj.setPrinted(rs.getInt("printed"));
        obj.setObsRunsNum(rs.getInt("obs_runs_num"));
        obj.setKeyprog(rs.getInt("key_prog"));
        obj.setGto(rs.getInt("gto"));
        
    }
    
    /**
     * Opticon lives at position 1. The length test makes a one-character string such as "0" give
     * false instead of throwing StringIndexOutOfBoundsException.
     */
    private void checkOpticon(final ObsProgramme obj, final String flags) {
        
        if (flags != null && flags.length() > 1 &&
        flags.charAt(1) == OpticonType.OPTICON_FLAG)
        {
            obj.setOpticon(true);
        } else {
            obj.setOpticon(false);
        }
    }
    
    /**
     * The length test makes an empty flags string count as not XMM.
     */
    private void checkXmm(final ObsProgramme obj, final String flags) {
        
        if (flags != null && flags.length() > 0 &&
        flags.charAt(XMM_FLAG_POS) == XmmType.XMM_FLAG)
        {
            obj.setXmm(true);
        } else {
            obj.setXmm(false);
        }
    }
    
    /**
     * RRM lives at position 2, so a string needs at least three characters; a two-character string
     * leaves rrm false.
     */
    private void checkRrm(final ObsProgramme obj, final String flags) {
        
        if (flags != null && flags.length() > 2 &&
        flags.charAt(2) == RrmType.RRM_FLAG)
        {
            obj.setRrm(true);
        } else {
            obj.setRrm(false);
        }
    }
    
    /**
     * Inserting programmes is refused for every input.
     */
    public void write(Statement statement,
                      long id,
                      StorageManager.UnpackedStorableObject objs)
    throws ObjectIOException {
        throw new ObjectIOException(
        "Operation not supported for this object");
    }
    
    /**
     * The id argument is not used; the row to change comes from the object's own unique id in the
     * other update.
     */
    public void update(Statement statement,
                       long id,
                       StorageManager.UnpackedStorableObject objs)
    throws ObjectIOException, SQLException {
        
        stdlog_.debug("update object");
        update(statement, objs.getObject());
        stdlog_.debug("update object done");
    }
    
    public void update(Statement statement,
                       StorableObject obj)
    throws ObjectIOException, SQLException {
        
        // Throws ClassCastException if the object is not an ObsProgramme.
        ObsProgramme prog = (ObsProgramme) obj;
        String sql;
        
        // Each flag is set to '1' when the matching property is true; flags that are false stay
        // '0'.
        StringBuffer flagBuf = new StringBuffer(BASIC_FLAG);
        stdlog_.debug("Initial flags:           "+flagBuf);
        if (prog.isOpticon()) {
            // replace(1, 2, "1") swaps exactly one character, so the string stays seventeen long.
            // With opticon and rrm true and xmm false, the final string is "01100000000000000".
            flagBuf.replace(1, 2, "1");
        }
        stdlog_.debug("Flags after opticon set: "+flagBuf);
        // Same single-character swap, at XMM_FLAG_POS.
        if (prog.isXmm()) {
            flagBuf.replace(XMM_FLAG_POS,
            XMM_FLAG_POS+1,
            "1");
        }
        stdlog_.debug("Flags after xmm set:     "+flagBuf);
        if (prog.isRrm()) {
            // Position 2, matching where checkRrm reads.
            flagBuf.replace(2, 3, "1");
        }
        stdlog_.debug("Flags after rrm set:     "+flagBuf);
        
        // Meta-data
        sql = "UPDATE " + Phase1SelectStmt.programmesTable.get() + " "
        + "SET "
        + PERIOD + " = " + prog.getPeriod() +", "
        + CYCLE_ID + " = " + prog.getCycle() +", "
        + PANEL + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(String.valueOf(prog.getPanel())) +"\', "
        + SUBPANEL + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(String.valueOf(prog.getSubpanel()))+"\', "
        + OPC_SUBPANEL + " = " + prog.getOpcSubpanel() +", "
        + PROPOSALID + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(String.valueOf(prog.getProposalID()))+"\', "
        + PROPOSALCODE + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(String.valueOf(prog.getProposalCode()))+"\', "
        + EMAIL_ADDRESS + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(prog.getEmailAddr())+"\', "
        + FLAGS + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(flagBuf.toString())+"\', "
        + TITLE + " = \'" + org.renvivel.ohs.core.utilities.TextUtils.quoteSqlString(prog.getTitle())+"\', "
        + IGNORED + " = " + (prog.getIgnored() ? 1 : 0) + ", "
        + PRINTED + " = " +  prog.getPrinted() + ", "
        + KEYPROG + " = " +  prog.getKeyprog() + ", "
        + GTO + " = " +  prog.getGto() + " "
        + "WHERE "
        + ID + " = " + org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(prog.getId())
        + "\n\n";
        
        // The SET list leaves out number, attachments, post_address, both dates and obs_runs_num,
        // so those columns keep their stored values.
        stdlog_.debug(sql);
        // An SQLException here reaches the caller unwrapped, as the throws clause allows, rather
        // than as ObjectIOException.
        statement.executeUpdate(sql);
    }
    
    /**
     * Deleting programmes is refused for every key.
     */
    public void delete(Statement statement,
                       long id)
    throws ObjectIOException {
        throw new ObjectIOException(
        "Operation not supported for this object");
    }
    
    /**
     * Returns null without calling the visitor.
     */
    public Object accept(BusinessVisitor visitor,
                         Object client)
    {
        return null;
    }
    
    
    /**
     * Lazily created and not synchronized; two threads calling at once can each create an
     * instance.
     */
    public static DbaseHandlerObsProgramme getDbaseHandlerObsProgramme(){
        if(singleton_ == null)
            singleton_ = new DbaseHandlerObsProgramme();
        // Every call after the first returns the same stored instance.
        return singleton_;
    }
    
}
