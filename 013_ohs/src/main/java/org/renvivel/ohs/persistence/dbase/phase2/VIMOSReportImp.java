/*
 * Handles VIMOS mask reports: manufacturing and discarding reports are ignored, while an insertion
 * report rebuilds the mask queue. receiveInsertionReport parses the PAF text, then in one
 * transaction it clears every mask's slot number, returns inserted masks to the manufactured
 * status, sets each reported barcode's slot and status, and reads back the blocks that use
 * inserted masks. getOBs groups those rows per block and drops blocks whose mask set repeats an
 * earlier one. The result becomes the new item list of the mask queue kept through ObjectManager.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Implementation of the VIMOS Report.
 */
public class VIMOSReportImp implements MaskReport {
  /**
   * Standard Logger.
   */
  private static Logger stdlog_ = Logger.getLogger(VIMOSReportImp.class);

  /**
   * The database name where all the obrep tables can be found.
   */
  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * Empty constructor;
   */
  public VIMOSReportImp() {
  }

  /**
   * Manufacturing reports are accepted and ignored; no data is read or changed.
   */
  public void receiveManufacturingReport(String report)
                                  throws SQLException  {
    // Do nothing
  }
  /**
   * Discarding reports are likewise accepted and ignored.
   */
  public void receiveDiscardingReport(String report)
                               throws SQLException {
    // Do nothing
  }

  /**
   * Receives information from VIMOS about inserted masks. The masks are
   * identified by their barcodes, and their slot numbers are reported by VIMOS
   * in the standard PAF format. These data are used by the persistence Layer to
   * generate the appropriate QueueItems and insert them into a Queue.
   */
  public void receiveInsertionReport(String report) throws SQLException,
      ObjectIOException, ObjectNotFoundException, IOException {

    ConnectionPool pool = ConnectionPool.getPool();
    Connection conn = null;
    Statement stmt = null;
    Vector queueItems = new Vector();
    OBIDType[] queueOBIDs = new OBIDType[0];

    // All four steps share one transaction, so an SQLException rolls back every change. The
    // exception is then rethrown, so the queue below is left as it was.
    try {
      PafFile paf = new PafFile(new StringReader(report));
      PafData[] pd = paf.getIdentifierList();
      // The connection is looked up with the same ObservationBlock suffix that gives obrepDbName_.
      conn = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()), Config.getCfg().getDbUserName(),
                                    Config.getCfg().getDbPassword());
      conn.setAutoCommit(false);
      stmt = conn.createStatement();

