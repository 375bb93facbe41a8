package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.utilities.TextUtils;

public class DbaseHandlerObsProgramme extends DbaseIOHandler {

    /**
     * The logger's class is resolved through classForName and cached in
     * dbaseHandlerObsProgrammeClass. That field has no initializer, so it is still null when this
     * line runs.
     */
    private static Category stdlog_ = Category.getInstance(DbaseHandlerObsProgramme.dbaseHandlerObsProgrammeClass != null ? DbaseHandlerObsProgramme.dbaseHandlerObsProgrammeClass : (DbaseHandlerObsProgramme.dbaseHandlerObsProgrammeClass = classForName("org.renvivel.ohs.dbase.phase1.DbaseHandlerObsProgramme")));

    /**
     * Created on the first call to getDbaseHandlerObsProgramme and reused after that.
     */
    private static DbaseHandlerObsProgramme singleton_ = null;

    /**
     * The column-name constants serve both as names in the generated SQL and as ResultSet labels
     * in setProgFields. CYCLE_LABEL is a column of the cycles table; all the others belong to the
     * programmes table.
     */
    public static final String CYCLE_LABEL = "label";

    public static final String CYCLE_ID = "cycle_id";

    public static final String PERIOD = "period";

    public static final String PANEL = "panel";

    public static final String SUBPANEL = "subpanel";

    public static final String OPC_SUBPANEL = "opc_subpanel";

    public static final String NUMBER = "number";

    public static final String ID = "id";

    public static final String TITLE = "title";

    public static final String ATTACHMENTS = "attachments";

    public static final String PROPOSALID = "proposalID";

    public static final String POST_ADDRESS = "post_address";

    public static final String EMAIL_ADDRESS = "email_address";

    public static final String INDATE = "date_received";

    public static final String PROCDATE = "date_processed";

    public static final String PRINTED = "printed";

    public static final String IGNORED = "ignored";

    public static final String OBSRUN = "obs_runs_num";

    public static final String KEYPROG = "key_prog";

    public static final String GTO = "gto";

    /**
     * Every column is qualified with the programmes table name, and the cycle label is added from
     * the cycles table. FROM lists both tables without a join condition, so every query must add
     * cycle_join in its WHERE clause or each programme is paired with every cycle. The table names
     * are read once, when the class is initialized.
     */
    protected static final String prog_sql = "SELECT DISTINCT " + Phase1SelectStmt.programmesTable.get() + "." + ID + "," + Phase1SelectStmt.programmesTable.get() + "." + CYCLE_ID + "," + Phase1SelectStmt.programmesTable.get() + "." + PERIOD + "," + Phase1SelectStmt.programmesTable.get() + "." + PANEL + "," + Phase1SelectStmt.programmesTable.get() + "." + SUBPANEL + "," + Phase1SelectStmt.programmesTable.get() + "." + OPC_SUBPANEL + "," + Phase1SelectStmt.programmesTable.get() + "." + NUMBER + "," + Phase1SelectStmt.programmesTable.get() + "." + TITLE + "," + Phase1SelectStmt.programmesTable.get() + "." + ATTACHMENTS + "," + Phase1SelectStmt.programmesTable.get() + "." + PROPOSALID + "," + Phase1SelectStmt.programmesTable.get() + "." + POST_ADDRESS + "," + Phase1SelectStmt.programmesTable.get() + "." + EMAIL_ADDRESS + "," + Phase1SelectStmt.programmesTable.get() + "." + INDATE + "," + Phase1SelectStmt.programmesTable.get() + "." + PROCDATE + "," + Phase1SelectStmt.programmesTable.get() + "." + PRINTED + "," + Phase1SelectStmt.programmesTable.get() + "." + IGNORED + "," + Phase1SelectStmt.programmesTable.get() + "." + OBSRUN + "," + Phase1SelectStmt.programmesTable.get() + "." + KEYPROG + "," + Phase1SelectStmt.programmesTable.get() + "." + GTO + "," + Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL + " FROM " + Phase1SelectStmt.programmesTable.get() + ", " + Phase1SelectStmt.cyclesTable.get() + " ";

