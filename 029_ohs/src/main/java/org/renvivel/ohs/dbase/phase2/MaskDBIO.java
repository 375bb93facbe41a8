/*
 * Links instrument masks to observation blocks in the repository database through two tables:
 * masks holds one row per mask, and obsblk_masks ties an OB id, a template index and an ADP index
 * to a mask_id. write parses each INS.ADP parameter value as PAF text, reuses or creates the masks
 * row by NAID, and then links it. read rebuilds the same ADP entries from the template and copies
 * ADM text, slot number and bar code back into the matching parameters. write, read and delete run
 * on the caller's statement. incExecCount and the query methods each acquire and release their own
 * pooled connection, and most SQL qualifies tables with the static obrepDbName prefix as
 * "db..table".
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * This class provides database access for the instruments mask objects.
 */

public class MaskDBIO {

    // Category for logging 
    private static Category stdlog_ = Category.getInstance(MaskDBIO.class);

    // database name for the observation repository. 
    private static String obrepDbName =
        Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * Save the mask data referenced by the ADP parameters of the template signature in the database.
     *
     * @param statement, the statement used to access the database.
     * @param ts, the template signature whose masks are saved in the database.
     * @param tsIndex, the index of the template signature within the observation block.
     * @param obId, the id of the observation block
     */
    public static void write(Statement statement,
                             TemplateSignature ts,
                             int tsIndex,
                             long obId) throws SQLException, ObjectIOException {

        // Get the instrument name and the parameter list
        Parameter[] params = ts.getParamList();
        String stag = ts.getInstrumentName();
        // Builds one AdpData per ADP parameter, keyed by the last digit in its name, and stores
        // them all on the caller's statement, so committing or rolling back is left to the caller.
        Vector adpList = initAdpList(tsIndex, obId, params);

        writeMaskData(statement, adpList);
    }

    /**
     * Keeps only parameters whose name contains INS.ADP anywhere. Each entry records the OB id,
     * the template index, the last digit of the name and the raw parameter value. For example,
     * INS.ADP3 with PAF text V gives an entry with adpIndex 3 and data V. Both write and read call
     * this, so read matches ADM and MASK keywords against the same indices that write stored.
     */
    private static Vector initAdpList(int tsIndex, long obId, Parameter[] params) {
        Vector adpList = new Vector();
        for (int i = 0; i < params.length; ++i) {

            String parameterName = params[i].getParameterName();
            // only look at ADP parameters
            if (parameterName.indexOf("INS.ADP") != -1) {
                // The keyword digit is passed as the adpIndex argument, so adpIndex rather than
                // keywordIndex carries it through the rest of the class.
                adpList.addElement(new AdpData(obId, tsIndex, getKeywordIndex(parameterName),
                                               params[i].getValue()));
            }
        }
        return adpList;
    }

    /**
     * Updates the template's parameters in place from the database. Parameters with no ADP entry
     * for their digit, or with no stored row, keep their current value. A name that passes more
     * than one of the tests below is queried once for each test it passes.
     */
    public static void read(Statement statement,
                            TemplateSignature ts,
                            int tsIndex,
                            long obId) throws SQLException {
        // Get the parameter list
        Parameter[] params = ts.getParamList();
        Vector adpList = initAdpList(tsIndex, obId, params);

        for (int i = 0; i < params.length; ++i) {
            String parameterName = params[i].getParameterName();

            // An ADM keyword is matched to its ADP entry only through the shared digit; for
            // example, INS.ADM2 uses the INS.ADP2 entry.
            if (parameterName.indexOf("INS.ADM") != -1) {
                setADMData(statement, adpList, parameterName, params[i]);
            }
            if ((parameterName.indexOf("INS.MASK") != -1) && (parameterName.indexOf(".NO") != -1)) {
                setSlotNumber(statement, adpList, parameterName, params[i]);
            }
            if ((parameterName.indexOf("INS.MASK") != -1) && (parameterName.indexOf(".ID") != -1)) {
                setMaskId(statement, adpList, parameterName, params[i]);
            }

        }
    }

