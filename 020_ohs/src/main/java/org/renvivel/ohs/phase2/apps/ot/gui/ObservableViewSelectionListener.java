package org.renvivel.ohs.phase2.apps.ot.gui;

import alma.obops.perfint.PerfIntAction;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.JustifyReport;
import org.renvivel.ohs.phase2.apps.ot.actions.ReclassificationAction;
import org.renvivel.ohs.phase2.apps.ot.interactor.ChangeStatusInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.wizard.ObDetailView;

/**
 * This class implements:
 * <ul>
 * <li>Left Mouse Event: the listener of the OB observable view. It catches
 * the single mouse click event and updates the detail OB panel.</li>
 * <li>Right Mouse Event: pop-up menu.</li>
 * </ul>
 */
public class ObservableViewSelectionListener extends MouseAdapter implements
		ListSelectionListener,
		OBListener {
	private OBContainer observationBlockListView;

	private ObDetailView obDetailView;

	private org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction justifyRankingAction;

	private OBTreeDetailAction obTreeDetailAction;

	private RunViewDetailAction runDetailAction;
	
	private CreateNightReportInteractorGui createNightReportInteractorGui;
	
	private PerfIntAction reportAction;
	
	private PerfIntAction changeAction;

	private ChangeStatusInteractorGui changeStatusInteractor;

	private Boolean blocked = false;
	
	private JFrame frame;

	private static Logger LOG =
	Logger.getLogger(ObservableViewSelectionListener.class);

	/**
	 * 
	 * @param obsView
	 *            The {@link OBContainer} panel.
	 * @param frame : father frame
	 */
	public ObservableViewSelectionListener(OBContainer obsView,JFrame frame) {
		observationBlockListView = obsView;
		this.frame = frame;
	}

	/**
	 * This method updates the detail panel of OBs on a left click and shows
	 * the pop-up menu on a right click.
	 */
	public void mouseClicked(final MouseEvent e) {
		try {
			final Point point = e.getPoint();
			final JTable sourceTable = (JTable) e.getSource();
			final int rowNumber = sourceTable.rowAtPoint(point);
			final Integer selectedRow = rowNumber;
			LOG.warn("row no left " + selectedRow);

			if (SwingUtilities.isLeftMouseButton(e)) {
				Thread thread = null;
				LOG.warn("row " + selectedRow);
				// Locks the Boolean object held in blocked at this moment; blocked is reassigned
				// to other Boolean values, so each pass may lock a different object and the lock
				// alone does not exclude a second click.
				synchronized (blocked) {
					LOG.warn("blocked " + blocked);
					// While a detail load is running, further left clicks start no new thread and
					// are dropped; the worker clears the flag when it finishes.
					if (blocked == false) {
						blocked = true;
						// Loading the detail data calls services, so it runs off the event thread
						// to keep the table responsive; only the final GUI update is posted back
						// to the event queue.
						thread = new Thread(new Runnable() {
							public void run() {
								try {
									LOG.warn("run " + selectedRow);
									obDetailView.setBarIndeterminate();
									updateDetailObj(selectedRow);
									// If the user picked another row while the first load ran,
									// that row is loaded as well, so the panel ends up showing the
									// current selection rather than the first click.
									int newselectedRow = sourceTable
											.getSelectedRow();
									if (newselectedRow != selectedRow
											.intValue()) {
										updateDetailObj(newselectedRow);
									}
								} catch (Exception e) {
									LOG.warn("detail object problems ", e);
								} finally {
									// Cleared in finally so a failed load never leaves later
									// clicks blocked for good.
									blocked = false;
									obDetailView.setBarFinal();

								}
							} // run
						});// runnable
					} // not blocked
					// The thread is started only when this click took the flag; otherwise thread
					// is still null.
					if (thread != null)
						thread.start();
				}
				observationBlockListView.setEnabled(true);
				return;

			} // left mouse button

			if (SwingUtilities.isRightMouseButton(e)) {
				// Rebuild the popup menu for the selected OBs.
				Integer obIdList[] = observationBlockListView.getSelectedObs();
				// A right click with nothing selected shows no menu.
				if(obIdList==null || obIdList.length==0)return;
				// Actions that work on a single OB use the first selected id.
				runDetailAction.setObId(obIdList[0]); // the first element
				
				this.createNightReportInteractorGui.setObIdList(obIdList);

				if (OTAppConfig.getAppConfig().isGarchingSite()) {
					if(changeStatusInteractor!=null) {
					   Integer obIds[] = this.observationBlockListView.getSelectedObs();
					   this.changeStatusInteractor.setObIds(obIds);
					}
				}

				// The menu is built anew on each right click, so its items match the current
				// selection and site settings.
				JPopupMenu menu = new JPopupMenu();
				menu.setName("popupMenuObservableOBs");
				JMenuItem item = menu.add(runDetailAction);				
				item.setName("menuItem_RunView");
				
				item = menu.add(reportAction);
				item.setName("menuItem_CreateOBReport");
				if (OTAppConfig.getAppConfig().isGarchingSite()) {
					item = menu.add(changeAction);
					item.setName("menuItem_ChangeOBStatus");
				}
				
				ReclassificationAction reclassificationAction = new ReclassificationAction("Reclassification...",obIdList[0],frame);
				item = menu.add(reclassificationAction);
				item.setName("menuItem_Reclassification");
				
				// The status is read from the table's selected row, not from obIdList, so it is
				// null when no row is selected or no column is named "Status".
				OBStatus.Status status = this.getStatus(sourceTable);
				Integer obId = obIdList[0];
				
				// The recover entries are offered only outside the Garching site, and only to the
				// operations role.
				if (!OTAppConfig.getAppConfig().isGarchingSite()) {
					if (OTAppConfig.getAppConfig().isOperationsRole()) {
						RecoverOBStatus recover = new RecoverOBStatus();
						recover.addRecoverOBMenu(obId, status, menu);
					}	
				}
				
				// Converts the click point into table coordinates so the menu opens where the user
				// clicked.
				Point pt = SwingUtilities.convertPoint(e.getComponent(),
						e.getPoint(), sourceTable);
				menu.show(sourceTable, pt.x, pt.y);
			} // right mouse button
		} catch (Exception e1) {
			String message = "Cannot show the details:";
			LOG.error(message, e1);
			MsgManager.errDialog(message,e1); 
		}

	}

	public void valueChanged(ListSelectionEvent ev) {

	}

	/**
	 * This method updates the OB Detail View panel. If the valid OB id have
	 * been found, then the viewer updates the schedule info, justify ranking
	 * report and Observations Block Organizer
	 * 
	 * @see ObDetailView#updateGui(SchedInfo, JustifyReport, ObsBlockRun)
	 * @param selectedRow
	 *            selected row
	 */
	private void updateDetailObj(int selectedRow) {
		// Ids of zero or less mean no OB for that row, and nothing is loaded; a null id from
		// getObId would throw here.
		Integer obId = observationBlockListView.getObId(selectedRow);
		if (obId.intValue() > 0) {
			try {
				SchedInfo updateSchedTab = null;
				JustifyReport updateJustifyRankTab = null;
				ObsBlockRun blockRun = null;

				// A locked tab keeps its current content: its value stays null and is not
				// reloaded.
				if (!obDetailView.isSchedInfoLocked())
					updateSchedTab = this.updateSchedTab(obId);
				if (!obDetailView.isJustifyRankLocked())
					updateJustifyRankTab = this.updateJustifyRankTab(obId);
				if (!obDetailView.isObTreeViewLocked())
					blockRun = this.updateObTreeModel(obId);

				UpdateDetailGui updateGui = new UpdateDetailGui(updateSchedTab,
						updateJustifyRankTab, blockRun);
				// The services ran on the worker thread, but Swing components must be updated on
				// the event dispatch thread.
				EventQueue.invokeLater(updateGui);
			} catch (ServiceException e) {
				String msg = "Cannot retrieve objects from service:";
				LOG.error(msg, e);
				JOptionPane.showMessageDialog(null, msg + e.getMessage());
				return;
			}
		} // OB id specified

	} // updateDetaiObj

	/**
	 * Carries the loaded results to the event thread; any of the three may be null when its tab
	 * was locked.
	 */
	class UpdateDetailGui implements Runnable {
		SchedInfo updateSchedTab = null;

		JustifyReport updateJustifyRankTab = null;

		ObsBlockRun blockRun = null;

		public UpdateDetailGui(SchedInfo updateSchedTab,
				JustifyReport updateJustifyRankTab, ObsBlockRun blockRun) {
			this.updateSchedTab = updateSchedTab;
			this.updateJustifyRankTab = updateJustifyRankTab;
			this.blockRun = blockRun;
		}

		public void run() {
			try {
				obDetailView.updateGui(updateSchedTab, updateJustifyRankTab,
						blockRun);
			} catch (Exception e) {
				LOG.error("", e);
				// Clears the interrupt flag of the event thread after a failed update.
				Thread.interrupted();
			}
		}

	}

	/**
	 * This methos retrieves a {@link SchedInfo} object specified by the ob Id.
	 * 
	 * @param obId
	 *            {@link ObsBlock} id
	 * @return SchedInfo at which the OB belongs.
	 * @throws ServiceException
	 *             if an exception occurs.
	 */
	public SchedInfo updateSchedTab(Integer obId) throws ServiceException {
		SchedInfo schedInfo = null;
		schedInfo = QueueManager.loadParentStructure(obId);
		return schedInfo;
	}

	/**
	 * This method loads the {@link JustifyReport} object.
	 * 
	 * @param obId
	 *            {@link ObsBlock} identifier
	 * @return JustifyReport object
	 * @throws ServiceException
	 *             if an exception occurs
	 */
	public JustifyReport updateJustifyRankTab(Integer obId)
			throws ServiceException {
		JustifyReport jRank = justifyRankingAction.buildJustifyReport(obId);
		return jRank;
	}

	/**
	 * This methos loads the ob tree view and returns a {@link ObsBlockRun}
	 * object. 
	 * 
	 * @param obId
	 *            {@link ObsBlock} id
	 * @return ObsBlockRun built from the OB and its scheduling report
	 * @throws ServiceException
	 *             if an exception occurs
	 */
	public ObsBlockRun updateObTreeModel(Integer obId) throws ServiceException {
		ObsBlock ob = obTreeDetailAction.loadOB(obId);
		// Needs the OB first because the scheduling report is found through the OB's SchedRep id.
		SchedRep schedRep = QueueManager.getObController()
				.getObservingRunService().findSchedRepById(
						ob.getSchedRepId());
		ObsBlockRun obRun = new ObsBlockRun(ob, schedRep);		
		return obRun;
		
	}

	/**
	 * Placeholder for a default detail tab; currently does nothing.
	 */
	public void generateDefaultTab() {

	}// generateDefaultTab

	public void setObDetailView(ObDetailView obDetail) {
		obDetailView = obDetail;
	}

	public void setJustifyRankingAction(org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction justifyRankingAction) {
		this.justifyRankingAction = justifyRankingAction;
	}

	public void obPropertyChange(OBEvent event) {

	}

	public void setOBTreeDetailAction(OBTreeDetailAction obTreeDetailAction) {
		this.obTreeDetailAction = obTreeDetailAction;
	}

	public void setRunViewDetailAction(RunViewDetailAction runDetailAction) {
		this.runDetailAction = runDetailAction;

	}

	public void setNightRepInteractor(
			CreateNightReportInteractorGui createNightReportInteractorGui) {
		this.createNightReportInteractorGui = createNightReportInteractorGui;
	}

	public void setNightReportAction(PerfIntAction nightReportAction) {
          reportAction = nightReportAction;
	}
	
	
	public  void setChangeStatusAction(PerfIntAction changeStatusAction) {
		changeAction = changeStatusAction;
	}
	
	
	public void setChangeStatusInteractor(ChangeStatusInteractorGui changeStatusInteractor) {
		this.changeStatusInteractor = changeStatusInteractor;
	}
	
	
	
	/**
	 * Looks up the column by its header name "Status", so renaming that header makes this return
	 * null. The cell value must be a String or the cast fails.
	 */
	private OBStatus.Status getStatus(JTable sourceTable) {
		int row = sourceTable.getSelectedRow();
		OBStatus.Status status = null;
		if (row >= 0) {
			int numCols = sourceTable.getColumnCount();
       	for(int i=0;i<numCols;i++)  {
       		String colName = sourceTable.getColumnName(i);
       		if(colName.equals("Status")) {
       			String statusString = (String)sourceTable.getValueAt(row,i);
       			status = OBStatus.Status.fromCode(statusString);
       		}
       	}
           
			
		}
		return status;

	}


}
