package org.renvivel.ohs.apps.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMExecutor;
import org.renvivel.ohs.evm.P2PPEvmExecutor;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Stage2VerifyBOAction
 *   Action to run the stage 2 verification on the selected business objects
 *   and show the results in a message log.
 */
public class Stage2VerifyBOAction extends ActionSuperclass {

	protected ObjectContainer folderView_;
	private Media device_ ;

	/**
	 * Lives on the action, not the step object. Once set, no more steps verify anything and the
	 * remaining count is zero.
	 */
	private boolean finished_ = false;

	protected boolean folder_;

	// partial message string
	protected StringBuffer msgLog;

	// The report widget
	protected static TextDisplayWidget reportLog_
			= new TextDisplayWidget("Verification Message Log");

	// template definitions
	protected TemplateSignatureFactory ts_;

	// stats
	protected int numErrs;
	/**
	 * Both counters are reset at the start of each action. A block that fails its own verify()
	 * counts in neither.
	 */
	protected int numGood;

	/**
	 * Starts with a newline so it closes the current row on its own line.
	 */
	public final static String SEPARATOR =
			"\n..................................................";

	public Stage2VerifyBOAction(ObjectContainer folderView, boolean folder, String title) {
		super((JComponent) folderView, title);
		this.folderView_ = folderView;
		this.folder_ = folder;
	}

