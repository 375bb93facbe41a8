/*
 * Checks execution sequence entries for laser collisions on a SwingWorker, publishing each
 * CollisionReport to the interactor as it is produced. When the worker finishes, a final status
 * message is written to the progress bar. perform switches off isPerforming and the
 * check-collisions command, and the worker's done restores both, as does perform itself when there
 * are no entries. As a listener on the configuration, the class cancels a running worker and
 * clears statuses when the telescope or either laser collision mode changes. setCfg must be called
 * before perform, because the worker reads cfg.
 */
package org.renvivel.ohs.gui.performer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.swing.SwingWorker;

import org.renvivel.ohs.core.gui.utilities.StructuredMsg;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.configuration.InstrumentConfigurationList;
import org.renvivel.ohs.domain.phase2.CollisionReport;
import org.renvivel.ohs.domain.phase2.CollisionReport.CollisionStatus;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;
import org.renvivel.ohs.lasercollision.CollisionReportHandler;
import org.renvivel.ohs.lasercollision.LaserCollisionConfiguration;

public class DisplayCollisionActionPerformer extends ActionPerformer implements
		PropertyChangeListener {

	private LaserCollisionConfiguration cfg;
	private static final String CHECKING_COLLISIONS = "Checking for collisions...";
	private static final String CHECK_DONE = "Collision check done";
	private static final String CHECKING_COLLISIONS_FOR_OB = "Checking for collisions: OB ";
	private static final String UNKNOWN_COLLISION_STATUS = "Some OBs have UNKNOWN collision status. Click row for details";
	private static final String CHECK_FAILED = "COLLISION CHECK FAILED: ";
	private static final String CHECK_CANCELLED = "COLLISION CHECK CANCELLED: ";
	private static final String CONFIG_CHANGED = "configuration changed.";
	/**
	 * Used for every cancellation; in this class the worker is cancelled only from propertyChange,
	 * which is why the text blames a configuration change.
	 */
	private static final StructuredMsg cancelledMsg = new StructuredMsg(
			CHECK_CANCELLED + CONFIG_CHANGED, StructuredMsg.SEVERITY_ERROR);
	private static final String ZERO_OBS_TO_CHECK = "No OBs to check. Verify your configuration file!";
	/**
	 * Backs canPerform. It is set in perform and cleared either in the worker's done or directly
	 * when there is nothing to check.
	 */
	private boolean isPerforming = false;
	private SwingWorker<StructuredMsg, CollisionReport> worker;

	public void setCfg(LaserCollisionConfiguration cfg) {
		this.cfg = cfg;
		cfg.addPropertyChangeListener(this);
	}

	@Override
	public boolean canPerform() {
		return !isPerforming;
	}

	@Override
	public Object perform() {
		isPerforming = true;
		ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor) getInteractor();
		interactor.setEnabledCheckCollisionsCommand(false);
		interactor.resetCollisionStatus();
		interactor.getProgressBarMonitor().showIndeterminate(CHECKING_COLLISIONS );

		// The worker iterates a snapshot, so later changes to the interactor's vector do not
		// disturb the background loop.
		@SuppressWarnings("unchecked")
		Vector<ExecutionSequenceEntry> entries = (Vector<ExecutionSequenceEntry>) interactor
				.getAllExecSeqEntries().clone();
		if (!entries.isEmpty()) {
			worker = new CollisionWorker(entries, interactor);
			worker.execute();
		} else {
			// no worker will run, so restore the idle state here
			isPerforming = false;
			interactor.setEnabledCheckCollisionsCommand(true);
			interactor.getProgressBarMonitor().setProgressComplete();
		}
		return null;
	}

	class CollisionWorker extends
			SwingWorker<StructuredMsg, CollisionReport> {

		Vector<ExecutionSequenceEntry> entries;
		private ExecutionSequenceInteractor interactor;
		ExecutionSequenceEntry entry;

		CollisionWorker(Vector<ExecutionSequenceEntry> entries,
				ExecutionSequenceInteractor interactor) {
			this.entries = entries;
			this.interactor = interactor;
		}

		CollisionWorker(ExecutionSequenceEntry entry,
				ExecutionSequenceInteractor interactor) {
			this.entry = entry;
			this.interactor = interactor;
		}

		/**
		 * Keeps the order of the given list; entries with a null container id never match, so a
		 * null containerId yields an empty list.
		 */
		private List<ExecutionSequenceEntry> getAllEntriesForContainer(
				Integer containerId, List<ExecutionSequenceEntry> entries) {
			List<ExecutionSequenceEntry> containerEntries = new ArrayList<ExecutionSequenceEntry>();
			for (ExecutionSequenceEntry entry : entries) {
				if (entry.getContainerId() != null
						&& entry.getContainerId().equals(containerId)) {
					containerEntries.add(entry);
				}
			}
			return containerEntries;
		}

		@Override
		protected StructuredMsg doInBackground() throws Exception {
			StructuredMsg msg = new StructuredMsg(CHECK_DONE,
					StructuredMsg.SEVERITY_INFO);
			CollisionReportHandler handler = new CollisionReportHandler(cfg);

			List<String> laserTelescopes = cfg.getLaserTelescopes();
			String telescope = cfg.getTelescope();

			boolean allOk = true;
			List<Integer> done = new ArrayList<Integer>();
			// The cap counts loop iterations, not distinct OBs. For example, with cap 3 and
			// entries A, B, C, D where B and C share a container, A is checked, then B checks both
			// B and C, then C is skipped as done, and D is never reached. A cap of 0 skips the
			// loop and returns the warning.
			int maxObsToCheck = cfg.getNrOBsToCheck();
			int obsChecked = 0;
			if (maxObsToCheck != 0) {
				for (ExecutionSequenceEntry entry : entries) {
					if (obsChecked >= maxObsToCheck)
						break;
					// Cancellation is tested before each entry, each container member and each
					// publish, so cancel(true) stops the loop between reports.
					if (isCancelled()) {
						return cancelledMsg;
					}
					// The done list holds OB ids already reported, so repeated entries and members
					// already covered through their container are not checked twice.
					if (!done.contains(entry.getObId())) {
						// A concatenated entry pulls in every entry of its container from the
						// whole list, not only later ones. All members are checked first, then
						// each report gets the container's worst status and is published.
						if (entry.isConcatenation()) {
							// looking for collision status of a concatenated OB
							CollisionStatus worstStatus = CollisionStatus.NONE;
							List<CollisionReport> concatReports = new ArrayList<CollisionReport>();
							List<ExecutionSequenceEntry> container = getAllEntriesForContainer(
									entry.getContainerId(), entries);
							for (ExecutionSequenceEntry concatEntry : container) {
								if (isCancelled()) {
									return cancelledMsg;
								}
								interactor.getProgressBarMonitor()
										.showIndeterminate(
												CHECKING_COLLISIONS_FOR_OB
														+ concatEntry.getObId());
								CollisionReport report = getCollisionReport(
										handler, concatEntry, laserTelescopes,
										telescope);
								concatReports.add(report);
								done.add(concatEntry.getObId());
								// Starting from NONE, only a strictly higher severity replaces the
								// worst status, so on a tie the earlier report's status is kept.
								if (report.getStatus().getSeverity() > worstStatus
										.getSeverity()) {
									worstStatus = report.getStatus();
								}
							}
							for (CollisionReport report : concatReports) {
								if (isCancelled()) {
									return cancelledMsg;
								}
								report.setContainerStatus(worstStatus);
								publish(report);
							}
							// Only the container's worst status is compared, so an UNKOWN member
							// outranked by a higher-severity report leaves allOk unchanged.
							allOk &= !worstStatus
									.equals(CollisionStatus.UNKOWN);
						} else {
							// looking for collision status of a normal OB
							interactor.getProgressBarMonitor().showIndeterminate(
									CHECKING_COLLISIONS_FOR_OB + entry.getObId());
							CollisionReport collisionReport = getCollisionReport(
									handler, entry, laserTelescopes, telescope);
							allOk &= !collisionReport.getStatus().equals(
									CollisionStatus.UNKOWN);
							done.add(entry.getObId());
							publish(collisionReport);
						}
					}
					obsChecked += 1;
				}

				// A single UNKOWN result anywhere turns the final message into a warning.
				if (!allOk) {
					msg = new StructuredMsg(UNKNOWN_COLLISION_STATUS,
							StructuredMsg.SEVERITY_WARN);
				}
			} else {
				msg = new StructuredMsg(ZERO_OBS_TO_CHECK,
						StructuredMsg.SEVERITY_WARN);
			}

			return msg;
		}

		private CollisionReport getCollisionReport(
				CollisionReportHandler handler, ExecutionSequenceEntry entry,
				List<String> laserTelescopes, String telescope)
				throws MalformedURLException, IOException, ParseException,
				ServiceException {
			// The field of view is looked up by instrument; the fallback below applies when the
			// result is null or not positive.
			Double fov = InstrumentConfigurationList.getFOV(entry
					.getInstrument());
			Integer ra = entry.getRa();
			Integer dec = entry.getDec();

			// Without a known field of view, assume 1 when the current
			// telescope is the only laser telescope.
			if ((fov == null || fov <= 0) && laserTelescopes.size() == 1
					&& laserTelescopes.contains(telescope)) {
				fov = 1d;
			}

			CollisionReport collisionReport = handler.getCollisionReport(
					entry.getObId(), entry.getContainerId(),
					entry.getUsesLaser(), entry.isLaserSensitive(), telescope,
					ra, dec, entry.getEquinox(), fov);
			return collisionReport;
		}

		/**
		 * process runs on the event thread with batched reports; once the worker is cancelled,
		 * pending batches are dropped so they cannot overwrite the statuses reset by the cancel
		 * path.
		 */
		@Override
		protected void process(List<CollisionReport> collisionReports) {
			if (isCancelled()) {
				return;
			}

			for (CollisionReport report : collisionReports) {
				interactor.updateCollisionStatus(report.getObId(), report);
			}
		}

		/**
		 * get throws CancellationException after cancel, so the cancelledMsg returned from inside
		 * doInBackground is never seen here. Other failures arrive wrapped, which is why the
		 * cause's message is shown, and the finally block always restores the idle state.
		 */
		@Override
		protected void done() {
			StructuredMsg msg = new StructuredMsg(CHECK_DONE,
					StructuredMsg.SEVERITY_INFO);
			try {
				msg = get();
			} catch (CancellationException e) {
				msg = cancelledMsg;
				interactor.resetCollisionStatus();
			} catch (Exception e) {
				msg = new StructuredMsg(CHECK_FAILED + e.getCause().getMessage(),
						StructuredMsg.SEVERITY_ERROR);
				interactor.resetCollisionStatus();
				e.printStackTrace();
			} finally { 
				interactor.setEnabledCheckCollisionsCommand(true);
				interactor.getProgressBarMonitor().setProgressComplete();
				interactor.getProgressBarMonitor().setBarMessage(msg);
				isPerforming = false;
			}
		}

	}

	/**
	 * Ignores events whose old and new values are equal, and compares property names without
	 * regard to case.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		Object oldValue = evt.getOldValue();
		Object newValue = evt.getNewValue();
		if (oldValue.equals(newValue)) {
			return;
		}
		if (property.equalsIgnoreCase("TELESCOPE")
				|| property
						.equalsIgnoreCase("LASER.COLLISION.SENSITIVITY.MODE")
				|| property
						.equalsIgnoreCase("LASER.COLLISION.CHECK.MODE")) {
			if (worker != null && !worker.isCancelled() && !worker.isDone()) {
				// Interrupting the background thread makes done take the cancellation branch,
				// which re-enables the command and clears isPerforming.
				worker.cancel(true);
			}
			ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor) getInteractor();
			// Statuses are cleared even when no worker is running, since results from the old
			// configuration no longer apply.
			interactor.resetCollisionStatus();
		}
	}
}
