/*
 * Runs the time-failure check for observation blocks on demand and keeps its settings in user
 * Preferences. timeFailAction shows a FailureCheckDialog seeded from the stored period and enable
 * flag; choice 1 stores the settings and starts a FailureTask, and choice 2 only stores them. The
 * task runs checkTimeFailureOBs off the event thread. That method gets the time-failed OBs from
 * the phase 2 service, formats a table of them and removes them from the OT execution sequence.
 * The static runningNow flag rejects a second click while a check is in progress, and
 * getExecutionTime turns the stored last run and period into a countdown message for the detail
 * view.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.gui.FailureCheckDialog;
import org.renvivel.ohs.gui.ProgressInfoImpl;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.wizard.ObDetailView;
import org.renvivel.ohs.phase2.apps.ot.wizard.StructuredMsg;

public class FailureEvent extends AbstractAction {

	/**
	 * Static: the JFrame constructor overwrites it for all instances, and it parents both the
	 * progress display and the dialog; the other constructors leave it as it was.
	 */
	private static JFrame frame;
	private FailureTask task;
	/**
	 * Filled with the formatted report by the worker thread.
	 */
	private String report;
	private static ObDetailView obDetailView;

	public static void setObDetailView(ObDetailView obDetailView) {
		FailureEvent.obDetailView = obDetailView;
	}

	/**
	 * Shared busy flag for the dialog phase and the background run; every path that sets it true
	 * clears it again, the worker in its finally block.
	 */
	static Boolean runningNow = false;
	protected final static Logger LOG = Logger.getLogger(FailureEvent.class);
	private final static String PERIODICITY = "orang.setting.timecheck.periodicity";
	private final static String ENABLE = "orang.setting.timecheck.enable";
	private final static String LAST_EXECUTION_TIME = "orang.setting.timecheck.lastExecutionTime";

	private static final long serialVersionUID = 1L;
	class FailureTask extends SwingWorker<Void, Void> {

		String telescope;
		ProgressInfoImpl progress;
		

		public FailureTask(String telescope) {
			this.telescope = telescope;
		}

		@Override
		public Void doInBackground() {
			// The worker sets the flag itself because timeFailAction clears it as soon as
			// execute() returns, which can be before this method starts.
			try {
				synchronized (FailureEvent.runningNow) {
					FailureEvent.runningNow = true;
				}
				progress = new ProgressInfoImpl();
				progress.setTopFrame(frame);
				progress.startLongRunningTask("Check OB failure", 0, 0);
				report = checkTimeFailureOBs(telescope);
				// The report text becomes the completion message, so the user sees the table when
				// the check ends; on an exception the message is the error instead.
				progress.setProgressComplete(report);

			} catch (Exception e) {
				LOG.error("exception for failure", e);
				if (progress != null)
					progress.setProgressComplete("Error:" + e.getMessage());
			} finally {
				synchronized (FailureEvent.runningNow) {
					FailureEvent.runningNow = false;
				}
			}

			return null;
		}
	}

	
	public static Boolean getRunningNow() {
		return runningNow;
	}
	
	public enum TimePeriod {
		ONE_HOUR("1 hour", 60), TWO_HOUR("2 hours",120), THREE_HOUR("3 hours", 60*3), FIVE_HOUR("5 hours", 60*5),
			EIGHT_HOUR("8 hours", 60*8),ONE_MINUTE("1 min(test)",1);

		private int timeMinutes;
		private String label;


		TimePeriod(String label, int time){
			this.label = label;
			this.timeMinutes = time;
		}

		public int getTime() 
		{ 
			return timeMinutes; }

		public String getLabel() 
		{ 
			return label; }    

		@Override
		public String toString() 
		{ 
			
			return label; }

		/**
		 * Returns the first constant whose minutes equal period, so a stored 180 maps to
		 * THREE_HOUR; a value with no match, such as 90, falls back to ONE_HOUR.
		 */
		public static TimePeriod getObjFromInt(Integer period) {
			
				for ( TimePeriod value : values() )
					if ( value.getTime() == period ) {
					
						return value;
					}
				// default value
				return ONE_HOUR;
		 }
	}


	protected static Vector<String> SEL_HOURS_DISPLAY = new Vector<String>();

	public FailureEvent(JFrame jframe, String name){
		super(name);
		frame = jframe;			
	}

	public FailureEvent(String name){
		super(name);
	}

	public FailureEvent(String name,ObDetailView obDetailView){
		super(name);
		FailureEvent.obDetailView = obDetailView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		timeFailAction();
	}

	public void timeFailAction() {
		// don't allow multiple clicks
		synchronized (runningNow) {
			if (runningNow) {
				return;
			}
			runningNow = true;
		}
		try {

			// Iterator.remove drops entries during iteration without a
			// ConcurrentModificationException; the cleaned set is then passed to buildPanel.
			Set<String> telescopeRunsSet = OTAppConfig.getAppConfig().getTelescopeSet();
			// Strip out any blank telescope entries
			Iterator<String> i = telescopeRunsSet.iterator();	
			while (i.hasNext()) {
				String tel = i.next();
				if (tel.trim().length() ==0) {
					i.remove();
				}
			}
			FailureCheckDialog dialog = buildPanel(telescopeRunsSet);

			// Choice 1 saves and runs, choice 2 only saves, and any other value leaves preferences
			// untouched. The check runs for OTAppConfig.getTelescope(), not for the telescopes in
			// the set.
			if (dialog.getUserFailureChoice() == 1) {
				storeSetting(dialog);

				String telescope = OTAppConfig.getTelescope();
				task = new FailureTask(telescope);
				task.execute();
			}else if (dialog.getUserFailureChoice() == 2) {
				storeSetting(dialog);
			}
			synchronized (runningNow) {
				runningNow = false;
			}
		} catch (Exception err) {
			ErrorMessages.announceError(null, "Time check failure", err);
			synchronized (runningNow) {
				runningNow = false;
			}
		}
		// Runs after every outcome, including cancel and error, so the countdown bar is refreshed;
		// it receives null when the check is already due.
		if(obDetailView!=null){
			StructuredMsg time = getExecutionTime();
			obDetailView.setBarValue(time);
		}
	}

	private static void storeSetting(FailureCheckDialog dialog) {
		Preferences preferences = Preferences
				.userNodeForPackage(FailureEvent.class);
		// Saving always restamps the last run to now, even for choice 2 where no check runs, so
		// the countdown restarts from the full period.
		preferences.putLong(LAST_EXECUTION_TIME, CalendarWrapper
				.getCalendarTimeInMilliseconds());
		preferences.putBoolean(ENABLE, dialog.isAutomaticCheck());
		TimePeriod timePeriod = dialog.getTimePeriod();
		// Stored as plain minutes, the value getRepeatPeriodMinutes reads back.
		int timePeriodMinutes = timePeriod.timeMinutes;
		preferences.putInt(PERIODICITY, timePeriodMinutes);

	}

	public static String checkTimeFailureOBs(String telescope)
			throws ServiceException {
		List<ObsBlockLightContainer> timeFailureObs;
		LOG.info("Telescope " + telescope);

		// check to get report of all failures
		timeFailureObs = QueueManager
				.getObController()
				.getPhase2Service()
				.updateTimeFailureObs(
						telescope,
						OTAppConfig.getAppConfig().getSitecode(),
						OTAppConfig.getAppConfig().getAccountId(),
						OTAppConfig.getAppConfig().getAppName());

		LOG.info("Time failure obs ");

		StringBuilder report = new StringBuilder();
		report.append("Report of time failure OBs.\n");
		// The Formatter writes into the same StringBuilder as the header line, so
		// formatter.toString() at the end returns the whole report; Locale.UK fixes the number
		// formatting.
		Formatter formatter = new Formatter(report, Locale.UK);
		formatter.format("Date: " + CalendarWrapper.getCalendarTime() + "\n");

		if (timeFailureObs.size() > 0) {
			// Ids are collected in list order while the rows are printed, then removed from the OT
			// execution sequence in one call.
			Integer[] obIds = new Integer[timeFailureObs.size()];

			formatter.format(" %-10s %-20s %-20s %-14s %-35s %n", "Ob Id",
					"Last-Exec-Time", "Start-Time", "Run Id", "OB Name");
			formatter
					.format("-----------------------------------------------------------------------------------------------%n");

			for (int i = 0; i < timeFailureObs.size(); i++) {
				ObsBlockLightContainer obsBlock = timeFailureObs.get(i);
				Long startedTime = obsBlock.getObLight().getStartedTime();
				// A null or non-positive start time prints as No Start Time instead of a converted
				// date.
				String longToISODate = "No Start Time";
				if (startedTime != null && (startedTime > 0l)) {
					longToISODate = Convert.longToISODate(startedTime);
				}

				// One extra service lookup per OB, to fill the Run Id column from getProgid().
				SchedRep schedRep = QueueManager
						.getObController()
						.getPhase2Service()
						.findSchedRepLight(
								obsBlock.getObLight().getSchedRepId());

				formatter.format(" %-10s %-20s %-20s %-14s %-35s%n",
						obsBlock.getObLight().getObId(),
						Convert.longToISODate(obsBlock.getLastEndInterval()),
						longToISODate,
						schedRep.getProgid(),
						obsBlock.getObLight().getItemName());
				
				obIds[i] = obsBlock.getObLight().getObId();
			}

			// A failed removal is only logged; the report is still returned and still lists those
			// OBs.
			try {
				QueueManager.deleteOBFromOTExecSequence(obIds);
			} catch (ObjectIOException e) {
				 LOG.error("Cannot delete obs from execution sequence", e);
			}
		} else {
			formatter.format("No Failed OBs\n");
		}

		return formatter.toString();

	}

	private static FailureCheckDialog buildPanel(Set<String> telescopeRunsSet) {

		Integer period = getRepeatPeriodMinutes();
		Boolean enableAutomaticCheck = getRepeatEnabled();
		FailureCheckDialog dialog = new FailureCheckDialog(frame, 
														   enableAutomaticCheck, 
														   period);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		return dialog;

	}

	public static Integer getRepeatPeriodMinutes() {

		Preferences preferences = Preferences
				.userNodeForPackage(FailureEvent.class);
		// Defaults to 1 minute when nothing is stored, the same value as ONE_MINUTE.
		Integer period = preferences.getInt(PERIODICITY, 1);
		return period;

	}

	public static Boolean getRepeatEnabled() {

		Preferences preferences = Preferences
				.userNodeForPackage(FailureEvent.class);
		// enable by default
		Boolean enable = preferences.getBoolean(ENABLE, true);
		return enable;
	}

	public static Long getLastExecutionTime() {

		Preferences preference = Preferences
				.userNodeForPackage(FailureEvent.class);
		// Returns 0 when nothing is stored, which makes getExecutionTime treat the check as
		// overdue.
		long lastExecTime = preference.getLong(LAST_EXECUTION_TIME, 0l);
		return lastExecTime;
	}

	public static StructuredMsg getExecutionTime() {

		Long lastExecutionTime = getLastExecutionTime();
		long currTimeInMillis = CalendarWrapper.getCalendarTimeInMilliseconds();
		Integer repeatPeriod = getRepeatPeriodMinutes();

		// Example: a 60-minute period gives 3600 s, and if the last run was 40 minutes ago, 3600 -
		// 2400 = 1200 s remain, so the result is a warning. With 120 minutes and 10 elapsed, 7200
		// - 600 = 6600 s gives a normal message.
		int periodSeconds = repeatPeriod * 60;

		int timeLeftSeconds = (int) (periodSeconds - ((currTimeInMillis - lastExecutionTime)/1000l));
		// Null signals the check is overdue; exactly 0 seconds left still yields a message.
		if (timeLeftSeconds < 0) {
			LOG.info(" automatic time failure NOW.");
			return null;
		} else {
			String msg = "Next Failure check in "
					+ Convert.hoursMinutesFromSeconds(timeLeftSeconds);
			LOG.debug(msg);

			// warn when the next check is due within the hour
			if (timeLeftSeconds > 3600) {
				return new StructuredMsg(msg, StructuredMsg.SEVERITY_NORMAL);
			} else {
				return new StructuredMsg(msg, StructuredMsg.SEVERITY_WARN);
			}
		}
	}

}
