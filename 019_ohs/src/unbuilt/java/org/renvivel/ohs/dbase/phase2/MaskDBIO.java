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
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * Database access for the masks linked to observation blocks.
 */
public class MaskDBIO {
    /**
     * Logger for the delete queries; the other methods print to standard output instead.
     */
    private static Category stdlog_ = Category.getInstance(MaskDBIO.class);
    /**
     * Database name prefixed onto table names as "name..table"; read once when the class is
     * loaded.
     */
    private static String obrepDbName = Config.getCfg().getDbName(
            ObservationBlock.getSuffix());

    /**
     * ADP data of one template signature within an observation block.
     */
    private static class AdpData {
        private int    tsIndex;
        private int    adpIndex;
        private long   obId;
        private int    keywordIndex;
        private String adpData;

        /**
         * Gets the adpData attribute of the AdpData object
         *
         *
         * @return The adpData value
         */
        public String getAdpData() {
            return adpData;
        }


        /**
         * Gets the adpIndex attribute of the AdpData object
         *
         *
         * @return The adpIndex value
         */
        public int getAdpIndex() {
            return adpIndex;
        }


        /**
         * Gets the keywordIndex attribute of the AdpData object
         *
         *
         * @return The keywordIndex value
         */
        public int getKeywordIndex() {
            return keywordIndex;
        }


        /**
         * Gets the obId attribute of the AdpData object
         *
         *
         * @return The obId value
         */
        public long getObId() {
            return obId;
        }


        /**
         * Gets the tsIndex attribute of the AdpData object
         *
         *
         * @return The tsIndex value
         */
        public int getTsIndex() {
            return tsIndex;
        }


        /**
         * Sets the adpData attribute of the AdpData object
         *
         *
         */
        public void setAdpData(String s) {
            adpData = s;
        }


        /**
         * Sets the adpIndex attribute of the AdpData object
         *
         *
         */
        public void setAdpIndex(int i) {
            adpIndex = i;
        }


        /**
         * Sets the keywordIndex attribute of the AdpData object
         *
         *
         */
        public void setKeywordIndex(int i) {
            keywordIndex = i;
        }


        /**
         * Sets the obId attribute of the AdpData object
         *
         *
         */
        public void setObId(long l) {
            obId = l;
        }


        /**
         * Sets the tsIndex attribute of the AdpData object
         *
         *
         */
        public void setTsIndex(int i) {
            tsIndex = i;
        }


        /**
         * Constructor for the AdpData object
         *
         *
         */
        public AdpData(long l, int i, int a) {
            tsIndex = i;
            obId = l;
            adpIndex = a;
        }


        /**
         * Constructor for the AdpData object
         *
         *
         */
        public AdpData(long l, int i, int a, String s) {
            tsIndex = i;
            obId = l;
            adpIndex = a;
            adpData = s;
        }
    }


    /**
     * Write all mask data associated with a template.
     *
     *
     * @param stmt The DB statement used.
     * @param ts The TemplateSignature we are going to write data for.
     * @param tsIndex The index for the signature within the sequential list of
     *      signatures held in the parent observation block.
     * @param obId The db primary key associated with the parent observation
     *      block.
     */
    public static void write(Statement stmt, TemplateSignature ts, int tsIndex, long obId)
            throws SQLException, ObjectIOException {
        Parameter[] params = ts.getParamList();
        // The returned instrument name is not used.
        ts.getInstrumentName();
        // Only parameters whose name contains INS.ADP produce ADP entries and hence mask rows.
        Vector adpList = initAdpList(tsIndex, obId, params);
        writeMaskData(stmt, adpList);
    }


    /**
     * Builds the list of ADP data for all INS.ADP parameters.
     *
     *
     * @param tIndex The template signature index.
     * @param obId The Observation block id. DB index type key
     * @param params The parameter list from which the adpIndices will be
     *      deduced.
     */
    private static final Vector initAdpList(int tIndex, long obId, Parameter[] params) {
        // Every parameter whose name contains INS.ADP gets one entry; its ADP index is the
        // trailing digit of the name.
        Vector adpList = new Vector();
        for (int p = 0; p < params.length; p++) {
            String paramName = params[p].getParameterName();
            if (paramName.indexOf("INS.ADP") != -1) {
                adpList.addElement(new AdpData(obId, tIndex,
                        getKeywordIndex(paramName), params[p].getValue()));
            }
        }
        return adpList;
    }


