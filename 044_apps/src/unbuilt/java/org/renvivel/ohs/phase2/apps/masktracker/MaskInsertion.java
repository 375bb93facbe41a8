package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dbase.phase2.VIMOSReportImp;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *  MaskInsertion generates VIMOS mask insertion orders and processes the
 *  insertion reports that are returned.
 */
public class MaskInsertion extends MaskActionGenerator {
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

	private static MaskInsertion instance_ = null;

	SimpleDateFormat isoTimeFormat_;
	private static TextDisplayWidget log_ = new TextDisplayWidget("Report");

	private MaskInsertion() {
	}

	/**
	 * This is lazy creation without synchronization, so it relies on being called from one thread.
	 */
	public static MaskInsertion getInstance() {
		if (instance_ == null) {
			instance_ = new MaskInsertion();

		}
		return instance_;
	}

	/**
	 * Gives code outside this class access to the shared report widget.
	 */
	static TextDisplayWidget access$000() {
		return log_;
	}

	private Vector cannotIns_ = new Vector();
	private Vector maskIdVec_;

	{
		maskIdVec_ = new Vector();
	}

	/**
	 *  generateOrder is called to generate an insertion order
	 *
	 * @param tplRowNumber the template row whose selections are used
	 * @return the PAF text of the order, or an empty string
	 */
	public String generateOrder(int tplRowNumber) {
		String ret = "";
		int maxMasks = 0;

		try {

			long[] selections =
					IcdVcsCfg.getCfg().getSelections(tplRowNumber);

			QueueView queueView = MTViewManager.getInstance().getSelectedQueueView();
			if (queueView == null)
				return "";


			String question = new StringBuffer().append("Are you sure you to send an insertion order for ").
					append(queueView.getQueue().getName()).append(" ?").toString();
			SelectionDialog sdialog =
					new SelectionDialog(this,
					queueView,
					question,
					"Mask Insertion",
					true,
					getMaskReport(selections),
					"Insertion Report Statistics");

			sdialog.show();
			int ans = sdialog.getValue();
			// An answer of 0 or 2 closes the dialog. Only 2 stops here; any other answer goes on
			// to build the order and update mask status.
			if (ans == 0 || ans == 2) {
				sdialog.setVisible(false);
				sdialog.dispose();

			}

			if (ans == 2)
				return ret;


			MaskInstrument inst = (MaskInstrument) InstrumentList.getInstance().getInstrument("VIMOS");

			maxMasks = inst.getMaxMaskCount();

			//Create the PAF sequence. A blank order must not mark the previous order's masks.
			maskIdVec_.removeAllElements();
			ret = getOrderText(selections);

			//Update the mask status
			DBUtil.setMaskRowStatus(maskIdVec_, Mask.PENDING_INSERTION, inst.getDummyNaid());
		} catch (ICCabinetFullException icfe) {
			javax.swing.JOptionPane.showMessageDialog(null,
					new StringBuffer().append("too many masks to fit in the cabinet maximum is ").
					append(maxMasks).toString(),
					"Too many masks Error",
					javax.swing.JOptionPane.WARNING_MESSAGE);
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			OutOfMemoryReport.showMessage();
			throw oome;
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		System.out.println(new StringBuffer().append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> !!!!!!!!!!! PAF TEXT ").append(ret)
				.toString());
		return ret;
	}

	/**
	 * With null or no ids the order keeps only the headers and template and omits SEQ.MIO, which
	 * makes it a blank order. A blank order does not clear maskIdVec_; generateOrder does.
	 */
	public String getOrderText(long[] obIds)
			 throws SQLException, ICCabinetFullException {
		StringBuffer seqBuffer = new StringBuffer();
		if (obIds != null && (obIds.length > 0)) {
			seqBuffer.append(ReportHeaders.generateInsertionOrderHeader());
			seqBuffer.append(getMaskIdsString(obIds));

			seqBuffer.append("\n");
			seqBuffer.append("TPL.FILE.DIRNAME   \"\"");
			seqBuffer.append("\n");
		}

		StringBuffer sb = new StringBuffer();
		sb.append(ReportHeaders.generateObdHeader());
		sb.append(ReportHeaders.getObdBody("MMU_Insertion_Order"));
		sb.append(ReportHeaders.generateMaskTemplate("VIMOS_mmu_Insertion_order"));

		String seq = seqBuffer.toString();

		//If we are a blank order we'll just send the header.

		if (seq.length() > 0)
			sb.append(new StringBuffer().append("SEQ.MIO\t\t\"").append(TextUtils.
					escapedString(seq)).append("\"").toString());
		return sb.toString();
	}

	/**
	 *  reportString simply generates a string with the masks that cannot be
	 *  inserted.
	 *
	 * @return A String containing the masks that cannot be inserted
	 */
	public String reportString() {
		StringBuffer strBuffer = new StringBuffer();
		if (cannotIns_.size() > 0) {
			strBuffer.append("The following Masks could not be inserted\n");
			strBuffer.append("Mask Status must be MaskStored and have a valid mask id \n");

		}
		for (int i = 0; i < cannotIns_.size(); i++) {
			strBuffer.append(cannotIns_.elementAt(i).toString());
			strBuffer.append("\n");

		}
		return strBuffer.toString();
	}

	/**
	 * Builds the preview text shown in the confirmation dialog. It writes one line per accepted
	 * mask, followed by a total, or a note that a blank order unloads the cabinets.
	 */
	public String getMaskReport(long[] obIds) throws SQLException,
			ICCabinetFullException {
		StringBuffer sb = new StringBuffer();
		Instrument inst = InstrumentList.getInstance().getInstrument("VIMOS");
		int adp_counter = 0;
		int totalM = 0;
		// The current load is read once before the loop, so the masks listed in this call are not
		// added to it.
		int curNum = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED) +
				MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
		int maxMaskCount = 0;
		Vector previewIds = new Vector();
		for (int j = 0; j < obIds.length; j++) {
			if (inst.hasMasks()) {

				maxMaskCount = ((MaskInstrument) inst).getMaxMaskCount();

				MaskDBIO.IdInfo[] idInfo = MaskDBIO.getMaskIdsForOB(obIds[j]);
				//Keep only manufactured masks with a valid id
				Vector tempIDInfo = new Vector();

				for (int i = 0; i < idInfo.length; i++) {
					if (idInfo[i].getMaskStatus().equals(Mask.MASK_MANUFACTURED) &&
							!idInfo[i].getMaskId().equals("-99")) {
						if (!tempIDInfo.contains(idInfo)) {
							tempIDInfo.addElement(idInfo[i]);
						}
					}
					else {
						// Masks that are not manufactured, or that carry the id "-99", are kept
						// for reportString. This list is not cleared here, so repeated report
						// previews add entries more than once.
						cannotIns_.addElement(idInfo[i]);
					}
				}

				MaskDBIO.IdInfo[] sortedInfo = new MaskDBIO.IdInfo[tempIDInfo.size()];
				tempIDInfo.copyInto(sortedInfo);
				totalM += sortedInfo.length;
				for (int i = 0; i < sortedInfo.length; i++) {
					if (!previewIds.contains(sortedInfo[i].getMaskId()))
						previewIds.addElement(sortedInfo[i].getMaskId());
					sb.append(new StringBuffer().append("INS.MASK").append(sortedInfo[i].getAdpIndex()).
							append(".ID").toString());
					sb.append("\t");
					sb.append(sortedInfo[i].getMaskId());
					sb.append("\t");
					sb.append(sortedInfo[i].getMaskName());
					sb.append("\n");
				}

				// Counts the distinct mask ids listed so far in this report, as getMaskIdsString does.
				if ( (curNum + previewIds.size()) > maxMaskCount) {
					throw	new ICCabinetFullException(this, "Cabinet Fulll");
				}

			}
		}
		if (totalM == 0)
			sb.append("This is a blank insertion report \n It will unload the instrument cabinets");
		else
			sb.append(new StringBuffer().append("A total of ").append(totalM).append(" masks will be inserted\n").
					toString());
		return sb.toString();
	}