    /**
     * Runs in its own transaction on a pooled connection, so the counter updates for every mask id
     * in the template either commit together or are rolled back together. Any SQL error is
     * rethrown as ObjectIOException, but only after the statement and connection have been
     * released.
     */
    public static void incExecCount(TemplateSignature ts) throws ObjectIOException {
        // Retrieve a connection from the pool
        ConnectionPool pool = ConnectionPool.getPool();
        Connection con = null;
        Statement st = null;
        SQLException thr = null;
        try {

            con =
                pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                       Config.getCfg().getDbUserName(),
                                       Config.getCfg().getDbPassword());
            st = con.createStatement();
            // start transaction
            con.setAutoCommit(false);

            Parameter[] params = ts.getParamList();
            for (int i = 0; i < params.length; ++i) {
                String parameterName = params[i].getParameterName();
                // only look at mask id parameters
                if ((parameterName.indexOf("INS.MASK") != -1) && (parameterName.indexOf(".ID") != -1)) {
                    setExecCount(st, params[i].getValue());
                }
            }

            // commit changes
            con.commit();

        } catch (SQLException e) {
            // The first failure is kept so that the finally block can rethrow it after cleanup; a
            // failure during rollback is ignored.
            e.printStackTrace();
            thr = e;
            // undo changes
            try {
                con.rollback();
            } catch (SQLException ex2) {}
        } finally {

            // Release resources in a bit nicer manner.
            //
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    // A close failure is recorded only when no earlier error exists, so the
                    // original cause is the one reported.
                    if (thr == null)
                        thr = e;
                }
            }
            if (con != null) {
                try {
                    // Auto-commit is restored before the connection goes back to the pool, so the
                    // next user of that connection does not inherit the manual-commit mode set
                    // above.
                    con.setAutoCommit(true);
                } catch (SQLException e) {}
                pool.releaseConnection(con);
            }
            if (thr != null)
                throw new ObjectIOException(thr);
        }
    }

    /**
     * Adds one to exec_count on every masks row with the given bar code, except rows whose bar
     * code is '-99', which getMaskStoredCount also leaves out. No matching row is not treated as
     * an error.
     */
    private static void setExecCount(Statement st, String barCode) throws SQLException {
        String sql =
            "UPDATE " + obrepDbName + "..masks SET " + obrepDbName + "..masks.exec_count = " +
            "((" + obrepDbName + "..masks.exec_count)+1)" + " where " + obrepDbName +
            "..masks.bar_code = " + SqlUtils.sqlEscapedString(barCode) + " AND  " + obrepDbName +
            "..masks.bar_code != '-99'";
        System.out.println("Increment Exec count " + sql);
        st.executeUpdate(sql);
    }

    // Returns the value of the last digit in the keyword name, or -1 if it is not a number.
    private static int getKeywordIndex(String keywordName) {
        // Scans the whole name and keeps the position of the last digit character, then parses
        // only that one character. So INS.MASK2.ID gives 2, and INS.ADP12 also gives 2, not 12.
        int i = -1;
        int index = -1;

        for (i = 0; i < keywordName.length(); ++i) {
            if (Character.isDigit(keywordName.charAt(i))) {
                index = i;
            }
        }

        String num = keywordName.substring(index, index + 1);
        int adpIndex = -1;
        try {
            adpIndex = (new Integer(num)).intValue();
        } catch (NumberFormatException e) {
        
            return adpIndex;
        }

        return adpIndex;
    }

    private static void setADMData(Statement st, Vector adpList, String parameterName, Parameter param) throws SQLException {

        // The ADM keyword's digit selects the ADP entry. The query then joins obsblk_masks, on OB
        // id, template index and ADP index, to masks through mask_id.
        int adpIndex = getKeywordIndex(parameterName);
        // Raises the number of text bytes the server returns to 1000000, so a long adm_file value
        // comes back in full rather than cut short.
        st.execute("set TEXTSIZE 1000000");
        // find the ADP entry whose adp index equals adpIndex

        AdpData ad = getAdpDataFromKeywordIndex(adpList, adpIndex);
        if (ad == null)
            return;
        String s ="SELECT " + obrepDbName + "..masks.adm_file from " + obrepDbName.toString() + "..masks" + ", " +
            obrepDbName.toString() + "..obsblk_masks" + " WHERE  " + obrepDbName +
            "..obsblk_masks.ts_index = " + ad.getTsIndex() + " AND    " + obrepDbName +
            "..obsblk_masks.adp_index = "
            + ad.getAdpIndex() + " AND    " + obrepDbName + "..obsblk_masks.ob_id = " +
            ad.getObId() + " AND    " +
            obrepDbName + "..obsblk_masks.mask_id = " +
            obrepDbName + "..masks.mask_id";
        System.out.println(s);
        ResultSet rs = st.executeQuery(s);

        String admFile = null;
        // When several rows match, the last one read wins. When none match, admFile stays null,
        // the parameter is left unchanged and only a message is printed.
        while (rs.next()) {
            admFile = rs.getString("adm_file");
        }
        if (admFile != null)
            param.setValue(admFile);
        else
            System.out.println("ERROR adm files is corrupt");
    }

    /**
     * Does the same lookup as setADMData but reads mask_slot_num. Since -1 marks "no row", a
     * stored slot number of -1 also leaves the parameter unchanged.
     */
    private static void setSlotNumber(Statement st, Vector adpList, String parameterName, Parameter param) throws SQLException {
        int adpIndex = getKeywordIndex(parameterName);

        // find the ADP entry whose adp index equals adpIndex
        AdpData ad = getAdpDataFromKeywordIndex(adpList, adpIndex);
        if (ad == null)
            return;
        String s =
            "SELECT " + obrepDbName + "..masks.mask_slot_num from " + obrepDbName + "..masks" + ", " +
            obrepDbName + "..obsblk_masks" + " WHERE  " + obrepDbName +
            "..obsblk_masks.ts_index = " + ad.getTsIndex() + " AND    " + obrepDbName +
            "..obsblk_masks.adp_index = "
            + ad.getAdpIndex() + " AND    " + obrepDbName + "..obsblk_masks.ob_id = " +
            ad.getObId() + " AND "
            + obrepDbName + "..obsblk_masks.mask_id = " + obrepDbName + "..masks.mask_id";
        System.out.println(s);
        ResultSet rs = st.executeQuery(s);
        int num = -1;
        while (rs.next()) {
            num = rs.getInt("mask_slot_num");
        }
        if (num != -1)
            param.setValue((new Integer(num)).toString());
    }

    /**
     * Copies the linked mask's bar_code into the parameter, and the last row read wins. This is
     * the same value that incExecCount later treats as a bar code.
     */
    private static void setMaskId(Statement st, Vector adpList, String parameterName, Parameter param) throws SQLException {
        int adpIndex = getKeywordIndex(parameterName);

        // find the ADP entry whose adp index equals adpIndex
        AdpData ad = getAdpDataFromKeywordIndex(adpList, adpIndex);
        if (ad == null)
            return;
        String s =
            "SELECT " + obrepDbName + "..masks.bar_code from " + obrepDbName + "..masks" + ", " +
            obrepDbName + "..obsblk_masks" + " WHERE  " + obrepDbName +
            "..obsblk_masks.ts_index = " + ad.getTsIndex() + " AND    " + obrepDbName +
            "..obsblk_masks.adp_index = "
            + ad.getAdpIndex() + " AND    " + obrepDbName + "..obsblk_masks.ob_id = " +
            ad.getObId() + " AND "
            + obrepDbName + "..obsblk_masks.mask_id = " + obrepDbName + "..masks.mask_id";
        System.out.println(s);
        ResultSet rs = st.executeQuery(s);
        String id = null;
        while (rs.next()) {
            id = rs.getString("bar_code");
        }
        if (id != null)
            param.setValue(id);
    }

    /**
     * Linear search that returns the first entry with the given index, or null. If two ADP names
     * end in the same digit, the earlier parameter's entry is always the one found.
     */
    private static AdpData getAdpDataFromKeywordIndex(Vector adpList, int adpIndex) {
        for (int i = 0; i < adpList.size(); i++) {
            AdpData ad = (AdpData)adpList.elementAt(i);
            if (ad.getAdpIndex() == adpIndex)
                return ad;
        }
        return null;
    }

    /**
     * For each ADP entry it first inserts a link row with no mask, then finds or creates the masks
     * row, then fills the link row's mask_id. The link row must exist before updateObsBlk runs,
     * because that method only updates and never inserts.
     */
    private static void writeMaskData(Statement st, Vector adpList) throws SQLException, ObjectIOException {
        for (int i = 0; i < adpList.size(); ++i) {

            AdpData aData = (AdpData)adpList.elementAt(i);

            PafFile maskPaf = null;
            try {
               // The ADP value is read as PAF text. A parse IOException stops the loop as an
               // ObjectIOException, and the rows written for earlier entries are left for the
               // caller to commit or roll back.
               StringReader sr = new StringReader(aData.getAdpData()); 
               maskPaf = new PafFile(sr);
            } catch (IOException ex) {
                throw new ObjectIOException(ex);
            }

            // insert a new row into the obsblk_masks table
            String s =
                "INSERT INTO obsblk_masks (ob_id, ts_index, adp_index) VALUES (" + aData.getObId() + "," +
                aData.getTsIndex() + "," + aData.getAdpIndex() + ")";

            // This INSERT names obsblk_masks without the obrepDbName prefix, so it runs against
            // the statement's current database.
            st.executeUpdate(s);

            // Masks are shared by NAID: if a masks row with the same NAID already exists, its id
            // is reused, so several OBs or ADP entries can point at one row.
            String maskNAID = getMaskNAID(maskPaf);
            boolean gotit = false;
            long newDbId = -1;
            ResultSet rs =
                st.executeQuery("SELECT mask_id from " + obrepDbName +
                                "..masks" + "  where " + obrepDbName +
                                "..masks.mask_naid = " + SqlUtils.sqlEscapedString(maskNAID));
            // If more than one masks row has this NAID, the last one read supplies the id.
            while (rs.next()) {
                newDbId = rs.getLong(1);
                gotit = true;
            }
            rs.close();

            // With no existing row, a new id comes from DbaseIOHandler.getDbId and a row is
            // inserted with the NAID and the PAF name. The other masks columns are not set by this
            // INSERT.
            if (gotit == false) {
                newDbId = DbaseIOHandler.getDbId(); // assign id to object
                s =
"INSERT INTO " + obrepDbName + "..masks (mask_id,mask_naid,mask_name) " + "VALUES (" +
newDbId + "," + SqlUtils.sqlEscapedString(getMaskNAID(maskPaf)) + "," +
SqlUtils.sqlEscapedString(maskPaf.getPafName()) + ")";
                System.out.println(s);
                st.executeUpdate(s);
            }

            // now that the row exists, make a call to
            // update it
            updateObsBlk(st, newDbId, aData.getObId(), aData.getTsIndex(),
                         aData.getAdpIndex());
        }
    }

    /**
     * Sets mask_id on every obsblk_masks row that matches the triple of OB id, template index and
     * ADP index; in writeMaskData that is the row just inserted.
     */
    private static void updateObsBlk(Statement st, long maskId, long obsBlkId, int tsIndex, int adpIndex) throws SQLException {

        String query =
            "UPDATE " + obrepDbName + "..obsblk_masks " + " SET " + obrepDbName +
            "..obsblk_masks.mask_id = " +
            maskId + " WHERE " + obrepDbName + "..obsblk_masks.ob_id = " +
            obsBlkId + " AND " + obrepDbName +
            "..obsblk_masks.ts_index = " + tsIndex +
            " AND " + obrepDbName + "..obsblk_masks.adp_index = " + adpIndex;
        System.out.println(query);

        st.executeUpdate(query);
    }

    /**
     * Delete the reference to masks for the supplied OB id.
     */
    public static void delete(Statement stmt, long obId) throws SQLException {
        // Get all the mask ids for the OB. 
        String getc =
            "SELECT masks.mask_id from masks,obsblk_masks where obsblk_masks.ob_id = " +
            obId + " AND obsblk_masks.mask_id = masks.mask_id";
        // Every statement in delete uses bare table names, so the statement's current database has
        // to be the one holding masks, obsblk_masks and obs_blocks.
        stdlog_.debug(getc);
        ResultSet rs = stmt.executeQuery(getc);
        Vector vmaskids = new Vector();
        StringBuffer bs = new StringBuffer();
        while (rs.next()) {
            // Mask ids are read with getInt and kept as strings because they are only ever pasted
            // back into SQL text.
            vmaskids.addElement((new Integer(rs.getInt(1))).toString());
        }
        rs.close();
        // An OB with no linked masks needs no status check and no deletes.
        if (vmaskids.size() == 0)
            return;

        // Builds an SQL IN list; for example, ids 10 and 11 give "(10,11)".
        bs.append("(");
        for (int i = 0; i < vmaskids.size(); ++i) {
            bs.append((String)vmaskids.elementAt(i));
            if (i < vmaskids.size() - 1)
                bs.append(",");
        }
        bs.append(")");  
       
            // The status check covers every OB linked to any of these masks, including this OB
            // itself, and it runs before anything is deleted, so a refusal leaves all rows in
            // place.
            getc = "SELECT  status from obs_blocks where obs_blocks.ob_id in "+
                   "(select ob_id from obsblk_masks where mask_id in "+
                   bs.toString() + ")";
            stdlog_.debug(getc);
            rs = stmt.executeQuery(getc);
            boolean found = false;
            while (rs.next()) {
                String status = rs.getString("status");
                // Only the statuses "D" and "-" allow the delete to go on. For example, if another
                // OB sharing mask 10 has any other status, the SQLException is thrown.
                if (!status.equals("D") && !status.equals("-"))
                    found = true;
            }
            rs.close();
            if (found) throw new SQLException("Cannot checkout OB "+obId+"\n "+
                                      "Other OB's that share the same masks as OB "+obId+"\n "+
                                      "have already had their masks manufactured ");

        // delete OB / mask pairs
        getc = "DELETE FROM obsblk_masks where ob_id = " + obId;
        stdlog_.debug(getc);
        // After this OB's links are removed, a mask counts as orphaned when no other OB still
        // links to it.
        stmt.executeUpdate(getc);

        Vector vremovedmaskids = new Vector();
        // For example, if OB 7 used masks 10 and 11 and OB 8 also uses 11, the counts are 0 and 1,
        // so only mask 10 is queued for removal.
        for (int i = 0; i < vmaskids.size(); ++i) {
            getc =
                "select count(*) from obsblk_masks WHERE obsblk_masks.mask_id = " +
                (String)vmaskids.elementAt(i);
            stdlog_.debug(getc);
            rs = stmt.executeQuery(getc);
            while (rs.next()) {
                if (rs.getInt(1) == 0) 
                    vremovedmaskids.addElement((String)vmaskids.elementAt(i));
            }
            rs.close();
        }
        for (int i = 0; i < vremovedmaskids.size(); ++i) {
            // Only orphaned masks rows are deleted; masks still shared with other OBs stay.
            getc = "DELETE from masks where masks.mask_id = " + (String)vremovedmaskids.elementAt(i);
            stdlog_.debug(getc);
            stmt.executeUpdate(getc);
        }
    }

    /**
     * Get the masks for the requested OB. This method returns an array of
     * identifiers. Each identifier holds the ADP index, mask id, mask status
     * and mask name (IdInfo's) 
     *
     * @param obId The id of the OB for which the database ids are required.
     * @return An array of identifiers allocated to the OB.
     */
    public static MaskDBIO.IdInfo[] getMaskIdsForOB(long obId) throws SQLException {

        ConnectionPool pool = ConnectionPool.getPool();
        Connection con = null;
        Statement st = null;
        Vector v = new Vector();
        // The caller's OB id is converted through uniqueToTableId before the query, because
        // obsblk_masks is matched on this table-level id.
        long indb = Config.getCfg().uniqueToTableId(obId);
        try {
            con =
                pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                       Config.getCfg().getDbUserName(),
                                       Config.getCfg().getDbPassword());
            st = con.createStatement();

            String getMasks =
                "SELECT " +
                obrepDbName +
                "..masks.bar_code , " +
                obrepDbName +
                " ..obsblk_masks.adp_index, " +
                obrepDbName + "..masks.mask_status, " + obrepDbName +
                "..masks.mask_name" + " FROM " + obrepDbName + "..masks ," +
                obrepDbName +
                "..obsblk_masks" + " WHERE " + obrepDbName +
                "..obsblk_masks.ob_id = " + indb +
                " AND " + obrepDbName + "..obsblk_masks.mask_id = " + obrepDbName +
                "..masks.mask_id" + " ORDER BY " + obrepDbName +
                "..obsblk_masks.adp_index";


            System.out.println("sql = " + getMasks);
            ResultSet rs = st.executeQuery(getMasks);
            // IdInfo is a non-static inner class, so an enclosing MaskDBIO instance is needed to
            // construct each one.
            MaskDBIO dbio = new MaskDBIO();
            while (rs.next()) {
                MaskDBIO.IdInfo idi = dbio.new IdInfo();
                idi.setAdpIndex(rs.getInt("adp_index"));
                idi.setMaskId(rs.getString("bar_code"));
                idi.setMaskStatus(rs.getString("mask_status")); 
                idi.setMaskName(rs.getString("mask_name"));               
                v.addElement(idi);
            }
            // Rows come back ordered by ADP index; if there are none, an empty array is returned,
            // never null.
            MaskDBIO.IdInfo[] maskIdInfo = new MaskDBIO.IdInfo[v.size()];
            v.copyInto(maskIdInfo);
            return maskIdInfo;
        } finally {
            // The statement is closed and the connection returned to the pool only when a
            // connection was actually acquired; a close failure is ignored.
            if (con != null) {
            try {
                st.close();
            } catch (SQLException e) {}
            pool.releaseConnection(con);
            }
        }
    }

    /**
     * Counts masks rows whose mask_status equals the given value on a pooled connection of its
     * own, and returns 0 if the query yields no row.
     */
    public static int getNumMasksForStatus(String maskStatus) throws SQLException {

        ConnectionPool pool = ConnectionPool.getPool();
        Connection con = null;
        Statement st = null;
        Vector v = new Vector();
        
        try {
            int rc = 0;
            con =
                pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                       Config.getCfg().getDbUserName(),
                                       Config.getCfg().getDbPassword());
            st = con.createStatement();

            String getMasks =
                "SELECT COUNT(*) FROM " +
                obrepDbName +
                 "..masks " + " WHERE " + obrepDbName +
                "..masks.mask_status = " +
                SqlUtils.sqlEscapedString(maskStatus);

            System.out.println("sql = " + getMasks);
            ResultSet rs = st.executeQuery(getMasks);
            while (rs.next()) {
                rc = rs.getInt(1);
            }
            return rc;
        } finally {
            if (con != null) {
                try {
                    st.close();
                } catch (SQLException e) {}
                pool.releaseConnection(con);
            }
        }
    }

    /**
     * Counts masks that are neither discarded nor marked for remanufacture and whose bar code is
     * not '-99', so it uses the same bar code exclusion as setExecCount.
     */
    public static int getMaskStoredCount() throws SQLException {

        ConnectionPool pool = ConnectionPool.getPool();
        Connection con = null;
        Statement st = null;
        Vector v = new Vector();
        
        try {
            int rc = 0;
            con =
                pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                       Config.getCfg().getDbUserName(),
                                       Config.getCfg().getDbPassword());
            st = con.createStatement();

            String getMasks =
                "SELECT COUNT(*) FROM " +
                obrepDbName +
                 "..masks " + " WHERE " + obrepDbName +
                "..masks.mask_status != " +
                SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED) + " AND " +
                obrepDbName +
                "..masks.mask_status != " +
                SqlUtils.sqlEscapedString(Mask.MASK_REMANUFACTURE) + 
                " AND " + obrepDbName + "..masks.bar_code != "+
                SqlUtils.sqlEscapedString("-99");
            System.out.println("sql = " + getMasks);
            ResultSet rs = st.executeQuery(getMasks);
            while (rs.next()) {
                rc = rs.getInt(1);
            }
            return rc;
        } finally {
            if (con != null) {
                try {
                    st.close();
                } catch (SQLException e) {}
                pool.releaseConnection(con);
            }
        }
    }

    /**
     * Extract the mask NAID from the supplied PAF. If the INS.MASK.NAID keyword
     * is not present the PAF identifier is returned instead.
     *
     * @param paf The PAF file from whose keywords the mask NAID
     * must be read.
     */
    private static String getMaskNAID(PafFile paf) {
        // The first identifier named exactly INS.MASK.NAID wins. writeMaskData calls this twice on
        // the same PAF, once for the lookup and once for the insert, so both calls give the same
        // value.
        PafData[] pd = paf.getIdentifierList();
        for (int i = 0; i < pd.length; i++) {

            if (pd[i].getIdentifier().equals("INS.MASK.NAID")) {
                return pd[i].getValue();
            }
        }
        return paf.getPafIdentifier();
    }

    /**
     * Per-parameter carrier built by initAdpList. It holds where an ADP keyword sits (OB id,
     * template index, keyword digit) and, for write, the raw PAF text.
     */
    private static class AdpData {

        private int tsIndex;
        private int adpIndex; // the index of the adp column in the object set list
        private long obId;
        /**
         * Neither constructor sets this field; the keyword digit is carried in adpIndex.
         */
        private int keywordIndex;
        /**
         * The raw ADP parameter value, which writeMaskData parses as PAF text.
         */
        private String adpData;

        /**
         * Leaves adpData null, so an entry built this way cannot be passed to writeMaskData.
         */
        public AdpData(long obId, int tsIndex, int adpIndex) {
            this.tsIndex = tsIndex;
            this.obId = obId;
            this.adpIndex = adpIndex;
        }

        public AdpData(long obId, int tsIndex, int adpIndex, String adpData) {
            this.tsIndex = tsIndex;
            this.obId = obId;
            this.adpIndex = adpIndex;
            this.adpData = adpData;
        }

        public String getAdpData() {
            return adpData;
        }

        public int getAdpIndex() {
            return adpIndex;
        }

        public int getKeywordIndex() {
            return keywordIndex;
        }

        public long getObId() {
            return obId;
        }

        public int getTsIndex() {
            return tsIndex;
        }

        public void setAdpData(String adpData) {
            this.adpData = adpData;
        }

        public void setAdpIndex(int adpIndex) {
            this.adpIndex = adpIndex;
        }

        public void setKeywordIndex(int keywordIndex) {
            this.keywordIndex = keywordIndex;
        }

        public void setObId(long obId) {
            this.obId = obId;
        }

        public void setTsIndex(int tsIndex) {
            this.tsIndex = tsIndex;
        }

    }

    /**
     * Provides access to mask ids allocated to an OB
     */
    public class IdInfo {

        // the data members used to identify the mask id
        private int adpIndex;
        /**
         * maskId holds the masks.bar_code value, not the numeric masks.mask_id.
         */
        private String maskId;
        private String maskStatus;
        private String maskName;

        public IdInfo() {
        }

        /**
         * Accessors.
         */
        public int getAdpIndex() {
            return adpIndex;
        }

        public String getMaskId() {
            return maskId;
        }

        public String getMaskStatus() {
            return maskStatus;
        }

        public void setAdpIndex(int adpIndex) {
            this.adpIndex = adpIndex;
        }

        public void setMaskId(String maskid) {
            this.maskId = maskid;
        }
        
        public String getMaskName() {
            return maskName;
        }
        
        public void setMaskName(String maskName) {
            this.maskName = maskName;
        }
        
        

        public void setMaskStatus(String maskStatus) {
            this.maskStatus = maskStatus;
        }

        /**
         * Equals based on mask id
         */
        public boolean equals(Object obj) {
            // Compares by bar code only. It expects obj to be an IdInfo whose mask id is not null,
            // so two entries for different ADP indices but the same mask are equal.
            if (((MaskDBIO.IdInfo)obj).getMaskId().equals(this.getMaskId())) {
                return true;
            } else {
                return false;
            }

        }
    }
}