    /**
     * This method iterates through the parameter list of the template
     * signature. For all parameters representing keywords describing slit or
     * mask data, it queries the database and sets up these parameters with the
     * correct info.
     *
     *
     * @param stmt The database statement used.
     * @param ts The Template signature whose params we check for slit/mask
     *      data.
     * @param tsIndex The index of the signature within the observation block.
     * @param obsBlockId The db primary key associated with the parent
     *      observation block.
     */
    public static void read(Statement stmt, TemplateSignature ts, int tsIndex, long obsBlockId)
            throws SQLException {
        Parameter[] params = ts.getParamList();
        // The ADP list is rebuilt from the signature's own INS.ADP parameters, so a mask keyword
        // is only resolved if an INS.ADP keyword with the same trailing digit is present in the
        // same signature.
        Vector maskInfo = initAdpList(tsIndex, obsBlockId, params);
        for (int p = 0; p < params.length; p++) {
            String pname = params[p].getParameterName();
            if (pname.indexOf("INS.ADM") != -1) {
                setADMData(stmt, maskInfo, pname, params[p]);
            }

            // Both substrings may sit anywhere in the name, so any INS.MASK keyword containing
            // ".NO" anywhere is treated as a slot number keyword.
            if (pname.indexOf("INS.MASK") != -1 && pname.indexOf(".NO") != -1) {
                setSlotNumber(stmt, maskInfo, pname, params[p]);
            }

            if (pname.indexOf("INS.MASK") != -1 && pname.indexOf(".ID") != -1) {
                setMaskId(stmt, maskInfo, pname, params[p]);
            }
        }
    }

