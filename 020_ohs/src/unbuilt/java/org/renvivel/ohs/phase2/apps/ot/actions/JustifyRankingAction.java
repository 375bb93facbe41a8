/*
 * Builds and triggers justification reports for OB ranking. When fired, the action asks the
 * attached selection listener to refresh its justification tab for the stored OB id, so
 * setController and setObId must be called first. buildJustifyReport composes the text from the
 * ranking engine. A scheduled OB gets its ranking description and calculation report; an
 * unscheduled one gets the model's date range, its priority-check report and any concatenation
 * problems. Both kinds get their sidereal and time-constraint intervals.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.ObservableViewSelectionListener;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;

public class JustifyRankingAction extends ActionSuperclass {
	
	private OrangEngine engine;
	
	private static final long serialVersionUID = 1L;

	protected boolean all;
	
	private Integer obId;
	
	private ObservableViewSelectionListener contr;

	public JustifyRankingAction(ObjectContainer folderView, JComponent comp,
			boolean folder, String name, OrangEngine engine) {
		super(comp, name);
		all = folder;
		this.engine = engine;
	}
	
	public JustifyRankingAction(JFrame orangGUI, String name, OrangEngine engine) {
		super(orangGUI, name);
		this.engine = engine;
	}
	
	/**
	 * This constructor leaves the engine unset, so setEngine must be called before
	 * buildJustifyReport.
	 */
	public JustifyRankingAction(JFrame orangGUI, String name) {
		super(orangGUI, name);
	}
	
	@Override
	public void actionPerformedImpl(ActionEvent evt) {
		try {
			//justify ranking
			contr.updateJustifyRankTab(obId);
		} catch (ServiceException e) {
			// A service failure is logged and not rethrown, so the action ends quietly.
			LOG.error("cannot update sched container", e);
		}
	}
	
	/**
	 * Build justify report of an ob
	 * @param obid
	 * @return
	 */
	public JustifyReport buildJustifyReport(Integer obid) {
		StringBuffer justifyReport = new StringBuffer();
		String name = "";
		// A non-null ranked entry means the OB was scheduled; null sends it to the unscheduled
		// branch.
		OBScheduleInfo infob = engine.getObRanked(obid);
		if(infob != null) {
			//001568251: 1.850 (instrument: 1.909, templateRepeat: 1.005, atmRung: 1.000)	
			justifyReport.append(infob.getRankingDesc());
			name = infob.getName();
			// The scheduled branch uses the container without a null check, so every ranked OB is
			// expected to have a container.
			ObDataContainer obDataContainer = engine.getOBContainer(obid);
			// append calculation report and time intervals
			justifyReport.append("\n#####################\n");
			justifyReport.append(obDataContainer.getCalcReport());
			appendTimeIntervalInfo(justifyReport, obDataContainer);
		} else {
			//not scheduled
			ObDataContainer obDataContainer = engine.getOBContainer(obid);
			// Without a container there is nothing to explain: the name stays empty and the report
			// is just No report.
			if(obDataContainer != null) {
				Date startDate = engine.getOrangModel().getStartDate();
				Date endDate = engine.getOrangModel().getEndDate();
				// append start/end date of ob
				justifyReport.append("START DATE: ");
				justifyReport.append(startDate);
				justifyReport.append(" | END DATE: ");
				justifyReport.append(endDate);
				// append priority check
				justifyReport.append(obDataContainer.getOrangCalcReport());
				name = obDataContainer.getItemName();
				appendTimeIntervalInfo(justifyReport, obDataContainer);
				// append concatenation info
				appendConcatenationInfo(justifyReport, obDataContainer);
			} else {
				justifyReport.append("No report");
			}
		}
		// The name is empty unless the ranked entry or the container supplied one.
		return new JustifyReport(name, justifyReport.toString());
	}

	/**
	 * Append time interval and sidereal time info
	 * @param justifyReport
	 * @param obDataContainer
	 */
	private void appendTimeIntervalInfo(StringBuffer justifyReport,
			ObDataContainer obDataContainer) {
		// Both lists are asked for their size, so the container must return non-null lists; an
		// empty list prints a NO ... heading instead.
		List<TimeInterval> timeIntervalList = obDataContainer.getTimeConstraints();
		List<TimeInterval> timeSiderealIntervalList = obDataContainer.getSiderealTimeIntervals();
		// Sidereal intervals are seconds formatted as HH:MM:SS, one per line. Time constraints are
		// printed as dates with no separator between them, so two constraints end up on one line.
		if(timeSiderealIntervalList.size()>0) {
			justifyReport.append("\n##################### SIDEREAL INTERVAL");
			for (TimeInterval timeInterval : timeSiderealIntervalList) {
				justifyReport.append("\nStart: "+Convert.secToHHMMSS(timeInterval.getStartInterval())+" End:"+Convert.secToHHMMSS(timeInterval.getEndInterval()));
			}
		} else {
			justifyReport.append("\n##################### NO SIDEREAL INTERVAL\n");
		}
		if(timeIntervalList.size()>0) {
			justifyReport.append("\n##################### TIME CONSTRAINT\n");
			for (TimeInterval timeInterval : timeIntervalList) {
				justifyReport.append("Start: "+timeInterval.getStartIntervalAsDate()+" End:"+timeInterval.getEndIntervalAsDate());
			}
		}else {
			justifyReport.append("\n##################### NO TIME CONSTRAINT\n");
		}
	}

	/**
	 * Append bad concatenation info
	 * @param justifyReport
	 * @param obDataContainer
	 */
	private void appendConcatenationInfo(StringBuffer justifyReport,
			ObDataContainer obDataContainer) {
		//check for not observables in concatenation
		SchedNode parent = obDataContainer.getParent();
		// This section appears only for an OB whose parent is a Concatenation and which the
		// container reports as not concatenation-observable; it gives the count, then one id per
		// line.
		if(parent!= null && parent instanceof Concatenation && !obDataContainer.isConcatenationObservable()) {
			List<Integer> obIdList = obDataContainer.getConcatenationNotObsList();
			justifyReport.append("\n##################### "+obIdList.size()+" OBs of the concatenation not observable:");
			for (Integer obId : obIdList) {
				justifyReport.append("\nOB id:");
				justifyReport.append(obId);
			}
		}
	}

	public OrangEngine getEngine() {
		return engine;
	}

	public void setEngine(OrangEngine engine) {
		this.engine = engine;
	}

	public void setObId(Integer obId) {
		this.obId = obId;
	}

	public void setController(ObservableViewSelectionListener listener) {
		this.contr = listener;
	}
}
