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
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/** This class receives the discarding and insertion reports.
 * This is the VIMOS specific implementation
 */
public class VIMOSReportImp implements MaskReport {
	private static Logger stdlog_ = Logger.getLogger(VIMOSReportImp.class);

	private static String obrepDbName_ =
			Config.getCfg().getDbName(ObservationBlock.getSuffix());

	/** Creates a new instance of VIMOSReportImp */
	public VIMOSReportImp() {
	}

	// No discarding report for VIMOS
	public void receiveDiscardingReport(String pafFile) throws SQLException {
	}

	public void receiveManufacturingReport(String pafFile) throws SQLException {
	}

	public void receiveInsertionReport(String report) throws SQLException, ObjectIOException, ObjectNotFoundException, java.io.IOException {
		ConnectionPool pool = ConnectionPool.getPool();
		Connection conn = null;
		Statement stmt = null;
		Vector vec = new Vector();

		// Initialise in case DB error occurs before this can be set to a proper value
		OBIDType[] queueOBIDs = new OBIDType[0];

		try {
			// Every step below runs on one connection with auto-commit off, so the slot reset,
			// status reset and slot updates commit together or are rolled back together.
			PafFile paf = new PafFile(new StringReader(report));
			PafData[] pd = paf.getIdentifierList();

			conn =
					pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
					Config.getCfg().getDbUserName(),
					Config.getCfg().getDbPassword());

			conn.setAutoCommit(false);
			stmt = conn.createStatement();

			/* Reset the slot nums on all masks */
			initSlotNums(stmt);

			/* Reset all masks in mask_inserted state to mask_manufactured state */
			resetToMaskManufactured(stmt);

			/* update the status of the slot to INSERTED */
			updateSlots(stmt, pd);
			queueOBIDs = getOBs(stmt);

			conn.commit();

		} catch(SQLException e) {

			// An SQL failure is rethrown after rollback, so the queue below is left as it was.
			try {

				if(conn != null) {
					conn.rollback();
				}

			} catch(SQLException exc) {

				exc.printStackTrace();
			}

			e.printStackTrace();
			throw e;
		} finally {
			if(conn != null) {
				try {

					// Uncommitted work is rolled back and auto-commit is restored before the
					// connection goes back to the pool so the next borrower does not inherit an
					// open transaction.
					conn.rollback();
					conn.setAutoCommit(true);
					if(stmt != null) {
						stmt.close();
					}
				} catch(SQLException e) {
				}

				pool.releaseConnection(conn);
			}
		}

		/* Refresh the Queue using the receieved OBIDs */
		ObjectManager objMgr = ObjectManager.getObjectManager();

		// Remembered so that a queue loaded only for this refresh can be dropped from the registry
		// afterwards, while one already held stays cached.
		boolean isInRegistry = false;

		if(objMgr.isInRegistry(Config.getCfg().tableToUniqueId(1, MaskQueue.class))) {
			isInRegistry = true;
		}

		/* get the queue */
		Queue queue =
				(Queue)objMgr.getBusObj(Media.DBASE, Config.getCfg().tableToUniqueId(1, MaskQueue.class), MaskQueue.class);

		if(queue == null) {

			objMgr.putBusObj(queue);
		} else {
			objMgr.putBusObj(queue);

		}

		/* convert vecotr of OBID types to queue item array */
		Vector<QueueItem> qVec = new Vector<QueueItem>();

		/* Set up the retuend array of queue items */
		for(int i = 0; i < queueOBIDs.length; i++) {
			QueueItem newQueueItem = new QueueItem(queueOBIDs[i].getObId(),
					1,
					i,
					queueOBIDs[i].getType());

			qVec.addElement(newQueueItem);
		}

		QueueItem[] queueItems = new QueueItem[qVec.size()];

		qVec.copyInto(queueItems);

		// Queue items get priority 1 and a position equal to their index, so queue order follows
		// the ob_id order returned by getOBs.
		queue.setQueueList(queueItems);

		objMgr.putBusObj(queue);

		objMgr.refreshBusObj(Media.DBASE, queue.getId(), MaskQueue.class);

		queue =
				(Queue)objMgr.getBusObj(Media.DBASE, Config.getCfg().tableToUniqueId(1, MaskQueue.class), MaskQueue.class);

		queue.setIsNew(false);

		if(!isInRegistry) {
			objMgr.forgetBusObj(Media.DBASE,
					queue.getId(),
					MaskQueue.class);
		}