    /**
     * Increments exec_count of each mask whose bar code is given by an INS.MASK ...ID parameter,
     * in one transaction on its own pooled connection.
     */
    public static void incExecCount(TemplateSignature ts)
                throws ObjectIOException {

        Connection conn = null;
        Statement stmt = null;
        SQLException saved = null;

        try {

            Config cfg = Config.getCfg();
            ConnectionPool pool = ConnectionPool.getPool();

            conn = pool.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                          cfg.getDbUserName(),
                                          cfg.getDbPassword());

            stmt = conn.createStatement();
            // Autocommit is switched off so that all exec count increments of this signature are
            // committed or rolled back together; the finally block switches it back on before the
            // connection returns to the pool.
            conn.setAutoCommit(false);

            Parameter[] params = ts.getParamList();

            for (int p = 0; p < params.length; p++) {
                String pname = params[p].getParameterName();

                if (pname.indexOf("INS.MASK") != -1 && pname.indexOf(".ID") != -1) {
                    setExecCount(stmt,params[p].getValue());
                }
            }

            conn.commit();

        }
        catch(SQLException sqle){
            sqle.printStackTrace();
            saved = sqle;
            // The rollback result is ignored so that the original SQLException is the one rethrown
            // below.
            try{
                conn.rollback();
            }
            catch(SQLException sqle2){
            }
        }
        finally {
            if (stmt != null){
                try{
                    stmt.close();
                }
                catch(SQLException sqle1){
                    // A close failure is only reported when no earlier error was saved, so the
                    // first failure wins.
                    if (saved == null){
                        saved = sqle1;
                    }
                }
            }
            if (conn != null){
                try{
                    conn.setAutoCommit(true);
                }
                catch(SQLException sqle2){
                }
                ConnectionPool.getPool().releaseConnection(conn);
            }

            // Thrown from finally so the statement and connection are released before the caller
            // sees the error.
            if (saved != null){
                throw new ObjectIOException(saved);
            }
        }
    }


    private static final void setExecCount(Statement stmt, String maskId)
        throws SQLException {

        // Masks with bar code "-99" are never counted, even when the parameter value is "-99".
        String increment = "UPDATE " + obrepDbName + "..masks SET " +
            obrepDbName + "..masks.exec_count = (" +
            "(" + obrepDbName + "..masks.exec_count)+1) where " +
            obrepDbName + "..masks.bar_code = " +
            SqlUtils.sqlEscapedString(maskId) + " AND  " +
            obrepDbName + "..masks.bar_code != '-99'";

        System.out.println("Increment Exec count " + increment);
        stmt.executeUpdate(increment);
    }


    /**
     * Obtain the index suffixed onto the end of the keyword
     *
     *
     * @param keyword For example INS.MASK.NAME1 would yield the index of 1
     * @return The keywordIndex
     */
    private static final int getKeywordIndex(String keyword) {

        int index = -1;
        int digitIndex = -1;
        int result = -1;

        for (int p = 0; p < keyword.length(); p++) {
            if (Character.isDigit(keyword.charAt(p))) {
                digitIndex = p;
            }
        }

        // Takes only the last digit in the keyword, so "INS.ADP12" yields 2 and multi-digit
        // indices collide. A keyword with no digit leaves digitIndex at -1, and substring(-1, 0)
        // throws StringIndexOutOfBoundsException instead of returning -1.
        String digit = keyword.substring(digitIndex, digitIndex + 1);
        try {
            index = new Integer(digit).intValue();
        }
        catch (NumberFormatException e) {
        }

        return index;
    }


    /**
     * Sets the parameter value to the ADM file stored for the keyword.
     *
     *
     * @param keyword The keyword whose index selects the ADP data.
     * @param param The parameter whose value is set.
     */
    private static final void setADMData(Statement stmt, Vector adpList,
            String keyword, Parameter param) throws SQLException {

        // Obtain the keyword suffix
        int index = getKeywordIndex(keyword);

        // set the max length of the text blob column to a large number.
        stmt.execute("set TEXTSIZE 1000000");

        // Get the AdpData reflecting the ADP keyword index.
        AdpData data = getAdpDataFromKeywordIndex(adpList, index);
        if (data == null)
            return;
        String query = "SELECT " + obrepDbName + "..masks.adm_file from " + obrepDbName +
                "..masks, " + obrepDbName + "..obsblk_masks WHERE  " + obrepDbName +
                "..obsblk_masks.ts_index = " + data.tsIndex + " AND   " + " " + obrepDbName +
                "..obsblk_masks.adp_index = " + data.adpIndex + " AND   " + " " +
                obrepDbName + "..obsblk_masks.ob_id = " + data.obId + " AND   " + " " +
                obrepDbName + "..obsblk_masks.mask_id = " + obrepDbName + "..masks.mask_id";


        System.out.println(query);
        ResultSet rs = stmt.executeQuery(query);
        String blobCol = null;
        // If several rows match, the last one read wins; with no rows blobCol stays null and the
        // parameter keeps its value.
        while (rs.next()) {
            blobCol = rs.getString("adm_file");
        }

        if (blobCol != null) {
            param.setValue(blobCol);
        }
        else {
            System.out.println("ERROR adm files is corrupt");
        }
    }


    /**
     * Sets the parameter value to the mask slot number stored for the keyword.
     *
     *
     * @param stmt The database statement in use.
     * @param keyword The keyword whose index selects the ADP data.
     * @param param The instance of the parameter were going to set the value
     *      for.
     */
    private static final void setSlotNumber(Statement stmt, Vector adpList,
            String keyword, Parameter param) throws SQLException {

        // Get the AdpData reflecting the ADP keyword index.
        AdpData data = getAdpDataFromKeywordIndex(adpList, getKeywordIndex(keyword));
        if (data == null)
            return;

        String query = "SELECT " + obrepDbName + "..masks.mask_slot_num from " + obrepDbName +
                "..masks, " + obrepDbName + "..obsblk_masks WHERE  " + obrepDbName +
                "..obsblk_masks.ts_index = " + data.tsIndex + " AND   " + " " + obrepDbName +
                "..obsblk_masks.adp_index = " + data.adpIndex + " AND   " + " " +
                obrepDbName + "..obsblk_masks.ob_id = " + data.obId + " AND " +
                obrepDbName + "..obsblk_masks.mask_id = " + obrepDbName + "..masks.mask_id";

        System.out.println(query);
        ResultSet rs = stmt.executeQuery(query);
        // -1 marks "no row found"; a stored slot number of -1 is therefore indistinguishable from
        // a missing mask and leaves the parameter unchanged.
        int slitNumber = -1;
        while (rs.next()) {
            slitNumber = rs.getInt("mask_slot_num");

        }

        if (slitNumber != -1) {
            param.setValue(new Integer(slitNumber).toString());
        }
    }


    /**
     * Sets the parameter value to the mask bar code stored for the keyword.
     *
     *
     * @param keyword The keyword whose index selects the ADP data.
     * @param param The parameter whose value is set.
     */
    private static final void setMaskId(Statement stmt, Vector adpList,
            String keyword, Parameter param) throws SQLException {

        AdpData data = getAdpDataFromKeywordIndex(adpList, getKeywordIndex(keyword));
        if (data == null)
            return;

        String query = "SELECT " + obrepDbName + "..masks.bar_code from " + obrepDbName +
                "..masks, " + obrepDbName + "..obsblk_masks WHERE  " + obrepDbName +
                "..obsblk_masks.ts_index = " + data.tsIndex + " AND   " + " " + obrepDbName +
                "..obsblk_masks.adp_index = " + data.adpIndex + " AND   " + " " +
                obrepDbName + "..obsblk_masks.ob_id = " + data.obId + " AND " +
                obrepDbName + "..obsblk_masks.mask_id = " + obrepDbName + "..masks.mask_id";

        System.out.println(query);
        ResultSet rs = stmt.executeQuery(query);
        // With no matching row the parameter keeps its existing value.
        String barCode = null;
        while (rs.next()) {
            barCode = rs.getString("bar_code");
        }

        if (barCode != null) {
            param.setValue(barCode);
        }

    }


    /**
     * Get the AdpData object which reflects a particular kewords position
     * within this observation block.
     *
     *
     * @param list All the ADP info in this OB.
     * @param index The index value which reflects the number of for example INS
     *      DOT ADP1.
     * @return The AdpData instance reflecting the keyword index, or null.
     */
    private static final AdpData getAdpDataFromKeywordIndex(Vector list, int index) {

        // Returns the first entry with a matching ADP index; with duplicate indices the later
        // entries are never found. On a null result the callers leave the parameter as it is.
        for (int k = 0; k < list.size(); k++) {
            AdpData data = (AdpData) list.elementAt(k);
            if (data.getAdpIndex() == index) {
                return data;
            }
        }

        return null;

    }


    /**
     * Saves the mask in question into db and updates the linking table.
     *
     *
     * @param stmt The SQLStatement in use
     * @param adpList The ADP data of the template signature.
     */
    private static final void writeMaskData(Statement stmt, Vector adpList)
            throws SQLException, ObjectIOException {

        PafFile pafFile;

        for (int k = 0; k < adpList.size(); k++) {
            AdpData adpData = (AdpData) adpList.elementAt(k);
            try {
                // The ADP parameter value is parsed as PAF text; a parse failure is reported as
                // ObjectIOException and aborts the remaining entries.
                StringReader in = new StringReader(adpData.adpData);
                pafFile = new PafFile(in);
            }
                    catch (IOException ioe) {
                throw new ObjectIOException(ioe);
            }

            //create record in obsblk_masks
            stmt.executeUpdate("INSERT INTO obsblk_masks (ob_id, ts_index, adp_index) " +
                               "VALUES (" + adpData.obId + ',' + adpData.tsIndex + ',' +
                               adpData.adpIndex + ')');

            String id = getMaskNAID(pafFile);
            boolean found = false;
            long maskId = -1;
            // search for existing reference to this mask data
            ResultSet rs = stmt.executeQuery("SELECT mask_id from " + obrepDbName + "..masks  where " +
                                             obrepDbName + "..masks.mask_naid = " +
                                             SqlUtils.sqlEscapedString(id));


            // Masks are shared by NAID: when a mask with the same NAID exists, its id is reused,
            // and the last matching row wins if there are several.
            while (rs.next()) {
                found = true;
                maskId = rs.getLong(1);
            }

            rs.close();
            if (!found) {
                // A new mask row is only created when no mask with this NAID exists yet.
                maskId = DbaseIOHandler.getDbId();
                String insert = "INSERT INTO " + obrepDbName + "..masks (mask_id,mask_naid,mask_name) " +
                                "VALUES (" + maskId + ',' +
                                SqlUtils.sqlEscapedString(getMaskNAID(pafFile)) +
                                ',' +
                                SqlUtils.sqlEscapedString(pafFile.
                        getPafName()) +
                                ')';
                System.out.println(insert);
                stmt.executeUpdate(insert);
            }

            updateObsBlk(stmt, maskId, adpData.obId, adpData.tsIndex, adpData.adpIndex);

        }

    }


    /**
     * Saves the link between mask and OB.
     *
     *
     * @param maskId
     * @param obId
     * @param tIndex
     * @param adpIndex
     */
    private static final void updateObsBlk(Statement stmt, long maskId, long obId, int tIndex,
            int adpIndex) throws SQLException {

        String update = "UPDATE " + obrepDbName + "..obsblk_masks  SET " + obrepDbName +
                "..obsblk_masks.mask_id = " + maskId + " WHERE " + obrepDbName +
                "..obsblk_masks.ob_id = " + obId + " AND " + obrepDbName +
                "..obsblk_masks.ts_index = " + tIndex + " AND " + obrepDbName +
                "..obsblk_masks.adp_index = " + adpIndex;
        System.out.println(update);
        stmt.executeUpdate(update);
    }


    /**
     * Method to remove mask info from mask table and obsblk_masks.
     *
     * @param obId
     */
    public static void delete(Statement stmt, long obId) throws SQLException {

        // This statement selects its tables without the obrepDbName prefix, so it relies on the
        // statement's current database.
        String select1 = "SELECT masks.mask_id from masks,obsblk_masks where obsblk_masks.ob_id = " +
                         obId + " AND obsblk_masks.mask_id = masks.mask_id";
        stdlog_.debug(select1);
        ResultSet rs1 = stmt.executeQuery(select1);
        Vector maskIdsForOb = new Vector();
        StringBuffer maskSet = new StringBuffer();


        while (rs1.next()) {
            // Ids are read as int and kept as strings so they can be concatenated into the IN list
            // and later queries.
            maskIdsForOb.addElement(new Integer(rs1.getInt(1)).toString());
        }
        rs1.close();

        // With no linked masks there is nothing to check or delete; this also avoids building an
        // empty "()" IN list.
        if (maskIdsForOb.size() == 0) {
            return;
        }

        // Builds an SQL list such as "(12,15,20)" from the mask ids.
        maskSet.append("(");

        for (int j = 0; j < maskIdsForOb.size(); j++) {
            maskSet.append((String)maskIdsForOb.elementAt(j));
            if (j < maskIdsForOb.size() - 1) {
                maskSet.append(",");
            }
        }

        maskSet.append(")");


        // If any OB that uses these masks has a status other than "D" or "-",
        // the masks cannot be removed.

        String otherStatusOBs = "SELECT  status from obs_blocks where obs_blocks.ob_id in " +
                                "(select ob_id from obsblk_masks where mask_id in " +
                                maskSet.toString() + ')';

        stdlog_.debug(otherStatusOBs);
        rs1 = stmt.executeQuery(otherStatusOBs);
        boolean obCanBeDeleted = true;
        // The check includes the OB being deleted itself; a single OB with any status other than
        // "D" or "-" blocks the whole delete.
        while (rs1.next()) {
            String status = rs1.getString("status");
            // A null status from the database would throw NullPointerException here.
            if (!status.equals("D") && !status.equals("-")) {
                obCanBeDeleted = false;
            }
        }
        rs1.close();

        if (!obCanBeDeleted) {
            throw new SQLException("Cannot checkout OB " + obId + "\n" +
                                   " Other OB's that share the same masks as OB " + obId + "\n" +
                                   " have already had their masks manufactured ");
        }


        // remove the links of this OB from obsblk_masks
        String obsBlkMask = "DELETE FROM obsblk_masks where ob_id = " + obId;
        stdlog_.debug(obsBlkMask);
        // The links of this OB are removed before counting, so a mask whose count drops to 0 was
        // used only by this OB.
        stmt.executeUpdate(obsBlkMask);

        Vector toDelete = new Vector();

        for (int j = 0; j < maskIdsForOb.size(); j++) {
            String maskCount = "select count(*) from obsblk_masks " +
                               "WHERE obsblk_masks.mask_id = " + (String)maskIdsForOb.elementAt(j);
            stdlog_.debug(maskCount);
            rs1 = stmt.executeQuery(maskCount);
            while (rs1.next()) {
                // count(*) returns exactly one row; masks still linked to other OBs are kept.
                if (rs1.getInt(1) == 0) {
                    toDelete.addElement((String)maskIdsForOb.elementAt(j));
                }
            }
            rs1.close();
        }

        // Delete the masks no longer linked to any OB
        for (int i = 0; i < toDelete.size(); i++) {
            String maskDel = "DELETE from masks where masks.mask_id = " + ((String)toDelete.elementAt(i));
            stdlog_.debug(maskDel);
            stmt.executeUpdate(maskDel);
        }

    }


    /**
     * Returns the masks linked to an observation block, ordered by ADP index.
     *
     *
     * @param obId
     *
     * @return
     *
     * @throws SQLException
     *
     */
    public static IdInfo[] getMaskIdsForOB(long obId) throws SQLException {
        ConnectionPool cPool = ConnectionPool.getPool();
        Connection con = null;
        Statement stmt = null;
        Vector ids = new Vector();
        // The query uses the table id derived from obId, not obId itself.
        long truncVal = Config.getCfg().uniqueToTableId(obId);
        try {
            con = cPool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                          Config.getCfg().getDbUserName(),
                                          Config.getCfg().getDbPassword());

            stmt = con.createStatement();
            String query = "SELECT " + obrepDbName + "..masks.bar_code , " +
                obrepDbName + " ..obsblk_masks.adp_index, " + obrepDbName +
                "..masks.mask_status, " + obrepDbName + "..masks.mask_name FROM " + obrepDbName +
                "..masks ," + obrepDbName + "..obsblk_masks WHERE " + obrepDbName +
                "..obsblk_masks.ob_id = " + truncVal + " AND " + obrepDbName +
                "..obsblk_masks.mask_id = " + obrepDbName + "..masks.mask_id ORDER BY " +
                 obrepDbName + "..obsblk_masks.adp_index";


            System.out.println("sql = " + query);
            ResultSet rs = stmt.executeQuery(query);
            // IdInfo is an inner (non-static) class, so an enclosing MaskDBIO instance is needed
            // to create it.
            MaskDBIO instance = new MaskDBIO();

            while (rs.next()) {
                IdInfo info = instance.new IdInfo();
                info.setAdpIndex(rs.getInt("adp_index"));
                info.setMaskId(rs.getString("bar_code"));
                info.setMaskStatus(rs.getString("mask_status"));
                info.setMaskName(rs.getString("mask_name"));
                ids.addElement(info);
            }

            // Returns an empty array, never null, when the OB has no masks.
            IdInfo[] info = new IdInfo[ids.size()];
            ids.copyInto(info);
            return info;
        }
        finally {
            // stmt is closed only when a connection was acquired; if createStatement failed, stmt
            // is null and close throws NullPointerException.
            if (con != null) {
                try {
                    stmt.close();
                }
                catch (SQLException e) {

                }
                cPool.releaseConnection(con);
            }
        }
    }


    /**
     * Counts the masks with the given status.
     *
     *
     * @param status
     *
     * @return
     *
     * @throws SQLException
     *
     */
    public static int getNumMasksForStatus(String status)
            throws SQLException {
        ConnectionPool cPool = ConnectionPool.getPool();
        Connection con = null;
        Statement stmt = null;
        Vector ids = new Vector();
        int count = 0;
        try {
            con = cPool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                          Config.getCfg().getDbUserName(),
                                          Config.getCfg().getDbPassword());
            stmt = con.createStatement();

            String query = "SELECT COUNT(*) FROM " + obrepDbName + "..masks  WHERE " +
                    obrepDbName + "..masks.mask_status = " +
                    SqlUtils.sqlEscapedString(status);

            System.out.println("sql = " + query);
            ResultSet rs = stmt.executeQuery(query);

            // COUNT(*) yields one row; count stays 0 only if no row is returned.
            while (rs.next()) {
                count = rs.getInt(1);
            }

            return count;
        }
        finally {
            if (con != null) {
                try {
                    stmt.close();
                }
                catch (SQLException e) {

                }
                cPool.releaseConnection(con);
            }
        }
    }


    /**
     * Counts the stored masks that are neither discarded, to be
     * remanufactured, nor have the bar code "-99".
     *
     *
     * @return
     *
     * @throws SQLException
     *
     */
    public static int getMaskStoredCount()
            throws SQLException {
        ConnectionPool cPool = ConnectionPool.getPool();
        Connection con = null;
        Statement stmt = null;
        Vector ids = new Vector();
        int count = 0;
        try {
            con = cPool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                                          Config.getCfg().getDbUserName(),
                                          Config.getCfg().getDbPassword());
            stmt = con.createStatement();

            // Masks with status discarded or remanufacture, or with bar code "-99", are excluded
            // from the count.
            String query = "SELECT COUNT(*) FROM " + obrepDbName + "..masks  WHERE " +
                    obrepDbName + "..masks.mask_status != " +
                    SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED) + " AND " +
                    obrepDbName + "..masks.mask_status != " +
                    SqlUtils.sqlEscapedString(Mask.MASK_REMANUFACTURE) + " AND " +
                    obrepDbName + "..masks.bar_code != " +
                    SqlUtils.sqlEscapedString("-99");

            System.out.println("sql = " + query);
            ResultSet rs = stmt.executeQuery(query);

            while (rs.next()) {
                count = rs.getInt(1);
            }

            return count;
        }
        finally {
            if (con != null) {
                try {
                    stmt.close();
                }
                catch (SQLException e) {

                }
                cPool.releaseConnection(con);
            }
        }
    }


    /**
     * Returns the INS.MASK.NAID value of the PAF file, or its PAF identifier
     * if that keyword is absent.
     *
     *
     * @param pf
     *
     * @return
     *
     */
    private static final String getMaskNAID(PafFile pf) {
        PafData[] idList = pf.getIdentifierList();
        for (int k = 0; k < idList.length; k++) {
            // The first identifier named exactly INS.MASK.NAID wins.
            if (idList[k].getIdentifier().equals("INS.MASK.NAID")) {
                return idList[k].getValue();
            }
        }
        // Falls back to the PAF identifier so a mask without that keyword still gets a NAID key.
        return pf.getPafIdentifier();
    }



    public class IdInfo {
        private int    adpIndex;
        private String maskId;
        private String maskStatus;
        private String maskName;


        /**
         * Gets the adpIndex attribute of the IdInfo object
         *
         *
         * @return The adpIndex value
         */
        public int getAdpIndex() {
            return adpIndex;
        }


        /**
         * Gets the maskId attribute of the IdInfo object
         *
         *
         * @return The maskId value
         */
        public String getMaskId() {
            return maskId;
        }


        /**
         * Gets the maskStatus attribute of the IdInfo object
         *
         *
         * @return The maskStatus value
         */
        public String getMaskStatus() {
            return maskStatus;
        }


        /**
         * Sets the adpIndex attribute of the IdInfo object
         *
         *
         */
        public void setAdpIndex(int i) {
            adpIndex = i;
        }


        /**
         * Sets the maskId attribute of the IdInfo object
         *
         *
         */
        public void setMaskId(String s) {
            maskId = s;
        }


        /**
         * Gets the maskName attribute of the IdInfo object
         *
         *
         * @return The maskName value
         */
        public String getMaskName() {
            return maskName;
        }


        /**
         * Sets the maskName attribute of the IdInfo object
         *
         *
         */
        public void setMaskName(String s) {
            maskName = s;
        }


        /**
         * Sets the maskStatus attribute of the IdInfo object
         *
         *
         */
        public void setMaskStatus(String s) {
            maskStatus = s;
        }


        /**
         * Two IdInfo objects are equal if their mask ids are equal.
         *
         *
         * @return
         *
         */
        public boolean equals(Object other) {

            // Throws ClassCastException for a non-IdInfo argument and NullPointerException for
            // null or when either mask id is null. hashCode is not overridden, so hash-based
            // collections do not honour this equality.
            if (((IdInfo)other).getMaskId().equals(this.getMaskId())) {
                return true;
            }

            return false;
        }
    }









}