    /**
     * Ends with a space so that further conditions can be appended directly.
     */
    protected static final String cycle_join = Phase1SelectStmt.programmesTable.get() + "." + CYCLE_ID + " = " + Phase1SelectStmt.cyclesTable.get() + ".id ";

    public Class getManagedClass() {
        return obsProgrammeClass != null ? obsProgrammeClass : (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"));
    }

    /**
     *  read 1 object from database
     */
    public UnpackedStorableObject read(Statement stmt, long id) throws ObjectIOException, ObjectNotFoundException, SQLException {
        stdlog_.debug("read method: id " + id);
        ObsProgramme prog = (ObsProgramme) newInstance();
        UnpackedStorableObject result = new UnpackedStorableObject(prog);
        // For table id 12 this appends "WHERE <programmes>.id = 12 AND <programmes>.cycle_id =
        // <cycles>.id" to prog_sql.
        String sqlCommand = prog_sql + " WHERE " + Phase1SelectStmt.programmesTable.get() + "." + ID + " = " + id + " AND    " + cycle_join;
        stdlog_.debug("sql statement: " + sqlCommand);
        ResultSet rset = stmt.executeQuery(sqlCommand);
        // Only the first matching row is used. When there is no row, ObjectNotFoundException is
        // thrown before the result set is closed.
        if (!rset.next()) throw new ObjectNotFoundException("Object not found in database");
        // The id passed in is the table id, and the object stores it converted to a unique id.
        prog.setId(Config.getCfg().tableToUniqueId(id, obsProgrammeClass != null ? obsProgrammeClass : (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))));
        setProgFields(prog, rset);
        rset.close();
        return new UnpackedStorableObject(prog);
    }