	public void actionPerformedImpl(ActionEvent e) {
		Long[] ids = null;
		numErrs = 0;
		numGood = 0;
		ObjectManager.getObjectManager();

		if (!folder_) {
			ids = folderView_.getAllSelected();
		} else {
			ids = folderView_.getAll();
		}
		// Duplicate ids are dropped so each object is verified and listed once.
		Long[] uniqIds = (Long[]) ObjUtils.uniqueOccurrences(ids);

		if ((uniqIds == null) || (uniqIds.length == 0)) {
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					new Object[]{"There are no selected Business Objects ",
						"Which object should be verified?"},
					"Nothing selected", JOptionPane.ERROR_MESSAGE);

		} else {
			// Call incremental automaton to perform the thing
			new IncrementalActionAutomaton(new IncrementalVerify(uniqIds),
					(JFrame) folderView_.getTopLevelAncestor(), "Verifying ...");
		}

	}

	public class IncrementalVerify implements IncrementalAction {
		// The set of object identifiers (as Long objects)
		private Long[] idLongs_;
		private ObjectManager objMgr;
		private Class objType_;

		public IncrementalVerify(Long[] idset) {
			objMgr = ObjectManager.getObjectManager();
			idLongs_ = idset;
		}

		/**
		 * returns the number of steps remaining, which is the object set size
		 * minus the index of the object to be verified next, but is zero once
		 * the verification has finished.
		 */
		public int getNumStepsRemaining(int idx) {
			// Unlike the other incremental actions, this counts null ids too.
			return finished_ ? 0 :
					(idLongs_.length - idx);
		}

		/**
		 * Method to execute before the first step of an incremental method.
		 */
		public void startOfAction() {
			// The error lists are static and shared. They are cleared so ids from an earlier run
			// neither suppress rows nor appear in this report.
			finished_ = false;
			// if there is some old data, discarded
			TemplateSignatureFactory.errorList.removeAllElements();
			TemplateSignatureFactory.errorListMsg.removeAllElements();
			// Must be created before setReportHeader, which appends to it.
			msgLog = new StringBuffer();
			reportLog_.clearTextArea();
			reportLog_.setVisible(false);
			setReportHeader();
		}

		/**
		 * Method to execute after the last step of an incremental method.
		 */
		public void endOfAction() {
			showFinalMsg();
		}

		/**
		 * Perform a single step of incremental execution, using the provided index.
		 */
		public void performStep(int stepIdx) {
			if (!finished_) {
				doVerify(idLongs_[stepIdx]);
			}
			// Set after the last index so any further step does nothing.
			if (stepIdx + 1 == idLongs_.length) {
				finished_ = true;
			}
		}

		public void doVerify(Long idx) {
			String dbaseIdStr;

			BusinessObject obj;
			long dbaseId;

			try {
				// Media is looked up per id, so one selection can mix sources.
				device_ = Config.getCfg().getMediaFromId(idx);
				objType_ = Config.getCfg().getClassFromId(idx);

				// obtain the object from the persistence manager
				obj = (BusinessObject) objMgr.getBusObj(device_, idx, objType_);

				// Database objects keep their stored id. Others convert a non-zero dbase id to a
				// table id, otherwise use the local id. Negative results are shown as 0.
				if (device_.equals(Media.DBASE)) {
					dbaseId = obj.getDbaseId();
				} else {
					if (obj.getDbaseId() != 0L) {
						dbaseId = Config.getCfg().uniqueToTableId(obj.getDbaseId());
					} else {
						dbaseId = obj.getId();
					}
					if (dbaseId < 0) {
						dbaseId = 0L;
					}
				}
				dbaseIdStr = String.valueOf(dbaseId);

				// skip objects whose ID is already in the error list
				if (!TemplateSignatureFactory.errorList.contains(new Long(dbaseId))) {

					// Objects whose id is already in errorList get no row at all.
					msgLog.append("\n ");

					// Right-aligns the id in 10 columns; for example, id 1234 gets 6 leading
					// spaces. Longer ids get none.
					for (int i = 0; i < (10 - dbaseIdStr.length()); i++) {
						msgLog.append(" ");
					}
					msgLog.append(dbaseId);
					// Right-aligns the name in 28 columns under "OB Name"; for example, a
					// 10-character name gets 18 spaces.
					for (int i = 0; obj.getName() != null && i < (28 - obj.getName().length()); i++) {
						msgLog.append(" ");
					}
					msgLog.append(obj.getName() + " : ");

					if (obj.verify().length() > 0) {
						msgLog.append("FAILED");
						msgLog.append(obj.verify());
						msgLog.append(SEPARATOR);
					} else {

						String handle = new String();

						// do stage 2 verification
						StringBuffer buf1 = new StringBuffer();
						StringBuffer buf2 = new StringBuffer();
						StringBuffer buf3 = new StringBuffer();
						// Only calibration blocks reached with a configured EVM get the stage 2
						// check. Any other object that passes verify() is logged as OK.
						if (obj instanceof CalibrationBlock) {

							// stage 2 verification only runs when the EVM is configured
							if (P2PPEvmExecutor.evmConfigured()) {

								P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();
								boolean result = true;
								// An uninitialized verifier counts as FAILED, with its status
								// string as the reason.
								if (!((EVMExecutor) evm).isInitialized()) {
									result = false;
									buf1 = new StringBuffer(
											"\n Stage 2 Verification not performed, verification" +
											" module failed to initialize: " +
											((EVMExecutor) evm).getStatusString());
								} else {
									result = evm.verify((CalibrationBlock) obj, buf1, buf2, buf3);
									buf1 = new StringBuffer("\n\n")
											.append(buf1.toString().trim())
											.append("\n");
								}

								// buf2 appears before the result word; buf3 appears after the
								// separator.
								if (buf2.length() > 0) {
									msgLog.append(new StringBuffer("\n")
											.append(buf2.toString().trim())
											.append("\n"));
								}

								if (!result) {
									msgLog.append("FAILED");
									msgLog.append(buf1.toString());
									numErrs++;
								} else {
									msgLog.append("OK");
									msgLog.append(buf1.toString());
									numGood++;
								}
								msgLog.append(SEPARATOR);

								if (buf3.length() > 0) {
									msgLog.append(buf3.toString());
								}
							}
						}
						if (!(obj instanceof CalibrationBlock && P2PPEvmExecutor.evmConfigured())) {
							msgLog.append("OK");
							msgLog.append(SEPARATOR);
							numGood++;
						}
					}
				}

			} catch (ObjectNotFoundException onfe) {
				onfe.printStackTrace();
				ErrorMessages.announceNoObject(null, onfe);
			} catch (ObjectIOException ioe) {
				ErrorMessages.announceIOError(null, ioe);
			}

		}

		/**
		 * Final message for the incremental execution of OB verification.
		 */
		public void showFinalMsg() {
			// Ids collected in errorList during the run are appended after all rows.
			if (TemplateSignatureFactory.errorList.size() > 0) {
				msgLog.append("\n\n");
				for (int j = 0; j < TemplateSignatureFactory.errorList.size(); j++) {
					msgLog.append((Object) TemplateSignatureFactory.errorList.elementAt(j));
				}
			}
			msgLog.append("\n");
			// The summary reports only numGood.
			msgLog.append(new StringBuffer
					("\n\n ").append(numGood).append(" OB(s) verified without error."));

			reportLog_.setTextArea(msgLog.toString());
			reportLog_.setSize(new Dimension(700, 300));
			reportLog_.setVisible(true);
		}

		public void setReportHeader() {

			msgLog.append(new StringBuffer("VERIFICATION MESSAGE LOG ")
					.append(TextUtils.currentISODateTime())
					.append("(UT)\n"));
			msgLog.append("==================================================\n\n");
			// Column widths match the padding in doVerify: 10 for the id, 28 for the name.
			msgLog.append("     ID                      OB Name | Result\n");
			msgLog.append("-------------          ----------------------------");
		}
	}
}
