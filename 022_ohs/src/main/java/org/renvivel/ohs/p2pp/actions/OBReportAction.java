/*
 * Builds a plain-text report for observation and calibration blocks, taking either the selected
 * ones or every one in the view. The action method collects and de-duplicates the ids, then hands
 * an IncrementalReport to an IncrementalActionAutomaton together with the view's top-level frame.
 * IncrementalReport writes a heading in startOfAction, adds one block's report string per
 * performStep, and shows the collected text in endOfAction. The display window is static, so every
 * instance of this action reuses the same one.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.p2pp.ObjectContainer;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * When invoked, this action will generate an OB report for the selected
 * ObservationBlocks and CalibrationBlocks.
 * </p>
 */
public class OBReportAction extends ActionSuperclass {
	private static final int ID_PADDING = 8;
	private static final int OB_NAME_PADDING = 26;
	/**
	 * The same window is used by every report, and startOfAction clears it before it is refilled.
	 */
	private static TextDisplayWidget fileMenu_ = new TextDisplayWidget(
			"OB Report");
	private ObjectContainer folderView_;
	private Media device_ = null;
	private boolean folder_ = false;

	public OBReportAction(ObjectContainer folderView, Media device, boolean folder, String menuItemText) {
		super((JComponent) folderView, menuItemText);

		folderView_ = folderView;
		device_ = device;
		folder_ = folder;
		System.out.println("Device " + device_);
	}

	/**
	 * Go off and build the report and display it
	 */
	public void actionPerformedImpl(ActionEvent event) {
		Class objType = folderView_.getDisplayedObjectClass();
		Long[] ids_ = null;
		// Blocks of the displayed type are taken directly. For any other view, only
		// ObservationBlocks are used: the selected ones, or in folder mode all of them.
		if (ObservationBlock.class.equals(objType) || CalibrationBlock.class.equals(objType)) {
			if (!folder_) {
				ids_ = folderView_.getAllSelected(objType);
			} else {
				ids_ = folderView_.getAll(objType);
			}
		} else {
			if (!folder_) {
				ids_ = folderView_.getAllSelected(ObservationBlock.class);
			} else {
				ids_ = folderView_.getAll(ObservationBlock.class);
			}
		}
		// The ids go through ObjUtils.uniqueOccurrences before the length check, and the cast
		// needs that call to return a Long array.
		ids_ = (Long[]) ObjUtils.uniqueOccurrences(ids_);

		// When no ids are found, only the dialog is shown and no automaton is created.
		if (ids_.length <= 0) {
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					new Object[] { "There are no selected business objects",
							" ", "You must first select business objects to report on." }, "Nothing selected",
					JOptionPane.ERROR_MESSAGE);
		} else {
			new IncrementalActionAutomaton(new IncrementalReport(device_, objType, ids_),
					(JFrame) folderView_.getTopLevelAncestor(), "Reports...");
		}
	}

	public class IncrementalReport implements IncrementalAction {
		private Persistence objMgr = Persistence.getInstance();
		private Long[] idLongs_;
		private Class objType_;
		private Media device_;

		/**
		 * Counts the blocks whose report was appended; a failed load does not increase it.
		 */
		private int numProcessed;

		StringBuffer buf = new StringBuffer();

		public IncrementalReport(Media device, Class ofType, Long[] idLongs) {
			device_ = device;
			objType_ = ofType;
			idLongs_ = idLongs;
		}

		/**
		 * The count comes from ObjUtils.howManyNotNull over the id array and the current step;
		 * performStep skips null ids in the same way.
		 */
		public int getNumStepsRemaining(int currentStep) {
			return ObjUtils.howManyNotNull(idLongs_, currentStep);
		}

		/**
		 * Empties and hides the shared window, resets the counter and writes the heading before
		 * any block text is added.
		 */
		public void startOfAction() {
			fileMenu_.clearTextArea();
			fileMenu_.setVisible(false);
			numProcessed = 0;
			buf.append("OBSERVATION BLOCK BREAKDOWN\n");
			buf.append("===========================\n");
			buf.append("\n");
			buf.append("\n");
		}

		public void endOfAction() {
			System.out.println("End of action");
			fileMenu_.setTextArea(buf.toString());
			fileMenu_.setSize(new Dimension(600, 400));
			// Hiding the window before showing it makes it appear afresh even when it was already
			// visible.
			fileMenu_.setVisible(false);
			fileMenu_.setVisible(true);
		}

		public void performStep(int currentStep) {
			// Null ids are skipped, so they add nothing to the report.
			if (idLongs_[currentStep] != null) {
				doOBReport(idLongs_[currentStep].longValue());
			}
		}

		/**
		 * Go off and print out the actual ObservationBlock report
		 */
		public void doOBReport(long id) {
			try {
				BusinessObject obs;
				// With database media, the class is looked up for each id through the view's table
				// mapping, replacing objType_ every time. This only works when the container is a
				// P2PPView.
				if (device_.equals(Media.DBASE)) {
					objType_ = ((P2PPView) folderView_).getClassForId(Config.getCfg().uniqueToTableId(id));
				}

				obs = (BusinessObject) objMgr.getBusObj(device_, id, objType_);

				// Any object that is not an ObservationBlock is cast to CalibrationBlock, so any
				// other type ends in the RuntimeException branch.
				if (obs instanceof ObservationBlock) {
					buf.append(((ObservationBlock) obs).toReportString());
				} else {
					buf.append(((CalibrationBlock) obs).toReportString());
				}

				numProcessed++;
			}

			catch (ObjectNotFoundException e) {
				// If an object is missing or cannot be read, a dialog is shown, nothing is
				// appended and the report goes on with the next id.
				ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), e);
			} catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} // end of inner class IncrementalReport

} // end of outer class OBReportAction