    /**
     * joined is inserted between the FROM list and WHERE, so it must continue the table list, for
     * example starting with a comma. selection follows "AND" and must be a non-empty bare
     * condition.
     */
    public UnpackedStorableObject[] read(Statement stmt, String selection, String joined) throws ObjectIOException, ObjectNotFoundException, SQLException {
        if (joined == null) joined = "";
        UnpackedStorableObject[] resultArray = null;
        Vector<ObsProgramme> vec = null;
        // The join condition comes first and is combined with the caller's condition by AND, so
        // the cycle pairing always applies.
        String sql = prog_sql + joined + " WHERE " + cycle_join + " AND " + selection;
        stdlog_.debug("read method: objs from Select: " + sql);
        ResultSet rset = stmt.executeQuery(sql);
        try {
            ObsProgramme prog;
            vec = new Vector<ObsProgramme>();
            // Builds one ObsProgramme per row in row order; an empty result gives a zero-length
            // array, not null.
            while (rset.next()) {
                prog = (ObsProgramme) newInstance();
                vec.addElement(prog);
                // The row's own id column, converted to a unique id, becomes the object id.
                prog.setId(Config.getCfg().tableToUniqueId(rset.getInt(ID), obsProgrammeClass != null ? obsProgrammeClass : (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme"))));
                stdlog_.debug("prog retrieved:" + rset.getInt(ID));
                setProgFields(prog, rset);
            }
            ;
            rset.close();
            resultArray = new UnpackedStorableObject[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                prog = (ObsProgramme) vec.elementAt(i);
                resultArray[i] = new UnpackedStorableObject(prog);
            }
            ;
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return resultArray;
    }

    /**
     * Reads columns by label, so the row must come from a query built on prog_sql.
     */
    protected void setProgFields(ObsProgramme prog, ResultSet rset) throws SQLException {
        prog.setPeriod(rset.getInt(PERIOD));
        prog.setCycle(rset.getInt(CYCLE_ID));
        prog.setCycleLabel(rset.getString(CYCLE_LABEL));
        prog.setPanel(rset.getString(PANEL));
        prog.setSubpanel(rset.getString(SUBPANEL));
        prog.setOpcSubpanel(rset.getInt(OPC_SUBPANEL));
        prog.setNumber(rset.getInt(NUMBER));
        prog.setTitle(rset.getString(TITLE));
        prog.setAttachments(rset.getInt(ATTACHMENTS));
        prog.setProposalID(rset.getString(PROPOSALID));
        prog.setPostAddr(rset.getString(POST_ADDRESS));
        prog.setEmailAddr(rset.getString(EMAIL_ADDRESS));
        // Both date columns hold milliseconds since the epoch as a long; an SQL NULL reads as 0
        // and becomes the epoch itself.
        prog.setInDate(new Date(rset.getLong(INDATE)));
        prog.setProcDate(new Date(rset.getLong(PROCDATE)));
        // Read as a boolean, matching the 1 or 0 that update writes.
        prog.setIgnored(rset.getBoolean(IGNORED));
        prog.setPrinted(rset.getInt(PRINTED));
        prog.setObsRunsNum(rset.getInt(OBSRUN));
        prog.setKeyprog(rset.getInt(KEYPROG));
        prog.setGto(rset.getInt(GTO));
    }

    public void write(Statement stmt, long id, UnpackedStorableObject objToStore) throws ObjectIOException {
        throw new ObjectIOException("Operation not supported for this object");
    }

    /**
     * The id argument is ignored; the row is chosen by the object's own id.
     */
    public void update(Statement stmt, long id, UnpackedStorableObject objToStore) throws ObjectIOException, SQLException {
        stdlog_.debug("update object");
        update(stmt, objToStore.getObject());
        stdlog_.debug("update object done");
    }

    /**
     * Only period, cycle, panel, subpanel, OPC subpanel, proposal id, email, title, ignored,
     * printed and key programme are written. The post address, number, attachments, dates, run
     * count and GTO flag keep their stored values.
     */
    public void update(Statement stmt, StorableObject obj) throws ObjectIOException, SQLException {
        ObsProgramme prog = (ObsProgramme) obj;
        // Text values go through quoteSqlString inside single quotes, and ignored is stored as 1
        // or 0. The WHERE id is the object's unique id mapped back to a table id.
        String sqlCommand = "UPDATE " + Phase1SelectStmt.programmesTable.get() + " " + "SET " + PERIOD + " = " + prog.getPeriod() + ", " + CYCLE_ID + " = " + prog.getCycle() + ", " + PANEL + " = '" + TextUtils.quoteSqlString(prog.getPanel()) + "', " + SUBPANEL + " = '" + TextUtils.quoteSqlString(prog.getSubpanel()) + "', " + OPC_SUBPANEL + " = " + prog.getOpcSubpanel() + ", " + PROPOSALID + " = '" + TextUtils.quoteSqlString(prog.getProposalID()) + "', " + EMAIL_ADDRESS + " = '" + TextUtils.quoteSqlString(prog.getEmailAddr()) + "', " +
        TITLE + " = '" + TextUtils.quoteSqlString(prog.getTitle()) + "', " +
        IGNORED + " = " + (prog.getIgnored() ? 1 : 0) + ", " + PRINTED + " = " + prog.getPrinted() + ", " + KEYPROG + " = " + prog.getKeyprog() + " " + "WHERE " + ID + " = " + Config.getCfg().uniqueToTableId(prog.getId()) + "\n\n";
        stdlog_.debug("update object with sql: " + sqlCommand);
        stmt.executeUpdate(sqlCommand);
    }

    public void delete(Statement stmt, long id) throws ObjectIOException {
        throw new ObjectIOException("Operation not supported for this object");
    }

    /**
     * Returns null without calling the visitor.
     */
    public Object accept(BusinessVisitor visitor, Object arg) {
        return null;
    }

    public static DbaseHandlerObsProgramme getDbaseHandlerObsProgramme() {
        if (singleton_ == null) {
            singleton_ = new DbaseHandlerObsProgramme();
        }
        return singleton_;
    }

    static Class dbaseHandlerObsProgrammeClass;

    static Class obsProgrammeClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the static
     * initializers and getters that call this need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