	/**
	 *  getMaskIdsString lists all those masks that are to be inserted.
	 *
	 * @param obIds the observation block ids
	 * @return The maskIdsString value
	 * @exception SQLException on database errors
	 * @exception ICCabinetFullException if the masks do not fit in the cabinet
	 */
	public String getMaskIdsString(long[] obIds) throws SQLException,
			ICCabinetFullException {
		// Both lists are cleared here so that only the current order's masks are marked and
		// reported. Otherwise ids and rejected masks from an earlier call would carry over.
		maskIdVec_.removeAllElements();
		cannotIns_.removeAllElements();

		StringBuffer sb = new StringBuffer();
		Instrument inst = InstrumentList.getInstance().getInstrument("VIMOS");
		int adp_counter = 0;
		int totalM = 0;
		int curNum = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED) +
				MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);
		int maxMaskCount = 0;
		for (int j = 0; j < obIds.length; j++) {
			if (inst.hasMasks()) {
				maxMaskCount = ((MaskInstrument) inst).getMaxMaskCount();
				MaskDBIO.IdInfo[] idInfo = MaskDBIO.getMaskIdsForOB(obIds[j]);
				//Keep only manufactured masks with a valid id
				Vector tempIDInfo = new Vector();
				for (int i = 0; i < idInfo.length; i++) {
					if (idInfo[i].getMaskStatus().equals(Mask.MASK_MANUFACTURED) &&
							!idInfo[i].getMaskId().equals("-99")) {
						if (!tempIDInfo.contains(idInfo)) {
							tempIDInfo.addElement(idInfo[i]);
						}
					}
					else {
						cannotIns_.addElement(idInfo[i]);
					}
				}

				MaskDBIO.IdInfo[] sortedInfo = new MaskDBIO.IdInfo[tempIDInfo.size()];
				tempIDInfo.copyInto(sortedInfo);

				for (int i = 0; i < sortedInfo.length; i++) {
					// A mask id that appears in several observation blocks is written and counted
					// only once.
					if (! (maskIdVec_.contains(sortedInfo[i].getMaskId()))) {
						maskIdVec_.addElement(sortedInfo[i].getMaskId());
						sb.append(new StringBuffer().append("INS.MASK").append(sortedInfo[i].getAdpIndex()).
								append(".ID").toString());
						sb.append("\t\t\"");
						sb.append(sortedInfo[i].getMaskId());
						sb.append("\"");
						sb.append("\n");
					}
				}

				// The capacity check counts masks already inserted or pending insertion plus those
				// collected so far. With 10 already counted, 6 new masks and a maximum of 15, the
				// exception is thrown and no order text is returned.
				if ( (curNum + maskIdVec_.size()) > maxMaskCount) {
					throw	new ICCabinetFullException(this, "Cabinet Fulll");
				}
			}
		}

		return sb.toString();
	}

	/**
	 *  receiveReport processes an insertion report and notifies listeners
	 *  that the masks were inserted.
	 *
	 * @param repName The new report value
	 */
	public void receiveReport(String repName) {
	
	
		System.out.println("$$$$$$$$$ Mask Insertion Report sent");

		ConnectionPool.getPool();
		Vector compMaskNames = null;
		Object conn = null;
		Vector rows;
		compMaskNames = new Vector();

		try {
			VIMOSReportImp reportImp = new VIMOSReportImp();
			reportImp.receiveInsertionReport(repName);
			org.renvivel.ohs.phase2.apps.ot.util.DBUtil.fireMaskPropertyChange(new MaskEvent("MaskStatus", Mask.
					MASK_INSERTED));
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (ObjectIOException oioe) {
			oioe.printStackTrace();
		} catch (ObjectNotFoundException onfe) {
			onfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Signals that the masks already inserted or pending, plus the new ones, exceed the
	 * instrument's mask capacity.
	 */
	public static class ICCabinetFullException extends Exception {
		private final MaskInsertion theOwner;
		public ICCabinetFullException(MaskInsertion mi) {
			theOwner = mi;
		}
		public ICCabinetFullException(MaskInsertion mi, String str) {
			super(str);
			theOwner = mi;
		}
	}

	private static class SlotInfo {
		public long ob_id;
		public int ts_index;
		public int param_index;
		public int slot_no;
		public CalibrationBlock cb;
	}

}
