/*
 * Processes a mask insertion report given as PAF text. A single transaction clears the slot of
 * each mask with status Mask.MASK_INSERTED and sets those masks to Mask.MASK_MANUFACTURED. It then
 * writes a slot and status 'I' for each bar code in the report and reads the distinct observation
 * block ids of masks with status Mask.MASK_INSERTED. After the commit and the release of the
 * connection, those ids replace the item list of mask queue 1 through the ObjectManager, in
 * ascending id order. Manufacturing and discarding reports are accepted and do nothing.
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
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;

public class VIMOSReportImp implements MaskReport {
    private static Category stdlog_ = Category.getInstance(VIMOSReportImp.class);

    /**
     * Resolved once at class load; every query prefixes its tables as "<db>..table" with this
     * name, so all statements hit the observation block database.
     */
    private static String obrepDbName_ = Config.getCfg().getDbName(
            ObservationBlock.getSuffix());

    public VIMOSReportImp() {

    }

    public void receiveInsertionReport(String report) throws SQLException, ObjectIOException,
                                                            ObjectNotFoundException, IOException {
        // Get slots from report
        ConnectionPool connectionPool = ConnectionPool.getPool();
        Connection conn = null;
        Statement stmt = null;
        // getOBs fills this as a side effect with the raw, sorted id list, duplicates included.
        Vector obIds = new Vector();
        // Stays empty unless getOBs returns; any exception in the try block leaves the method, so
        // the queue rebuild below only runs after a commit.
        Long[] obBlockIds = new Long[0];
        try {
            StringReader reader = new StringReader(report);
            PafFile pafFile = new PafFile(reader);
            PafData[] dataFromPaf = pafFile.getIdentifierList();
            conn = connectionPool.acquireConnection(Config.getCfg().getUrl(
                    ObservationBlock.getSuffix()), Config.getCfg().getDbUserName(),
                    Config.getCfg().getDbPassword());

            // Auto-commit is off so the slot reset, status reset, slot updates and OB read form
            // one unit that commits at once or rolls back together.
            conn.setAutoCommit(false);
            // Order matters: initSlotNums selects rows by the inserted status, so it must run
            // before resetToMaskManufactured changes that status, and both must run before
            // updateSlots writes the new slots.
            stmt = conn.createStatement();
            // For all inserted masks, reset the slot
            initSlotNums(stmt);

            // For all inserted masks reset mask status to "Manufactured"
            resetToMaskManufactured(stmt);

            // For all masks in the report, store the slot
            updateSlots(stmt, dataFromPaf);
    
            // Runs inside the same transaction, so the query sees the status updates that are not
            // yet committed.
            obBlockIds = getOBs(stmt, obIds);
            conn.commit();
        }
        catch (SQLException se) {
            try {
                // Rolled back here, then the exception is rethrown so the caller sees the failure
                // and the queue is left unchanged.
                if (conn != null) conn.rollback();
            }
            catch (SQLException ee) {
                ee.printStackTrace();
            }
            se.printStackTrace();
            throw se;
        }

        finally {
            if (conn != null) {
                try {
                    // After a successful commit this rollback has nothing to undo; errors in this
                    // cleanup are swallowed so the pool release below is still reached.
                    conn.rollback();
                    conn.setAutoCommit(true);
                    stmt.close();
                }
                catch (SQLException se) {
                }

                // Every acquired connection goes back to the pool, whether the transaction
                // succeeded or failed.
                connectionPool.releaseConnection(conn);

            }
        }



        ObjectManager mgr = ObjectManager.getObjectManager();
        // Records whether the queue was registered before getBusObj loads it, so that a queue
        // loaded only for this update can be dropped again at the end.
        boolean queueExists = false;

        if (mgr.isInRegistry(Config.getCfg().tableToUniqueId(1, MaskQueue.class)))
            queueExists = true;

        // Queue id 1 of the MaskQueue table is the single queue this report rebuilds.
        Queue queue = (Queue) mgr.getBusObj(Media.DBASE,Config.getCfg()
                                            .tableToUniqueId(1, MaskQueue.class),MaskQueue.class);
        mgr.putBusObj(queue);
        Vector queueItems = new Vector();



        // Each distinct OB becomes one item, in ascending ob_id order, with its index i passed as
        // the last argument; for ids [5, 7] this gives items (5,1,0) and (7,1,1).
        for (int i = 0; i < obBlockIds.length; i++) {

            queueItems.addElement(new QueueItem(obBlockIds[i].longValue(), 1,
                                                i));
        }



        QueueItem[] queueItemsArr = new QueueItem[queueItems.size()];
        queueItems.copyInto(queueItemsArr);
        // Replaces the whole item list, so OBs missing from this report drop out of the queue.
        queue.setQueueList(queueItemsArr);

        mgr.putBusObj(queue);
        // After the save, the queue is refreshed from the database and fetched again, so the flags
        // below are set on the reloaded instance.
        mgr.refreshBusObj(Media.DBASE, queue.getId(), MaskQueue.class);
        queue = (Queue) mgr.getBusObj(Media.DBASE,Config.getCfg().tableToUniqueId(1, MaskQueue.class),MaskQueue.class);

        // Mark the queue as no longer new
        queue.setIsNew(false);

        // A queue that was loaded only for this update is removed from the registry.
        if (queueExists == false)
            mgr.forgetBusObj(Media.DBASE, queue.getId(), MaskQueue.class);
        queue.setUpdate(false);
    }

    // Get the OBs whose masks are inserted
    public Long[] getOBs(Statement stmt, Vector obIds) throws SQLException {


        // Get all Obsblock Id's for which the mask's status is inserted
        String query = new StringBuffer("SELECT ob_id from " + obrepDbName_
                + "..obsblk_masks," + obrepDbName_ + "..masks WHERE " + obrepDbName_
                + "..obsblk_masks.mask_id = " + obrepDbName_ + "..masks.mask_id AND " + obrepDbName_
                + "..masks.mask_status = "
                + SqlUtils.sqlEscapedString(Mask.MASK_INSERTED))
                .append(" order by " + obrepDbName_ + "..obsblk_masks.ob_id")
                .toString();
        stdlog_.info(new StringBuffer("Get OB's ").append(query).toString());

        // The join links OBs to their masks and sorts by ob_id, so duplicate ids come out next to
        // each other; the filter below depends on that order.
        ResultSet rs = stmt.executeQuery(query);

        while (rs.next()) {

            // Appended to the caller's vector, not to a local one.
            obIds.addElement(new Long(rs.getLong("ob_id")));
        }

        int noOfMasks = 0;
        System.out.println(new StringBuffer("OB ID Size ").append(obIds.size()).toString());
        // Filter out duplicates
        Vector neqList = new Vector();

	MaskInstrument vimos = (MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");

        // Keeps an id only when the next id differs or it is the last one; for example [5, 5, 7]
        // keeps 5 at i=1 and 7 as the last, giving [5, 7].
        for (int i = 0; i < obIds.size(); i++) {
            Long obId0 = (Long) obIds.elementAt(i);
            if (i < obIds.size() - 1) {
                Long obId1 = (Long) obIds.elementAt(i + 1);
                if (obId0.longValue() != obId1.longValue()) {
                    noOfMasks++;
                    if (noOfMasks == vimos.getCabinetCount()) {
			// Start new set of container number
                        noOfMasks = 1;
                    }

                    neqList.addElement(obId0);
                }
            }
            else {
		// This is the last OB in the list
                noOfMasks++;
                neqList.addElement(obId0);
            }
        }

        System.out.println(new StringBuffer("NEQ OB SIZE ").append(neqList.size()).toString());
        Long[] ids = new Long[neqList.size()];
        neqList.copyInto(ids);

        return ids;
    }

    /**
     * Each entry named INS.MASK…ID carries a bar code, and the entry right after it must carry
     * that mask's slot number.
     */
    private final void updateSlots(Statement stmt, PafData[] dataFromPaf) throws SQLException {
        int i = 0;

        while (i < dataFromPaf.length) {
            String id = dataFromPaf[i].getIdentifier();
            if (id.startsWith("INS.MASK") && id.endsWith(".ID")) {

                int idxLow = -1;
                int idxHigh = -1;

                for (int k = 0; k < id.length(); k++) {
                    char ch = id.charAt(k);
                    if (Character.isDigit(ch)) {
                        idxLow = k;
                    }
                }

                String idx = id.substring(idxLow, id.lastIndexOf('.'));
                int maskNum = -1;
                stdlog_.info(new StringBuffer("Idx String ").append(idx).toString());
                try {
                    maskNum = new Integer(idx).intValue();

                }
                catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }


                // The next entry's value is parsed as an int; a value that is not an integer
                // throws NumberFormatException, and an ID entry in last place has no following
                // entry.
                updateSlot(stmt, dataFromPaf[i].getValue(), new Integer(dataFromPaf[i + 1].getValue())
                        .intValue());
            }
            i++;
        }
    }

    private final void resetToMaskManufactured(Statement stmt) throws SQLException {
        // Generate the Mask Status query.
        String maskStatusQuery = new StringBuffer("UPDATE " + obrepDbName_ + "..masks SET "
                + "mask_status = "
                + SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED) + " WHERE " + obrepDbName_
                + "..masks.mask_status = "
                + SqlUtils.sqlEscapedString(Mask.MASK_INSERTED))
                .toString();
        // Every currently inserted mask drops back to manufactured, so only masks named in this
        // report end up inserted again.
        stmt.executeUpdate(maskStatusQuery);

    }

    /**
     * -99 is written as the slot of every inserted mask, so masks absent from the report keep no
     * old slot.
     */
    private final void initSlotNums(Statement stmt) throws SQLException {
        // Generate the query for the slot reset
        String query = new StringBuffer("UPDATE " + obrepDbName_
                + "..masks SET " + "mask_slot_num = " + " -99"
                + " WHERE " + obrepDbName_ + "..masks.mask_status = "
                + SqlUtils.sqlEscapedString(Mask.MASK_INSERTED))
                .toString();

        stmt.executeUpdate(query);
    }

    /**
     * Both updates match on bar code; a bar code that is not in the table changes no rows and
     * raises no error.
     */
    private final void updateSlot(Statement stmt, String barCode, int slotNum) throws SQLException {
        // Generate the query for the slot update
        String slotSq1 = new StringBuffer("UPDATE " + obrepDbName_
                + "..masks SET " + "mask_slot_num = " + slotNum
                + " WHERE " + obrepDbName_ + "..masks.bar_code = ")
                .append(SqlUtils.sqlEscapedString(barCode)).toString();
        stdlog_.info(new StringBuffer("sql = ").append(slotSq1).toString());
        stmt.executeUpdate(slotSq1);


        // Mark the mask as inserted

        String slotSq2 = new StringBuffer("UPDATE " + obrepDbName_
                + "..masks SET " + "mask_status = 'I' "
                + " WHERE " + obrepDbName_ + "..masks.bar_code = ")
                .append(SqlUtils.sqlEscapedString(barCode)).toString();

        stdlog_.info(new StringBuffer("sql = ").append(slotSq2).toString());
        stmt.executeUpdate(slotSq2);


    }

    /**
     * Both report types are accepted and ignored.
     */
    public void receiveManufacturingReport(String source) throws SQLException {}

    public void receiveDiscardingReport(String source) throws SQLException {}
}