		queue.setUpdate(false);
	}

	/**
	 * Returns one entry per distinct mask set among inserted masks; two OBs using exactly the same
	 * masks yield only the first, by ob_id order.
	 */
	public OBIDType[] getOBs(Statement s) throws SQLException {

		/* Get all the ob ids for the masks that are now at a state of INSERTED */
		String getOBs = "SELECT " +
				obrepDbName_ + "..obsblk_masks.ob_id," +
				obrepDbName_ + "..obs_blocks.type," +
				obrepDbName_ + "..masks.mask_id from " +
				obrepDbName_ + "..obsblk_masks," +
				obrepDbName_ + "..masks," +
				obrepDbName_ + "..obs_blocks" +

				" WHERE " + obrepDbName_ + "..obsblk_masks.mask_id" + " = " +
				obrepDbName_ + "..masks.mask_id" +
				" AND " + obrepDbName_ + "..obsblk_masks.ob_id = " +
				obrepDbName_ + "..obs_blocks.ob_id" +
				" AND " + obrepDbName_ + "..masks.mask_status = " +
				SqlUtils.sqlEscapedString(Mask.MASK_INSERTED) +
				" order by " +
				obrepDbName_ + "..obsblk_masks.ob_id";

		stdlog_.debug("G" +
				"et OB's " + getOBs);

		ResultSet rs = s.executeQuery(getOBs);

		Vector<Long> maskIdVec = new Vector<Long>();

		Vector<Long> obIds = new Vector<Long>();
		Vector<String> typeVec = new Vector<String>();

		HashMap<Long, MaskIdsForOB> listElements = new HashMap<Long, MaskIdsForOB>();

		long prevId = -1;

		// Rows arrive ordered by ob_id, so all masks of one OB are contiguous; the mask list for
		// the previous OB is closed whenever a new ob_id appears.
		while(rs.next()) {

			Long obId = new Long(rs.getLong("ob_id"));
			String type = rs.getString("type");
			boolean newRec = false;

			if(!obIds.contains(obId)) {
				obIds.addElement(obId);
				typeVec.addElement(type);
				newRec = true;

				if(prevId != -1) {
					listElements.put(new Long(prevId), createMaskOB(maskIdVec, prevId));

					maskIdVec.removeAllElements();
				}
			}

			maskIdVec.addElement(new Long(rs.getLong("mask_id")));

			prevId = obId.longValue();
		}

		/* Add last ob and mask arrays to map and clear the vector */
		if(prevId != -1) {
			// The last OB has no following row to trigger its flush, so it is stored here; with no
			// rows prevId stays -1 and nothing is stored.
			listElements.put(new Long(prevId), createMaskOB(maskIdVec, prevId));

			maskIdVec.removeAllElements();
		}

		MaskIdsForOB maskIdForOB;

		Vector<MaskIdsForOB> maskIdsForOBVec = new Vector<MaskIdsForOB>();

		Vector<OBIDType> returnOBIDs = new Vector<OBIDType>();

		for(int i = 0; i < obIds.size(); i++) {
			maskIdForOB = listElements.get(obIds.elementAt(i));

			// contains uses MaskIdsForOB.equals, which compares mask sets, not OB ids, so this
			// removes OBs sharing an identical set of masks.
			if(!maskIdsForOBVec.contains(maskIdForOB)) {
				maskIdsForOBVec.addElement(maskIdForOB);

				String obType = typeVec.elementAt(i);

				Class c = CalibrationBlock.class;

				// Only type "O" maps to ObservationBlock; any other type is treated as a
				// CalibrationBlock when building the unique id.
				if(obType.equals("O")) {
					c = ObservationBlock.class;
				}

				long retId =
						Config.getCfg().tableToUniqueId(maskIdForOB.getObId(), c);

				returnOBIDs.addElement(new OBIDType(new Long(retId), obType));
			}
		}

		OBIDType[] returnArray = new OBIDType[returnOBIDs.size()];
		returnOBIDs.copyInto(returnArray);

		return returnArray;
	}

	private MaskIdsForOB createMaskOB(Vector<Long> maskIdVec, long prevId) {
		long[] maskIds = new long[maskIdVec.size()];

		for(int i = 0; i < maskIdVec.size(); i++) {
			maskIds[i] =
					((Long)maskIdVec.elementAt(i)).longValue();
		}

		MaskIdsForOB maskIdsForOB = new MaskIdsForOB(prevId, maskIds);

		return maskIdsForOB;
	}

	private void updateSlots(Statement stmt, PafData[] pd) throws SQLException {

		for(int i = 0; i < pd.length; i++) {
			String name = pd[i].getIdentifier();

			if(
					name.startsWith("INS.MASK")
					&& name.endsWith(".ID")) {

				/* Get the index associated with this MASK */
				int startIndex = -1;
				int endIndex = -1;

				// This keeps the last digit seen, not the first, so for "INS.MASK12.ID" the
				// substring below is "2", and for a name with no digit the start stays -1 and
				// substring throws.
				for(int k = 0; k < name.length(); k++) {

					if(Character.isDigit(name.charAt(k))) {
						startIndex = k;
					}
				}

				endIndex = name.lastIndexOf('.');

				String idxStr = name.substring(startIndex, endIndex);

				int maskNo = -1;

				stdlog_.info("Idx String " + idxStr);

				try {
					maskNo = (new Integer(idxStr)).intValue();
				} catch(NumberFormatException e) {

					e.printStackTrace();
				}

				/* update the status of the slot to INSERTED */
				String maskId = pd[i].getValue();

				// The slot number is read from the identifier that directly follows the mask ID in
				// the report, so each ID entry must be followed by its slot entry; a trailing ID
				// with no successor throws ArrayIndexOutOfBoundsException.
				int slotNo = (new Integer(pd[i + 1].getValue())).intValue();

				updateSlot(stmt, maskId, slotNo);
			}
		}
	}

	/*
	 * Reset all masks currently in mask_inserted state to
	 * mask_manufactured.
	 *
	 * @param s the statement
	 * @exception SQLException if an error occurs
	 *
	 */
	private void resetToMaskManufactured(Statement s) throws SQLException {
		// Run after initSlotNums and before updateSlots, so only masks named in this report end up
		// inserted and with a real slot number.
		String maskManufactured =
				"UPDATE " +
				obrepDbName_ + "..masks " +
				"SET mask_status = " +
				SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED) +
				" WHERE " +
				obrepDbName_ + "..masks.mask_status = " +
				SqlUtils.sqlEscapedString(Mask.MASK_INSERTED);

		s.executeUpdate(maskManufactured);
	}

	private void initSlotNums(Statement stmt) throws SQLException {
		// -99 marks a mask as having no slot; every mask gets it, and updateSlots then sets real
		// numbers for the reported ones.
		String initSlotNums =
				"UPDATE " +
				obrepDbName_ + "..masks " +
				"SET mask_slot_num =  " + -99;

		stmt.executeUpdate(initSlotNums);
	}

	private void updateSlot(Statement stmt,
			String maskId,
			int slotNo) throws SQLException {

		String sql =
				"UPDATE " +
				obrepDbName_ + "..masks" +
				" SET mask_slot_num = " +
				slotNo +
				" WHERE " +
				obrepDbName_ + "..masks.bar_code = " +
				SqlUtils.sqlEscapedString(maskId);

		stdlog_.info("sql = " + sql);

		stmt.executeUpdate(sql);

		// Sets the status to the literal 'I' for the same bar code, which getOBs then selects via
		// Mask.MASK_INSERTED.
		String sql1 =
				"UPDATE " +
				obrepDbName_ + "..masks" +
				" SET mask_status = 'I' " +
				" WHERE " +
				obrepDbName_ + "..masks.bar_code = " +
				SqlUtils.sqlEscapedString(maskId);

		stdlog_.info("sql = " + sql1);

		stmt.executeUpdate(sql1);
	}

	private class MaskIdsForOB {

		private long obId_;
		private long[] maskIds_;

		/** Creates a new instance of MaskIdsForOB */
		public MaskIdsForOB(long obId, long[] maskIds) {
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
			maskIds_ = maskIds;
		}

		public void setObId(long obId) {
			obId_ = obId;
		}

		/**
		 * Hashes on the OB id while equals ignores it, so equal objects for different OBs can hash
		 * differently; only the Vector.contains use above relies on equals.
		 */
		public int hashCode() {
			return (new Long(obId_)).hashCode();
		}

		/**
		 * Equal when both hold the same number of masks and every mask here appears in the other,
		 * in any order; a non-MaskIdsForOB argument throws ClassCastException.
		 */
		public boolean equals(Object object) {
			MaskIdsForOB maskIdsForOB = (MaskIdsForOB)object;

			long[] compareMaskIds = maskIdsForOB.getMaskIds();

			boolean found = false;

			if(compareMaskIds.length == maskIds_.length) {

				/* same number of masks so check to see if all masks in the masks_ array
				 * are in the compareMaskIds array.
				 */
				for(int i = 0; i < maskIds_.length; i++) {
					found = false;

					for(int j = 0; j < compareMaskIds.length; j++) {

						if(maskIds_[i] == compareMaskIds[j]) {
							found = true;

							break;
						}
					}

					if(!found) {
						return false;
					}
				}

				return true;
			}

			return false;
		}
	}

	private class OBIDType {
		private String type;
		private Long obId;

		public OBIDType(Long obId, String type) {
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
}