      // Order matters: slots are cleared and inserted masks reset first, so masks left over from
      // an earlier report lose their slot and inserted status before the masks named in this
      // report are given theirs. getOBs runs last so it sees that new state.
      initSlotNums(stmt);
      resetToMaskManufactured(stmt);
      updateSlots(stmt, pd);
      queueOBIDs = getOBs(stmt);
      conn.commit();

    } catch (SQLException e) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException exc) {
        exc.printStackTrace();
      }
      e.printStackTrace();
      throw e;
    } finally {
      if (conn != null) {
        try {
          // Uncommitted work is rolled back and autocommit is restored before the connection
          // goes back to the pool.
          conn.rollback();
          conn.setAutoCommit(true);
          if (stmt != null) {
            stmt.close();
          }
        } catch (SQLException e) {
        }

        pool.releaseConnection(conn);
      }
    }

    ObjectManager objMgr = ObjectManager.getObjectManager();
    // Records whether the queue was registered before this call, so it can be forgotten again at
    // the end and the registry left as it was found.
    boolean isInRegistry = false;

    if (objMgr.isInRegistry(Config.getCfg().tableToUniqueId(1L,org.renvivel.ohs.dfs.MaskQueue.class))) {
      isInRegistry = true;
    }
    Queue queue = (Queue)objMgr.getBusObj(Media.DBASE,Config.getCfg().tableToUniqueId(1L,org.renvivel.ohs.dfs.MaskQueue.class),org.renvivel.ohs.dfs.MaskQueue.class);
    objMgr.putBusObj(queue);
    Vector qVec = new Vector();
    // Each item takes its position i from the order getOBs returns, which is ascending database
    // ob_id; for example two returned blocks get positions 0 and 1.
    for (int i = 0; i < queueOBIDs.length; i++) {
      QueueItem newQueueItem = new QueueItem(queueOBIDs[i].getObId().longValue(),1L,i,
                                                queueOBIDs[i].getType());
      qVec.addElement(newQueueItem);
    }
    QueueItem[] queueItems1 = new QueueItem[qVec.size()];
    qVec.copyInto(queueItems1);

    queue.setQueueList(queueItems1);
    objMgr.putBusObj(queue);
    // The queue is reloaded from the database and fetched again, and the reloaded object is then
    // flagged as neither new nor pending update.
    objMgr.refreshBusObj(Media.DBASE,queue.getId(),org.renvivel.ohs.dfs.MaskQueue.class);
    queue = (Queue)objMgr.getBusObj(Media.DBASE,Config.getCfg().tableToUniqueId(1L,org.renvivel.ohs.dfs.MaskQueue.class),org.renvivel.ohs.dfs.MaskQueue.class);
    queue.setIsNew(false);
    if (!isInRegistry) {
      objMgr.forgetBusObj(Media.DBASE,queue.getId(),org.renvivel.ohs.dfs.MaskQueue.class);
    }
    queue.setUpdate(false);

  }



  public OBIDType[] getOBs(Statement stmt)
                    throws SQLException {
    // Joins each inserted mask to the blocks that use it, naming tables in database..table form,
    // and orders by ob_id so that all rows of one block are adjacent, which the grouping loop
    // below relies on.
    String getOBs = "SELECT " +
                    obrepDbName_+"..obsblk_masks.ob_id," +
                    obrepDbName_+"..obs_blocks.type," +
                    obrepDbName_+"..masks.mask_id from " +
                    obrepDbName_+"..obsblk_masks," +
                    obrepDbName_+"..masks," +
                    obrepDbName_+"..obs_blocks" +
                    " WHERE " + obrepDbName_+"..obsblk_masks.mask_id" +
                    " = " + obrepDbName_+"..masks.mask_id" +
                    " AND "+obrepDbName_+"..obsblk_masks.ob_id = "
                    +obrepDbName_+"..obs_blocks.ob_id" +
                    " AND "+obrepDbName_+"..masks.mask_status = " +
                    SqlUtils.sqlEscapedString(Mask.MASK_INSERTED) +
                    " order by "+obrepDbName_+"..obsblk_masks.ob_id";
    stdlog_.info("Get OB's "+getOBs);
    ResultSet rs = stmt.executeQuery(getOBs);
    Vector maskIdVec = new Vector();
    Vector obIds = new Vector();
    Vector typeVec = new Vector();
    HashMap listElements = new HashMap();
    // A prevId of -1 means no row has been read yet; if the query returns no rows, the map stays
    // empty and an empty array is returned.
    long prevId = -1;
    while (rs.next()) {
      Long obId = new Long(rs.getLong("ob_id"));
      String type = rs.getString("type");
      boolean newRec = false;
      // A new ob_id closes the previous block's group: its collected mask ids are stored in
      // listElements under that block's id and the list is cleared. The type kept for a block is
      // the one from its first row.
      if (!obIds.contains(obId)) {
        obIds.addElement(obId);
        typeVec.addElement(type);
        newRec = true;
        if ( prevId != -1) {
          listElements.put(new Long(prevId),createMaskOB(maskIdVec,prevId));
          maskIdVec.removeAllElements();
        }
      }
      maskIdVec.addElement(new Long(rs.getLong("mask_id")));
      // prevId tracks the block whose masks are being collected, so the next row can tell whether
      // it starts a new block.
      prevId = obId;
    }
    // The last group has no following id to close it, so it is stored after the loop.
    if (prevId != -1) {
      listElements.put(new Long(prevId),createMaskOB(maskIdVec,prevId));
      maskIdVec.removeAllElements();
    }

    Vector maskIdsForOBVec = new Vector();
    Vector returnOBIDs = new Vector();
    // Blocks whose set of mask ids equals an earlier block's are skipped, keeping the lowest
    // ob_id. For rows (10,m1),(10,m2),(12,m2),(12,m1),(15,m3) the groups are 10:{m1,m2},
    // 12:{m2,m1} and 15:{m3}; 12 equals 10 under MaskIdsForOB.equals, so only blocks 10 and 15 are
    // returned.
    for (int i=0;i<obIds.size();i++) {
      MaskIdsForOB maskIdForOB = (MaskIdsForOB)listElements.get(obIds.elementAt(i));
      if (!maskIdsForOBVec.contains(maskIdForOB)) {
        maskIdsForOBVec.addElement(maskIdForOB);

        String obType = (String)typeVec.elementAt(i);
        // Only a type of exactly "O" maps the id through ObservationBlock; every other type value
        // is mapped as a CalibrationBlock.
        Class c = org.renvivel.ohs.dfs.CalibrationBlock.class;
        if (obType.equals("O"))
          c = ObservationBlock.class;
        // The raw ob_id is turned into the id that Config.tableToUniqueId gives for that class,
        // while the type string is passed on unchanged.
        long retId = Config.getCfg().tableToUniqueId(maskIdForOB.getObId(),c);

        returnOBIDs.addElement(new OBIDType(new Long(retId),obType));
      }
    }

    OBIDType[] returnArray = new OBIDType[returnOBIDs.size()];
    returnOBIDs.copyInto(returnArray);

    return returnArray;
  }

  /**
   * Copies the collected Long mask ids into a primitive array; the caller clears the Vector right
   * afterwards, so this copy is what keeps the values.
   */
  private MaskIdsForOB createMaskOB(Vector maskIdVec,long prevId) {
    long[] maskIds = new long[maskIdVec.size()];
    for (int i = 0; i < maskIdVec.size(); i++) {
      maskIds[i] = ((Long)maskIdVec.elementAt(i)).longValue();
    }
    MaskIdsForOB maskIdsForOB = new MaskIdsForOB(prevId, maskIds);
    return maskIdsForOB;
  }

  /**
   * Only identifiers starting with INS.MASK and ending with .ID are handled, and other entries are
   * skipped. Each such entry's value is a barcode, and the entry right after it must hold that
   * mask's slot as an integer.
   */
  private void updateSlots(Statement stmt, PafData[] pd) throws SQLException {
    for (int i = 0; i < pd.length; i++) {
      String name = pd[i].getIdentifier();
      if (name.startsWith("INS.MASK") && name.endsWith(".ID")) {
        int startIndex = -1;
        int endIndex = -1;
        // startIndex ends on the last digit in the name, and the substring runs from there to the
        // final dot; for INS.MASK3.ID that is index 8 to 9, giving "3".
        for (int k = 0; k < name.length(); k++) {
          if (Character.isDigit(name.charAt(k))) {
            startIndex = k;
          }
        }
        endIndex = name.lastIndexOf('.');
        String idxStr = name.substring(startIndex, endIndex);
        int maskNo = -1;
        stdlog_.info("Idx String " + idxStr);
        try {
          // A non-numeric index prints a trace and leaves maskNo at -1, and processing of the
          // entry continues.
          maskNo = new Integer(idxStr).intValue();
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        String maskId = pd[i].getValue();
        // Example: an ID entry with value ABC followed by an entry with value 4 leads to
        // updateSlot(stmt, "ABC", 4).
        int slotNo = new Integer(pd[i + 1].getValue()).intValue();
        updateSlot(stmt, maskId, slotNo);
      }
    }
  }

  /**
   * Resets all inserted masks back to the manufactured status.
   */
  private void resetToMaskManufactured(Statement stmt) throws SQLException {

    String maskManufactured = "UPDATE " +
                              obrepDbName_+"..masks " + "SET mask_status = " +
                              SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED) +
                              " WHERE " + obrepDbName_+"..masks.mask_status = " +
                              SqlUtils.sqlEscapedString(Mask.MASK_INSERTED);

    stmt.executeUpdate(maskManufactured);
  }

  private void initSlotNums(Statement stmt) throws SQLException {
    // There is no WHERE clause, so every mask row gets slot -99; this value then marks the masks
    // not named in the current report.
    String initSlotNums = "UPDATE " + obrepDbName_+"..masks " +
                          "SET mask_slot_num =  " + -99;
    stmt.executeUpdate(initSlotNums);
  }

  /**
   * Both updates match on bar_code. A barcode that matches no mask changes zero rows without
   * raising an error, since the row counts are ignored, and a barcode held by several masks
   * updates all of them.
   */
  private void updateSlot(Statement stmt, String maskId, int slotNo) throws
                          SQLException {
    // Double single quotes so the barcode cannot break out of the SQL literal
    String escapedMaskId = maskId == null ? null : maskId.replace("'", "''");
    String sql = "UPDATE " + obrepDbName_+"..masks" + " SET mask_slot_num = " + slotNo +
                 " WHERE " + obrepDbName_+"..masks.bar_code = " +
                 "'" + escapedMaskId + "'";
   stdlog_.info("sql = " + sql);

    stmt.executeUpdate(sql);

    String sql1 = "UPDATE " + obrepDbName_+"..masks" + " SET mask_status = 'I' " +
                 " WHERE " + obrepDbName_+"..masks.bar_code = " +
                 "'" + escapedMaskId + "'";
    stdlog_.info("sql = " + sql1);
    stmt.executeUpdate(sql1);
  }

  /**
   * Pairs a block's converted id with its type string, for the queue items built in
   * receiveInsertionReport.
   */
  private class OBIDType  {
    private String type;
    private Long obId;
    public OBIDType(Long obId,String type) {
      this.obId = obId;
      this.type = type;
    }

    public Long getObId() {
      return obId;
    }

    public void setObId(Long obId) {
      this.obId = obId;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }
  }

  /**
   * Holds one block's mask ids so that getOBs can compare blocks by their mask sets.
   */
  private class MaskIdsForOB {
    private long[] maskIds_;
    private long obId_;
    public MaskIdsForOB(long obId,long[] maskIds) {
      obId_ = obId;
      maskIds_ = maskIds;
    }

    public long[] getMaskIds() {
      return maskIds_;
    }

    public long getObId() {
      return obId_;
    }


    public void setMaskIds(long[] maskIds) {
      this.maskIds_ = maskIds;
    }

    public void setObId(long obId) {
      this.obId_ = obId;
    }
    public int hashCode() {
      return new Long(obId_).hashCode();
    }

    /**
     * Two instances are equal when their arrays have the same length and every id in this one
     * occurs somewhere in the other, in any order; obId_ is not compared. Vector.contains in
     * getOBs relies on this test.
     */
    public boolean equals(Object object) {
      long[] compareMaskIds = ((MaskIdsForOB)object).getMaskIds();
      if  (compareMaskIds.length == maskIds_.length) {
       for (int i=0;i<maskIds_.length;i++) {
         boolean found = false;
         for (int j=0;j<compareMaskIds.length;j++) {
           if (maskIds_[i] == compareMaskIds[j]) {
             found = true;
             break;
           }
         }
         if (found == false) return false;
       }
       return true;
      } else
        return false;
    }
  }
}
